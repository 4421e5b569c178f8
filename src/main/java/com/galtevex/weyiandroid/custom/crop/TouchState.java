package com.galtevex.weyiandroid.custom.crop;

/**
 * What a touch on the crop frame does: nothing, move the frame, or grow it by a handle.
 */
enum TouchState {
    None, Move, Grow
}
