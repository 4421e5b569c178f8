package com.galtevex.weyiandroid;

class CloseSessionRunnable implements Runnable {
	final ChatFragment owner;
	CloseSessionRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	// Changes are applied first. conversation mode skips only the closing step.
    	if(owner.sessionManager != null) {
    		owner.sessionManager.saveSession();
    		if(!owner.conversationMode) {
    			owner.dismissAllowingStateLoss();
    		}
    	}
    }
}
