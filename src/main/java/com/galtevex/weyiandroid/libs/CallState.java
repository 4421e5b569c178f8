/*
 * Call stages; the callbacks shown set Calling, Connected and CallFinished.
 */
package com.galtevex.weyiandroid.libs;

public enum CallState {
    NotStarted, Waiting, Confirmed,
    Calling, CallFail, Connected, CallFinished, Finish
}
