package com.galtevex.weyiandroid;

/**
 * Listener for dialog window
 */
public interface DialogWindowListener {
}
