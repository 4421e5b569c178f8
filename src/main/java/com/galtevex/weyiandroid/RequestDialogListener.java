/*
 * Callback that the host activity must implement so RequestDialogFragment can report a cancelled
 * request.
 */
package com.galtevex.weyiandroid;

public interface RequestDialogListener {
    void onRequestCancelled();
}
