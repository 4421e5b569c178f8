/*
 * Keeps a rating bar on the performance rating screen at one star or more and shows the matching
 * evaluation label beside it. The voice quality bar writes its label to its own text view; any
 * other bar writes to the service quality text view.
 */
package com.galtevex.weyiandroid;

import android.widget.RatingBar;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class RatePerformanceRatingListener implements RatingBar.OnRatingBarChangeListener {

    final RatePerformanceActivity activity;

    RatePerformanceRatingListener(RatePerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {
        // setRating fires this listener again with 1.0, which sets the label. The current call
        // still goes on with the old value: for example 0.5 casts to 0, matches no case and leaves
        // the text alone.
        if (rating < 1.0f) {
            ratingBar.setRating(1.0f);
        }
        TextView tv;
        if (ratingBar == activity.voiceQualityBar) {
            tv = (TextView) activity.findViewById(R.id.voice_quality_tv);
        } else {
            tv = (TextView) activity.findViewById(R.id.service_quality_tv);
        }
        // The cast truncates, so 3.5 selects level 3; any value outside 1 to 5 leaves the text
        // unchanged.
        switch ((int) rating) {
            case 1:
                tv.setText(UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.evaluation_level_1)));
                break;
            case 2:
                tv.setText(UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.evaluation_level_2)));
                break;
            case 3:
                tv.setText(UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.evaluation_level_3)));
                break;
            case 4:
                tv.setText(UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.evaluation_level_4)));
                break;
            case 5:
                tv.setText(UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.evaluation_level_5)));
                break;
        }
    }
}
