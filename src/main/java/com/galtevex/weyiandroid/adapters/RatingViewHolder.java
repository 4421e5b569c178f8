/*
 * Holds the title, rating bar and label views of one rating row and listens to that row's rating
 * bar. Each change is passed to the adapter's listener with the row's current position. The label
 * is then refreshed from the item's stored rating, unless the previous change came within 200 ms.
 */
package com.galtevex.weyiandroid.adapters;

import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.model.RatingItem;

class RatingViewHolder implements RatingBar.OnRatingBarChangeListener {

    /**
     * Time of the last handled change in milliseconds. It is set at construction, so a change
     * within 200 ms of inflation skips the label refresh.
     */
    private double lastChangeTime;
    final RatingAdapter adapter;
    TextView title;
    RatingBar ratingBar;
    TextView text;
    int position;
    String[] labels;

    public RatingViewHolder(RatingAdapter ratingAdapter, View view) {
        adapter = ratingAdapter;
        title = (TextView) view.findViewById(R.id.rating_title);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
        text = (TextView)view.findViewById(R.id.rating_text);
        lastChangeTime = System.currentTimeMillis();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // With no listener set, a change does nothing at all: no label refresh and no timestamp
        // update.
        if (adapter.listener != null) {
            adapter.listener.onRatingSelected(ratingBar, rating, fromUser, position);
            // only refresh the label when the previous change is older than 200 ms
            if ((System.currentTimeMillis() - lastChangeTime) > 200) {
                Log.i("RatingAdapter", "OnRatingBarClicked is passing position: " + position);
                RatingItem item = (RatingItem) adapter.items.get(position);
                labels = item.getLabels();
                // The label comes from the item's stored rating, not from the float passed in. It
                // only moves when the item's rating was updated before this point.
                int r = item.getRating();
                if (r-1<0) {
                    r = 0;
                } else if (r-1>4) {
                    r = 4;
                } else {
                    r = r-1;
                }
                text.setText(labels[r]);
            }
            lastChangeTime = System.currentTimeMillis();
        }
    }
}
