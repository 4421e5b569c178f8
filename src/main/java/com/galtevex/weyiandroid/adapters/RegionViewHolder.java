package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Custom ViewHolder for region choose list
 * items
 */
class RegionViewHolder {
	/**
	 * Views of one region row, cached in the row's tag for reuse.
	 */
	ImageView flagImage;
	TextView countryText;
	Context context;

}
