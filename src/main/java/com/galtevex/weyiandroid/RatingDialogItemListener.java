/*
 * Records a rating chosen in the dialog's list into the item at that position, rounded to a whole
 * number (3.5 becomes 4), unless it arrives within 200 ms of the previous change.
 */
package com.galtevex.weyiandroid;

import android.widget.RatingBar;

import com.galtevex.weyiandroid.adapters.RatingChangeListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class RatingDialogItemListener implements RatingChangeListener {

    final RatingDialogFragment fragment;

    RatingDialogItemListener(RatingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRatingSelected(RatingBar ratingBar, float rating, boolean fromUser, int position) {
        if ((System.currentTimeMillis() - fragment.lastRatingTime) > 200) {
            FileLogger.getInstance().log("OnItemRatingChangeListener is passing position: " + position, 'i', "Weyi-RatingDialFrag.", false);
            (fragment.items.get(position)).setRating(Math.round(rating));
        }
        // The timestamp moves on every call, including skipped ones. So changes arriving 100 ms
        // apart keep being ignored until a gap longer than 200 ms.
        fragment.lastRatingTime = System.currentTimeMillis();
    }
}
