package com.galtevex.weyiandroid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view of the full-screen picture dialog. */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
