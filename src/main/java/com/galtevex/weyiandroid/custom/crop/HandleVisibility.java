package com.galtevex.weyiandroid.custom.crop;

/**
 * When the crop frame's handles show (attribute index 3 of cropImageStyle, in this order).
 */
enum HandleVisibility {
    Changing, Always, Never
}
