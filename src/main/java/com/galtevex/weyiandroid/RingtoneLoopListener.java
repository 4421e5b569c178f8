/*
 * Restarts the dialog's ringtone each time it finishes, so it loops until released.
 */
package com.galtevex.weyiandroid;

import android.media.MediaPlayer;

class RingtoneLoopListener implements MediaPlayer.OnCompletionListener {
    final ConnectingDialog owner;

    RingtoneLoopListener(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void onCompletion(MediaPlayer mp) {
        owner.ringtonePlayer.start();
    }
}
