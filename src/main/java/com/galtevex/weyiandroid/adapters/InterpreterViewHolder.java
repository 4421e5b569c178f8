package com.galtevex.weyiandroid.adapters;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Caches one interpreter row's child views so InterpreterAdapter can refill a recycled row without
 * looking them up again.
 */
class InterpreterViewHolder {
	ImageView photoImage;
	ImageButton callButton;
	TextView typeText;
	TextView languagesText;
	TextView otherLanguagesText;
	TextView rateText;
	RatingBar ratingBar;
	
}
