/*
 * MediaSendBatch queues Client items to send and treats others as pending downloads.
 */
package com.galtevex.weyiandroid.libs;

public enum SenderRole {
    Client,
    Provider
}
