package com.galtevex.weyiandroid;

/**
 * The home screen that owns a CallConnectedDialogFragment: told when the call turns to text chat
 * and when it is hung up, with the call's seconds.
 */
public interface CallDialogListener {
    void startCountdown(long initialSeconds);
    void addCallSeconds(long seconds);
}
