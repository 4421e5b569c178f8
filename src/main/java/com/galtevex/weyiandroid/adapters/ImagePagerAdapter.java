/*
 * Pages a ViewPager through an array of drawable resource ids, one inflated pager_item per page.
 * instantiateItem adds the page to the container and returns the view itself as its key, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtevex.weyiandroid.customer.R;

/**
 * Pager adapter showing one image resource per page
 */
public class ImagePagerAdapter extends PagerAdapter {
	private int[] imageResIds;
	private Context context;
	
	public ImagePagerAdapter(Context c, int[] images) {
		this.context = c;
		this.imageResIds = images;
	}
	

	@Override
	public int getCount() {
		
		return imageResIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
	
		// The key is cast to LinearLayout, so pager_item's root must be a LinearLayout or this
		// throws ClassCastException; destroyItem relies on the same cast.
		return view == ((LinearLayout) o);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view =  LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
		ImageView img = (ImageView) view.findViewById(R.id.img_pager_item);
		img.setImageResource(imageResIds[position]);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		container.removeView((LinearLayout) o);
		
		
	}

}
