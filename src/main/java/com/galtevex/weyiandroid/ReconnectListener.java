/*
 * Callbacks the reconnect dialog's host implements to start a connection of a given type or to
 * close the dialog.
 */
package com.galtevex.weyiandroid;

public interface ReconnectListener {

    void startConnection(String type);

    void closeDialog();
}
