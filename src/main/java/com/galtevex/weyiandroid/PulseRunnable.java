/*
 * Runs on the UI thread and grows or shrinks the provider image in the chatPosition row by one
 * step per tick to make it pulse. The adapter's filesShown flag picks the direction, and
 * getUserViewType and getOtherViewType act as the lower and upper height bounds.
 */
package com.galtevex.weyiandroid;

import android.view.ViewGroup;

import com.galtevex.weyiandroid.customer.R;

import de.hdodenhof.circleimageview.CircleImageView;

class PulseRunnable implements Runnable {
    final PulseTimerTask task;

    PulseRunnable(PulseTimerTask outer) {
        this.task = outer;
    }

    @Override
    public void run() {
        CircleImageView image = (CircleImageView) task.fragment.getChildViewAt(task.fragment.chatPosition, task.fragment.chatListView).findViewById(R.id.provider_img);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // Each step changes width and height by 2 and each margin by 1 the other way, so size plus
        // margins stays constant and the image stays centred in its slot.
        if (task.fragment.chatAdapter.getFilesShown()) {
            layoutParams.height += 2;
            layoutParams.width += 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin -= 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin -= 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin -= 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin -= 1;

        } else {
            layoutParams.height -= 2;
            layoutParams.width -= 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin += 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin += 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += 1;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin += 1;
        }

        // For example, with bounds 40 and 50 the height runs 40, 42 ... 50, 48 ... 40, turning at
        // each bound.
        if (layoutParams.height <= task.fragment.chatAdapter.getUserViewType()) {
            task.fragment.chatAdapter.setFilesShown(true);
        }

        if (layoutParams.height >= task.fragment.chatAdapter.getOtherViewType()) {
            task.fragment.chatAdapter.setFilesShown(false);
        }

        image.setLayoutParams(layoutParams);
    }
}
