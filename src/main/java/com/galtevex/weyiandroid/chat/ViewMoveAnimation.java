/*
 * Animation that moves a view so its center lands on a given point, shifting all four edges each
 * frame while keeping its layout width and height.
 */
package com.galtevex.weyiandroid.chat;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;

public class ViewMoveAnimation extends Animation 
{
    protected final View view;
    protected final int targetLeft;
    protected final int targetTop;
    protected final int startLeft;
    protected final int startTop;
    protected final int width;
    protected final int height;
    protected final ViewGroup.LayoutParams layoutParams;

    public ViewMoveAnimation(View view, float xCoordinate, float yCoordinate) 
    {
      this.view = view;
      // Targets center the view on the point, e.g. x 300 with layout width 100 gives left 250;
      // width and height must be pixel sizes.
      this.targetLeft = (int)(xCoordinate-(view.getLayoutParams().width/2));
      this.targetTop = (int) (yCoordinate-(view.getLayoutParams().height/2));
      this.startLeft = view.getLeft();
      this.startTop = view.getTop(); 
      layoutParams = view.getLayoutParams();
      width = layoutParams.width;
      height = layoutParams.height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) 
    {     
        // Frames before the end need the view to be a Button, since it is cast to set white text.
        if(interpolatedTime < 1.0f) 
        {
            // Offset equals the interpolated time, so halfway from left 0 to 250 with width 100
            // sets left 125 and right 225.
            float offset = interpolatedTime/1;      
            view.setLeft(startLeft + (int)((targetLeft - startLeft) * offset));            
            view.setTop(startTop + (int)((targetTop - startTop) * offset));
            view.setRight(startLeft + (int)((targetLeft - startLeft) * offset) + width);
            view.setBottom((int)((targetTop - startTop) * offset) + startTop + height);
            ((Button) view).setTextColor(Color.WHITE);
            view.requestLayout();
        } 
        else 
        {
            // At the final frame the view goes back to its start bounds, not the target.
            view.setLeft(startLeft);
            view.setTop(startTop);
            view.setRight(startLeft + width);
            view.setBottom(startTop + height);
            view.requestLayout();
        }
    }  

    @Override
    public boolean willChangeBounds() 
    {
        return true;
    }
}
