/*
 * Runnable that sets the request dialog's text on the UI thread, doing nothing if onResume has not
 * yet bound the text view.
 */
package com.galtevex.weyiandroid;

class RequestTextUpdater implements Runnable {
    final RequestDialogFragment owner;
    final String text;
    RequestTextUpdater(RequestDialogFragment owner, String text){
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if(owner.requestText != null)
            owner.requestText.setText(text);
    }
}
