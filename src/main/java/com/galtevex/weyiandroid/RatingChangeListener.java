/*
 * Stores a rating chosen on a RatingBar into the RatingItem at the given position in the
 * fragment's selectedItems, rounded to a whole number.
 */
package com.galtevex.weyiandroid;

import android.widget.RatingBar;

import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.RatingItem;

class RatingChangeListener implements com.galtevex.weyiandroid.adapters.RatingChangeListener {
    final ChatCallbackHandler2 handler;

    RatingChangeListener(ChatCallbackHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void onRatingSelected(RatingBar ratingBar, float rating, boolean fromUser, int position) {
        // Ignore rating changes that follow the previous one within 200 ms
        if (System.currentTimeMillis() - handler.fragment.imageScale > 200.0d) {
            FileLogger.getInstance().log("OnItemRatingChangeListener is passing position: " + position, 'i', "Weyi-RatingDialFrag.", false);
            ((RatingItem) handler.fragment.selectedItems.get(position)).setRating(Math.round(rating));
        }
        handler.fragment.imageScale = System.currentTimeMillis();
    }
}
