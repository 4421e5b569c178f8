/*
 * Finishes a take accepted by MicrophoneTouchListener3 once its delayed post runs: it stops
 * refreshTimer and the recorder, drops takes whose duration is under 1000, and otherwise encodes
 * the audio as Base64 inside a CallRecord payload handed to the session manager.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.CallRecord;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class RecordingFinisher implements Runnable {

    final MicrophoneTouchListener3 listener;

    RecordingFinisher(MicrophoneTouchListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.refreshTimer.purge();
        listener.fragment.refreshTimer.cancel();
        listener.fragment.pendingAudio.stopRecording();
        // A duration of 999 is discarded with the error text and pendingAudio cleared; 1000 or
        // more goes on to be sent.
        if (listener.fragment.pendingAudio.getDuration() < 1000) {
            listener.fragment.pendingAudio = null;
            listener.fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(listener.fragment.getResources().getString(R.string.record_4)),
                    false);
            return;
        }

        listener.fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(listener.fragment.getResources().getString(R.string.record_4)),
                true);
        listener.fragment.showLoader();
        String audioData = listener.fragment.pendingAudio.encodeToBase64();
        CallRecord cr = new CallRecord();
        cr.providerId = 1;
        cr.isSuccessful = true;
        cr.payload = new JSONObject();
        // A JSONException is reported but does not stop the send: the record is still added with
        // whatever payload keys were written before the failure.
        try {
            cr.payload.put("FileName", "1.mp3");
            cr.payload.put("MimeType", "waf");
            cr.payload.put("Length", 3);
            cr.payload.put("AudioData", audioData);
        } catch (JSONException e) {
            listener.fragment.reportError(e, null, false, false);
        }
        cr.isFinal = true;
        cr.requestId = 1;
        listener.fragment.sessionManager.addAudioBlock(cr);
    }
}
