/*
 * Receives the boolean configured for whichever trial dialog button was pressed.
 */
package com.galtevex.weyiandroid;

public interface TrialChoiceListener {
    void onResponse(boolean choice);
}
