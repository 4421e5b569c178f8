/*
 * Callback the rating dialog's host implements to receive the submitted rating items.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.model.RatingItem;

import java.util.ArrayList;

public interface OnRatingSubmitListener {
    void submitRatings(ArrayList<RatingItem> items);
}
