package com.galtevex.weyiandroid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The pop-up options panel of the chat screens (camera, gallery, microphone). */
public class quarterView extends RelativeLayout {

	public quarterView(Context context) {
		super(context);
	}

	public quarterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
