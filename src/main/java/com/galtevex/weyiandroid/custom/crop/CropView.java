/*
 * Draws each CropOverlay over a FIT_CENTER image and sends touch gestures to them. On layout,
 * every overlay takes the current image matrix and recomputes where it sits on screen. A
 * touch-down picks the first overlay that reports a handle under the finger. Later moves pass that
 * overlay the finger's change since the previous event, until the finger lifts or the gesture is
 * cancelled.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Image view that draws crop frames over its image and lets the user move and resize them.
 */
public class CropView extends ImageView {
    /**
     * Overlays in the order they were added. Touch-down tests them in this order, so an earlier
     * overlay wins when frames overlap.
     */
    final ArrayList<CropOverlay> overlays = new ArrayList<>();
    private CropOverlay active;
    private int edge;
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Maps image pixels to view pixels. */
    Matrix getUnrotatedMatrix() {
        // Returns a copy, so a caller can change it without changing the view's own image matrix.
        return new Matrix(getImageMatrix());
    }

    void add(CropOverlay overlay) {
        overlays.add(overlay);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (CropOverlay overlay : overlays) {
            // The image matrix changes whenever FIT_CENTER refits the image to a new view size, so
            // each overlay's copy and display rectangle are refreshed here.
            overlay.matrix.set(getImageMatrix());
            overlay.updateDisplayRect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropOverlay overlay : overlays) {
            overlay.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CropOverlay overlay : overlays) {
                    int handle = overlay.getHandleAt(event.getX(), event.getY());
                    // The first overlay whose handle is not 1 takes the gesture. A handle of 32
                    // starts a Move, and every other value starts a Grow on that edge.
                    if (handle != 1) {
                        active = overlay;
                        edge = handle;
                        overlay.setTouchState(handle == 32 ? TouchState.Move : TouchState.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active != null) {
                    // The delta is measured from the previous event's position, not from where the
                    // touch began.
                    active.moveByHandle(edge, event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (active != null) {
                    active.setTouchState(TouchState.None);
                }
                active = null;
                break;
        }
        // The position is stored after every event, including the down event, so the first move's
        // delta is measured from the touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }
}
