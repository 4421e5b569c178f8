/*
 * When the rating finishes, logs, stores the questions list of the RatingSummary given at
 * construction in connection.listeners, and reports onConnectionResult with false.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.VoidListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class RatingListener implements VoidListener {
    final WeyiConnection connection;
    final RatingSummary rating;

    RatingListener(WeyiConnection connection, RatingSummary rating) {
        this.connection = connection;
        this.rating = rating;
    }

    @Override
    public void onDone() {
        FileLogger logger = FileLogger.getInstance();
        StringBuilder message = new StringBuilder();
        logger.log(message.append("WEYIConnection: ").append("rating").toString(), 'i', "Weyi-HomeActivity...", false);
        connection.listeners = rating.questions;
        connection.eventListener.onConnectionResult(connection.connectionInstance, false);
    }
}
