/*
 * Animates a view's layout width and height from a start size to an end size over 300 ms by
 * rewriting its layout parameters on every frame.
 */
package com.galtevex.weyiandroid.chat;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private View view;

    private float endHeight;
    private float endWidth;
    private float startHeight;
    private float startWidth;
    public ResizeAnimation(View v, float startWidth, float startHeight, float endWidth, float endHeight) {
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        view = v;

        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear step on the interpolated time: from 100 to 300 at 0.5 gives 200; the int casts
        // below truncate, so 150.9 becomes 150.
        float height = (endHeight - startHeight) * interpolatedTime + startHeight;
        float width = (endWidth - startWidth) * interpolatedTime + startWidth;


        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        view.requestLayout();
        view.bringToFront();
    }
}
