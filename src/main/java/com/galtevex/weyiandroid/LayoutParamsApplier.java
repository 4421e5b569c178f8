/*
 * Runnable bound to one list position that copies that chat item's saved thumbnail layout params
 * onto the provider image in the row shown there.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.model.MessageItem;

import de.hdodenhof.circleimageview.CircleImageView;

class LayoutParamsApplier implements Runnable {
    final TextChatFragment2 fragment;
    final int position;

    LayoutParamsApplier(TextChatFragment2 outer, int position) {
        this.fragment = outer;
        this.position = position;
    }

    @Override
    public void run() {
        MessageItem workingItem = fragment.chatAdapter.getChatItem(position);
        CircleImageView image = (CircleImageView) fragment.getChildViewAt(position, fragment.chatListView).findViewById(R.id.provider_img);
        // An item without saved params leaves the image at its current size and margins.
        if (workingItem.thumbnailParams != null) {
            image.setLayoutParams(workingItem.thumbnailParams);
        }
    }
}
