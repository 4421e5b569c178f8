/*
 * Finishes a take 500 ms after an in-range release: it cancels the fragment's countdownTimer,
 * stops currentAudio, and then either drops a take under 1000 by getDuration or sends it. A kept
 * take is base64 encoded into a CallRecord payload and handed to chatSession.addAudioBlock.
 * currentAudio stays set so that ChatCallbackHandler can attach it to the new row.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.CallRecord;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class FinishRecordingTask implements Runnable
{
	final MicrophoneTouchListener parent;

	FinishRecordingTask(MicrophoneTouchListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.fragment.countdownTimer.purge();
		parent.fragment.countdownTimer.cancel();

		parent.fragment.currentAudio.stopRecording();

		// Takes under 1000 by getDuration are dropped, currentAudio is cleared and nothing is sent.
		if (parent.fragment.currentAudio.getDuration() < 1000)
		{
			parent.fragment.currentAudio = null;
			parent.fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(parent.fragment.getResources().getString(R.string.record_4))), false);
		}
		else
		{
			parent.fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(parent.fragment.getResources().getString(R.string.record_4))), true);
			parent.fragment.refreshView();

			String response = parent.fragment.currentAudio.encodeToBase64();

			// providerId, requestId and the payload's FileName, MimeType and Length are fixed
			// values; only AudioData comes from the recording.
			CallRecord record = new CallRecord();
			record.providerId = 1;
			record.isSuccessful = true;
			record.payload = new JSONObject();

			try
			{
				record.payload.put("FileName", "1.mp3");
				record.payload.put("MimeType", "waf");
				record.payload.put("Length", 3);
				record.payload.put("AudioData", response);
			}
			catch (JSONException e)
			{
				parent.fragment.reportError(e, null, false, false);
			}

			record.isFinal = true;
			record.requestId = 1;

			parent.fragment.chatSession.addAudioBlock(record);
		}
	}
}
