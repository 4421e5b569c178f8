package com.galtevex.weyiandroid;

class CloseSessionRunnable implements Runnable {
	final ChatFragment owner;
	CloseSessionRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	// Changes are applied first. keepOpen skips only the closing step.
    	if(owner.languageData != null) {
    		owner.languageData.applyChanges();
    		if(!owner.keepOpen) {
    			owner.closeSession();
    		}
    	}
    }
}
