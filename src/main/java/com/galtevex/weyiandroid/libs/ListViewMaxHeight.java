/*
 * ListView whose measured height is capped at a size read from its layout attributes.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galtevex.weyiandroid.StyleableAttributes;

public class ListViewMaxHeight extends ListView {
    private final int maxHeight;

    public ListViewMaxHeight(Context context) {
        this(context, null);
    }

    public ListViewMaxHeight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttributes.ListViewMaxHeight);

            // Attribute index 0 of the styleable set; when absent, Integer.MAX_VALUE is never
            // below a spec size, so no cap applies. Built without attrs, maxHeight is 0, which
            // also disables the cap.
            maxHeight = ta.getDimensionPixelSize(0, Integer.MAX_VALUE);

            ta.recycle();
        } else {
            maxHeight = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int hMS = MeasureSpec.getSize(heightMeasureSpec);

        // Only shrinks the spec and keeps its mode: a size of 800 with maxHeight 500 becomes 500,
        // while a size of 400 is left alone.
        if (maxHeight > 0 && maxHeight < hMS) {
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, hMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
