// Stand-in for the video call SDK's view renderer (plain stand-in for a camera picture): it puts a
// dark full-size view into its container and reports a first 640x480 frame to its observer.
package com.twilio.conversations;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class VideoViewRenderer implements VideoRenderer {
    private final View picture;
    private final ViewGroup container;
    private Observer observer;

    public VideoViewRenderer(Context context, ViewGroup container) {
        this.container = container;
        picture = new View(context);
        picture.setBackgroundColor(Color.DKGRAY);
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
    }

    public void release() {
        observer = null;
        container.removeView(picture);
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void onAttached() {
        if (picture.getParent() == null) {
            container.addView(picture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (observer != null) {
            observer.onFirstFrame();
            observer.onFrameDimensionsChanged(640, 480, 0);
        }
    }
}
