/*
 * Forwards any click on a bound photo view to its ChatPhoto's dispatchPhoto.
 */
package com.galtevex.weyiandroid.chat;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final ChatPhoto owner;

    PhotoClickListener(ChatPhoto owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v){
        owner.dispatchPhoto();
    }
}
