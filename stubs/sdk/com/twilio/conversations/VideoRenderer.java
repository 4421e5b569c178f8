// Stand-in for the video call SDK's renderer type, with its frame observer.
package com.twilio.conversations;

public interface VideoRenderer {
    interface Observer {
        void onFirstFrame();

        void onFrameDimensionsChanged(int width, int height, int rotation);
    }

    /** Called by the track the renderer is added to. */
    void onAttached();
}
