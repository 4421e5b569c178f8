/*
 * Lets the user drag the local video frame around the screen and, on release, snaps it to the
 * nearer left or right edge. Positions are raw screen coordinates plus an offset kept in the
 * fragment's dragOffsetX and dragOffsetY, bounded by the fragment's screenWidth and screenHeight.
 */
package com.galtevex.weyiandroid;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class LocalVideoTouchListener implements View.OnTouchListener{
    final VideoCallFragment fragment;

    LocalVideoTouchListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        Log.i("LocalTouch", "Motion is " + String.valueOf(motionEvent.getAction()) + " View X is" + v.getX() + " View Y is" + v.getY() + " Screen Width is" + fragment.screenWidth + " Screen Height is " + fragment.screenHeight);
        // ACTION_MASK drops the pointer index bits, so multi-touch action codes still match these
        // cases.
        switch ( motionEvent.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:
                // Stores view position minus finger position; adding it to later raw coordinates
                // keeps the frame's corner at the same distance from the finger.
                fragment.dragOffsetX = v.getX() - motionEvent.getRawX();
                fragment.dragOffsetY = v.getY() - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move is applied only if the whole frame stays on screen; otherwise the event
                // is ignored and the frame stays where it last was, rather than being clamped to
                // the edge.
                if (motionEvent.getRawX() + fragment.dragOffsetX >= 0 && motionEvent.getRawX() + fragment.dragOffsetX <= (fragment.screenWidth - v.getWidth()) && motionEvent.getRawY() + fragment.dragOffsetY >= 0f && motionEvent.getRawY() + fragment.dragOffsetY <= (fragment.screenHeight - v.getHeight())) {
                    // Duration 0 makes the frame jump to the finger with no animation lag.
                    v.animate()
                            .x(motionEvent.getRawX() + fragment.dragOffsetX)
                            .y(motionEvent.getRawY() + fragment.dragOffsetY)
                            .setDuration(0)
                            .start();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snap to the nearer horizontal edge
                if ((v.getX() + (v.getWidth() / 2)) > (fragment.screenWidth / 2)) {
                    // Example: on a 1080-pixel-wide screen, a 300-wide frame at x 500 has its
                    // centre at 650, above 540, so it moves to x 780; at x 100 the centre 250
                    // sends it to x 0.
                    v.animate()
                            .x(fragment.screenWidth - v.getWidth())
                            .y(v.getY())
                            .setDuration(0)
                            .start();
                } else {
                    v.animate()
                            .x(0)
                            .y(v.getY())
                            .setDuration(0)
                            .start();
                }
                break;
        }
        // Returning true consumes the gesture, so MOVE and UP events keep arriving for this view.
        return true;
    }
}
