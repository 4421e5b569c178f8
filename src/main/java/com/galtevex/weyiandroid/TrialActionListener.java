/*
 * Optional callbacks for the trial dialog's three buttons, called after the choice is reported.
 */
package com.galtevex.weyiandroid;

public interface TrialActionListener {
    void onContinue();
    void onRegister();
    void onCancel();
}
