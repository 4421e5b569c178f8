/*
 * Holds one audio chat message whose clip is a file in the app's private files directory: it is
 * either recorded from the microphone or written from received base64, then played, timed, shown
 * in a layout and encoded back to base64. Playback goes through an AudioPlaybackCallback, which is
 * asked for the active clip before a new one starts and is told when playback starts or stops.
 * During playback a Timer drives IconCycleTask and IconLevelUpdater, and
 * PlaybackCompletionListener resets state at the end; these helpers read and write this object's
 * package-private fields directly. Errors are logged to file and, when a tracker exists, sent as
 * analytics hits.
 */
package com.galtevex.weyiandroid.chat;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class AudioChatFile extends ChatMessage {
	/**
	 * Set by startPlayback once the player has started, and cleared when the clip is stopped or
	 * completes.
	 */
	boolean playing;
	/**
	 * Set on the first playback attempt; addTo then inflates the view with redView hidden.
	 */
	public boolean played;
	private String filePath;
	/**
	 * Cycles 1, 2, 3 under the icon timer; startTimer resets it to 1.
	 */
	int iconLevel;
	Timer playTimer;
	ImageButton audioIcon;
	private MediaRecorder recorder;
	private double lastAmplitude = 0;
	private boolean recording;
	/**
	 * True once a finished file exists: set by the base64 constructor or a successful
	 * stopRecording, and addTo picks its layout from it.
	 */
	private boolean ready;
	private boolean error;
	AudioPlaybackCallback listener;
	MediaPlayer player;
	Activity activity;
	View rootView;
	public int sequence;
	AudioChatFile self;
	/**
	 * Clip length in milliseconds, cached; 0 means not yet probed, so a probe that fails is
	 * retried on the next call.
	 */
	private long duration = 0;
    private Tracker tracker;

	public AudioChatFile(String identifier, Activity activityContext, AudioPlaybackCallback callback) {
		setType("audio");
		self = this;
		recording = false;
		ready = false;
		playing = false;
		audioIcon = null;
		this.activity = activityContext;
		this.listener = callback;

		// A recording is kept in the app's private files dir. For example, identifier "42" gives
		// ".../42.mp3".
		filePath = this.activity.getFilesDir().getAbsolutePath();
		filePath = filePath + "/" + identifier + ".mp3";
        installCrashHandler();
	}

	public AudioChatFile(String identifier, Activity activity, String base64, AudioPlaybackCallback callback) {
		setType("audio");
		self = this;
		playing = false;
		recording = false;
		listener = callback;
		ready = true;
		audioIcon = null;
		this.activity = activity;

		// A received clip is kept in the app's private files dir.
		filePath = this.activity.getFilesDir().getAbsolutePath();
		// The P prefix keeps received id 42 in P42.mp3, apart from a recording of id 42 in 42.mp3.
		filePath = filePath + "/P" + identifier + ".mp3";
		// Runs before installCrashHandler, so tracker is still null and a write error is logged to
		// file only, not sent.
		writeBase64File(filePath, base64);
        installCrashHandler();
	}

    /**
     * A call wraps the current default handler unless it is already a CrashReporter, so only one
     * CrashReporter layer is added.
     */
    private void installCrashHandler() {
        // Initialize crash recovery functionality
        if(activity != null) {
            // The application object must be an AnalyticsApplication, or this cast throws
            // ClassCastException.
            tracker = ((AnalyticsApplication)activity.getApplicationContext()).getTracker();
            // Setup handler for uncaught exceptions, unless a CrashReporter is already installed.
            if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
                Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), activity.getApplicationContext());
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }
        }
    }

    /**
     * Decodes the base64 text and overwrites the file with the bytes. Malformed input makes
     * Base64.decode throw IllegalArgumentException before the try, so it reaches the constructor's
     * caller.
     */
    private void writeBase64File(String absFilePath, String base64) {
		byte[] audio = Base64.decode(base64, Base64.DEFAULT);
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(absFilePath);
			fileOutputStream = new FileOutputStream(file, false);
			fileOutputStream.write(audio);
			fileOutputStream.close();
		} catch (Exception e) {
            reportError(e, null, false, false);
		} finally {
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public boolean isReady() {
		return ready;
	}

	/** True once preparing or stopping the recorder failed. */
	public boolean hasError() {
		return error;
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void startRecording() {
		if(!recording) {
			if(recorder != null) {
				recorder.release();
			}
			Log.i("ZORVOAudio", "START RECORD...");
			recorder = new MediaRecorder();
			// MediaRecorder requires the source before the output format, and the format before
			// the encoder and output file, all before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioChannels(1);
			recorder.setOutputFile(filePath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			try {
				recorder.prepare();
			} catch (IOException e) {
                reportError(e, "Audio failed to record", true, false);
				// A recorder that failed to prepare cannot start; the take is marked failed.
				error = true;
				return;
			}
			recorder.start();
			recording = true;
		}
	}

	public long getDuration() {
		// Probes the file with a throwaway MediaPlayer only while no duration is cached; the probe
		// is always released.
		if(duration == 0) {
			MediaPlayer probe = new MediaPlayer();
			try {
				probe.setDataSource(filePath);
				probe.prepare();
				duration = probe.getDuration();
			} catch (IOException e) {
                reportError(e, null, false, false);
			} finally {
				probe.release();
			}
            return duration;
		} else {
            return duration;
        }
	}

	/**
	 * stop() throws RuntimeException when no usable audio was captured. The partial file is then
	 * deleted, the recorder is released, recording ends and ready keeps its old value.
	 */
	public void stopRecording() {
		// Built before the try so the catch can delete the partial file.
		File tempFile = new File(filePath);
		try {
			if(recorder != null) {
				Log.i("ZORVOAudio", "STOP RECORD...");
				// Stop, then reset, then release; the recorder is dropped afterwards so
				// getAmplitude stops sampling.
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				recording = false;
				ready = true;
			}
		} catch(RuntimeException e) {
                reportError(e, null, false, false);
			recorder.release();
			recorder = null;
			recording = false;
			tempFile.delete();
			error = true;
		}
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public String encodeToBase64() {
		File audio = new File(filePath);
		byte []audioData;
		String audioBase64 = null;
		try {
			audioData = FileUtils.readFileToByteArray(audio);
			audioBase64 = Base64.encodeToString(audioData, Base64.DEFAULT);
		} catch (IOException e) {
            reportError(e, null, false, false);
		}
		return audioBase64;
	}

	public void bindPlayButton(View button) {
		// The view must be an ImageButton; the icon timer and PlaybackCompletionListener repaint
		// it through audioIcon.
		audioIcon = (ImageButton)button;
		button.setOnClickListener(new AudioClickListener(this));
	}

	public void showDuration(TextView timeTextView) {
		if(duration == 0) {
			MediaPlayer probe = new MediaPlayer();
			try {
				probe.setDataSource(filePath);
				probe.prepare();
				duration = probe.getDuration();
			} catch (IOException e) {
                reportError(e, "Audio failed to play", true, false);
			} finally {
				probe.release();
			}
		}

		// Seconds with one decimal and a trailing quote, e.g. 2500 ms shows 2.5" where the locale
		// uses a dot.
		timeTextView.setText(String.format("%.1f", duration / 1000f) + "\"");
	}

	public void togglePlayback() {
		if (!playing) {
			// With a null callback this branch starts nothing.
			if(listener != null) {
				// Another clip held by the callback is toggled first; if it is playing, that takes
				// its stop branch.
				if(listener.hasActivePlayer()) {
					if(listener.getActivePlayer() != null) {
						listener.getActivePlayer().togglePlayback();
					}
				}
				startPlayback();
			}
		} else {
			try {
				if(player != null) {
					// The stopped player is kept; the next startPlayback releases it.
					if(player.isPlaying()) {
						player.stop();
						if (listener != null) {
							listener.onPlaybackStopped(this);
						}
						playing = false;
						if(playTimer != null) {
							playTimer.purge();
							playTimer.cancel();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				FileLogger.getInstance().log(e.getLocalizedMessage(), 'w', "Zorvo-AudioChatFile..", true);
			}
		}
	}

	private void startPlayback() {
		try {
			// Set before anything can fail, so even a clip that fails to prepare is marked played.
			played = true;
			// Needs rootView, which addTo sets, since RedViewHider looks up redView in it.
			activity.runOnUiThread(new RedViewHider(this));
			if(player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(filePath);
			player.prepare();
			player.start();
			if (listener != null) {
				listener.onPlaybackStarted(this);
			}
			startTimer();
			playing = true;
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
		} catch (IOException e) {
            reportError(e, "Audio failed to play", true, false);
		}
	}

	private void startTimer() {
		playTimer = new Timer();
		iconLevel = 1;
		// Fires at once, then every 500 ms, so the icon goes medium, high, low over 1.5 s and
		// repeats.
		playTimer.scheduleAtFixedRate(new IconCycleTask(this), 0, 500);
	}

	public void addTo(ViewGroup viewGroup, Context context) {
		if(ready) {
			if(viewGroup != null) {
				if(viewGroup.getVisibility() == View.GONE) {
					viewGroup.setVisibility(View.VISIBLE);
				}

				if(context != null) {
					LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = vi.inflate(R.layout.chat_audio_file_layout, null);
					rootView = view;
					// Detaches the old button so only the newly inflated one toggles this clip.
					if(audioIcon != null) {
						audioIcon.setOnClickListener(null);
					}
					bindPlayButton((ImageButton)view.findViewById(R.id.audio_icon));
					if(played) {
						((LinearLayout)view.findViewById(R.id.redView)).setVisibility(View.INVISIBLE);
					} else {
						((LinearLayout)view.findViewById(R.id.redView)).setVisibility(View.VISIBLE);
					}
					showDuration((TextView)view.findViewById(R.id.test_text));
					viewGroup.addView(view);
				}
			}
		} else {
			if(viewGroup.getVisibility() == View.GONE) {
				viewGroup.setVisibility(View.VISIBLE);
			}
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Not ready and no cached duration: a loader image from the photo layout blinks from
			// full to zero alpha over 500 ms, reversing forever.
			if(duration == 0) {
				//Show Loader
				View view = vi.inflate(R.layout.chat_photo_layout, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.photo);
				viewGroup.addView(view);
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				imageView.startAnimation(animation);
			}
		}
	}

	public double getAmplitude() {

		if (recorder != null && isRecording()) {
			// getMaxAmplitude gives the peak since its previous call, up to 32767; dividing by
			// 2700 scales that to about 0 to 12.1, e.g. 13500 gives 5.0.
			return recorder.getMaxAmplitude() / 2700.0;
		} else {
            String msg = "MediaRecorder instance is null. Can not return getAmplitude on null object.";
			FileLogger.getInstance().log(msg, 'w', "Zorvo-AudioChatFile..", true);
			return 0d;
		}
	}

    private void reportError(Exception ex, String moreDetail, boolean fatal, boolean send) {
        // A null, empty or single-space detail logs just the exception message; a non-fatal detail
        // replaces the message; a fatal one is appended after it.
        if(moreDetail==null||moreDetail.equalsIgnoreCase("")||moreDetail.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Zorvo-AudioChatFile..", true);
        } else {
            if (!fatal) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + moreDetail, 'e', "Zorvo-AudioChatFile..", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + moreDetail, 'e', "Zorvo-AudioChatFile..", true);
            }
        }
        if(tracker!=null) {
            // The hit's fatal flag comes from send, not fatal, and every call here passes false;
            // the detail is not included.
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex)).setFatal(send).build());
        }
    }
}
