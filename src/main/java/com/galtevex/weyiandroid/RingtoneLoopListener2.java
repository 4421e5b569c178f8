/*
 * Loops the request sound: each time playback completes, it starts the fragment's current player
 * again.
 */
package com.galtevex.weyiandroid;

import android.media.MediaPlayer;

class RingtoneLoopListener2 implements MediaPlayer.OnCompletionListener {
    final RequestDialogFragment owner;
    RingtoneLoopListener2(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.player.start();
    }
}
