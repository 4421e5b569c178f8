/*
 * Dispatches clicks from ThirdPartyBindingDialog's five buttons by view id to the matching
 * ThirdPartyListener method. It reads fragment.listener on every click, so a detached dialog,
 * whose listener is null, ignores clicks. An id that matches no button falls through to default
 * and does nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Button;

import com.galtevex.weyiandroid.customer.R;

class ThirdPartyClickListener implements View.OnClickListener {
    final ThirdPartyBindingDialog fragment;

    ThirdPartyClickListener(ThirdPartyBindingDialog frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.thirdparty_btn_facebook:
                if ( fragment.listener != null ) {
                    Button btn = (Button) v;
                    fragment.listener.onFacebookLogin();
                }
                break;
            case R.id.thirdparty_btn_twitter:
                if ( fragment.listener != null ) {
                    Button btn = (Button) v;
                    fragment.listener.onTwitterLogin();
                }
                break;
            case R.id.thirdparty_btn_instagram:
                if ( fragment.listener != null ) {
                    Button btn = (Button) v;
                    fragment.listener.onInstagramLogin();
                }
                break;
            case R.id.thirdparty_btn_wechat:
                if ( fragment.listener != null ) {
                    Button btn = (Button) v;
                    fragment.listener.onWeChatLogin();
                }
                break;
            // Cancel only notifies the listener; nothing here dismisses the dialog, so closing it
            // is left to the listener.
            case R.id.thirdparty_btn_cancel:
                if ( fragment.listener != null ) {
                    Button btn = (Button) v;
                    fragment.listener.onCancelThirdParty();
                }
                break;
            default:
                break;
        } // end switch
    }
}
