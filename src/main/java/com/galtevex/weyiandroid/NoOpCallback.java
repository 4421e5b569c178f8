/*
 * ConfirmCallback whose confirm and cancel both do nothing, so a dialog can be answered with no
 * side effect.
 */
package com.galtevex.weyiandroid;

class NoOpCallback implements ConfirmCallback {
    
    NoOpCallback(HomeActivity activity){
        this.activity = activity;
    }
    
    final HomeActivity activity;

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
