/*
 * Callback that receives a rating bar change together with the adapter row position it belongs to.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.RatingBar;

public interface RatingChangeListener {
    void onRatingSelected(RatingBar ratingBar, float rating, boolean fromUser, int position);
}
