package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.customer.R;

/**
 * The attribute sets custom views read from their styles and layouts.
 */
public final class StyleableAttributes {
    /** cropBorderColor, cropGuidelines, cropOval, cropShowHandles (indices 0-3). */
    public static final int[] CropImageView = R.styleable.CropImageView;
    /** maxHeight (index 0). */
    public static final int[] ListViewMaxHeight = R.styleable.ListViewMaxHeight;
}
