/*
 * Non-cancelable dialog where the user picks a situation from six icons or an Other radio button,
 * with a Next button that dismisses it. The host activity must implement SituationDialogListener,
 * which onAttach enforces, and it hears about each selection through onSituationSelected. The
 * public situations JSON array must be set before onResume, which labels seven text views from
 * entries 0 to 6 and takes the default code from entry 6. Failures are written to the file logger
 * and sent to analytics through reportError.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;

public class SituationDialogFragment extends DialogFragment
{
	/**
	 * Holds the host activity cast in onAttach. It is nulled in onDetach, which is why each call
	 * is guarded.
	 */
	private SituationDialogListener situationListener;
	private Tracker tracker;
	/**
	 * Must contain at least seven objects with CodeShort strings, and entry 6 also needs an
	 * integer CodeId.
	 */
	public JSONArray situations;

	/**
	 * These two are joined in onCreate to form the analytics screen name. Nothing here assigns
	 * them, so unset values are concatenated as the text null.
	 */
	private String screenNamePrefix;
	private String screenNameSuffix;

	private View rootView;
	/**
	 * Stores the hint string resource for the last chosen option.
	 */
	private String situationHint;
	/**
	 * The icon currently tinted blue, or null when Other is chosen. It is used to clear the old
	 * tint and to move focus after a click.
	 */
	private ImageView selectedIconView;
	/**
	 * The code reported to the listener. It is only set from entry 6 in onResume, not per icon. On
	 * the first resume, selectSituation(Other) runs before it is set, so the listener first
	 * receives 0 and then entry 6's code.
	 */
	private int situationCode;

	//ONCLICK
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The clicked view's ID is itself the option ID, because icons and the radio button
			// share this one listener.
			selectSituation(v.getId());
			// Focus moves to the newly tinted icon; after Other is picked there is none, so focus
			// stays where it was.
			if (selectedIconView != null)
			{
				selectedIconView.requestFocus();
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Casting here requires the application to be an AnalyticsApplication; otherwise a
		// ClassCastException is thrown.
		tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
		// Replaces the process-wide default handler with a CrashReporter that is given the
		// previous handler, and each fragment creation wraps once more.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));

		tracker.setScreenName(screenNamePrefix+screenNameSuffix);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Back presses and outside touches cannot cancel the dialog; only the Next button closes
		// it.
		setCancelable(false);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_situation_dialog, container, false);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Setup repeats on every resume, so listeners are rebound and the selection is reset to
		// Other each time.
		if (rootView != null)
		{
			// Setup is skipped when the fragment is not attached, because the steps below read
			// resources.
			if (this.isAdded())
			{
				//ICONS ONCLICK
				bindIconListeners();
				//SELECT OTHER INITIALLY
				selectSituation(R.id.other_radio_button);

				//NEXT BUTTON
				Button nextButton = (Button) rootView.findViewById(R.id.situation_next_button);
				// The button label is looked up in the UI config using the language_select_page_3
				// resource string.
				nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_page_3)));
				nextButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});

				//SITUATIONS SET UP
				TextView transport = (TextView) rootView.findViewById(R.id.situation_1);
				TextView toilet = (TextView) rootView.findViewById(R.id.situation_2);
				TextView police = (TextView) rootView.findViewById(R.id.situation_3);
				TextView medical = (TextView) rootView.findViewById(R.id.situation_4);
				TextView accommodation = (TextView) rootView.findViewById(R.id.situation_5);
				TextView information = (TextView) rootView.findViewById(R.id.situation_6);
				TextView other = (TextView) rootView.findViewById(R.id.situation_7);

				//SET VALUES
				try
				{
					// Array order defines the mapping, with entry i labelling situation_(i+1).
					// With fewer than seven entries, a JSONException jumps to the catch, and later
					// labels keep their layout text.
					transport.setText((situations.getJSONObject(0).getString("CodeShort")));
					toilet.setText((situations.getJSONObject(1).getString("CodeShort")));
					police.setText((situations.getJSONObject(2).getString("CodeShort")));
					medical.setText((situations.getJSONObject(3).getString("CodeShort")));
					accommodation.setText((situations.getJSONObject(4).getString("CodeShort")));
					information.setText((situations.getJSONObject(5).getString("CodeShort")));
					other.setText((situations.getJSONObject(6).getString("CodeShort")));
					// The default code comes from entry 6, the one shown as Other.
					situationCode = situations.getJSONObject(6).getInt("CodeId");
					if (situationListener != null)
					{
						// The default is reported again after the labels load, this time with the
						// real code.
						situationListener.onSituationSelected("", situationCode); //DEFAULT
					}

				}
				catch (JSONException ex)
				{
					// This is reported as non-fatal, and the dialog stays usable with whatever
					// labels were already set.
					reportError(ex, null, false, false);
				}
			}
		}
	}

	/**
	 * Applies one selection: clears the previous tint, unchecks Other, then either checks Other or
	 * tints the chosen icon blue, stores its hint, and notifies the listener. Any optionId other
	 * than Other's is looked up and cast as an ImageView.
	 */
	private void selectSituation(int optionId)
	{
		//RESET/CLEAR PREVIOUS ICON
		if (selectedIconView != null)
		{
			selectedIconView.clearColorFilter();
		}

		//CLEAR RADIO BUTTONS
		RadioButton otherButton = (RadioButton)rootView.findViewById(R.id.other_radio_button);
		// Other is unchecked first, so choosing an icon leaves the radio button cleared.
		otherButton.setChecked(false);

		if(optionId == R.id.other_radio_button)
		{
			otherButton.setChecked(true);
			selectedIconView = null;
		}
		else
		{
			ImageView v = (ImageView)rootView.findViewById(optionId);
			// SRC_ATOP paints the blue only over the icon's drawn pixels, so its shape is kept.
			v.setColorFilter(getResources().getColor(R.color.home_button_blue), PorterDuff.Mode.SRC_ATOP);
			selectedIconView = v;
		}

		// An ID without a case here keeps the previous hint.
		switch (optionId)
		{
			case R.id.restaurant_icon:
				situationHint = getResources().getString(R.string.situation_restaurant);
				break;
			case R.id.attraction_icon:
				situationHint = getResources().getString(R.string.situation_attraction);
				break;
			case R.id.hotel_icon:
				situationHint = getResources().getString(R.string.situation_hotel);
				break;
			case R.id.airport_icon:
				situationHint = getResources().getString(R.string.situation_airport);
				break;
			case R.id.taxi_icon:
				situationHint = getResources().getString(R.string.situation_taxi);
				break;
			case R.id.bus_icon:
				situationHint = getResources().getString(R.string.situation_bus);
				break;
			case R.id.other_radio_button:
				situationHint = getResources().getString(R.string.situation_other_hint);
				break;
		}

		if (situationListener != null)
		{
			// The listener always receives an empty hint and the stored code, neither of which
			// depends on optionId.
			situationListener.onSituationSelected("", situationCode);
		}
	}

	/**
	 * All seven options share clickListener, which tells them apart by view ID.
	 */
	private void bindIconListeners()
	{
		ImageView restaurantIcon = (ImageView) rootView.findViewById(R.id.restaurant_icon);
		restaurantIcon.setOnClickListener(clickListener);

		ImageView attractionIcon = (ImageView) rootView.findViewById(R.id.attraction_icon);
		attractionIcon.setOnClickListener(clickListener);

		ImageView hotelIcon = (ImageView) rootView.findViewById(R.id.hotel_icon);
		hotelIcon.setOnClickListener(clickListener);

		ImageView airportIcon = (ImageView) rootView.findViewById(R.id.airport_icon);
		airportIcon.setOnClickListener(clickListener);

		ImageView taxiIcon = (ImageView) rootView.findViewById(R.id.taxi_icon);
		taxiIcon.setOnClickListener(clickListener);

		ImageView busIcon = (ImageView) rootView.findViewById(R.id.bus_icon);
		busIcon.setOnClickListener(clickListener);

		RadioButton other = (RadioButton)rootView.findViewById(R.id.other_radio_button);
		other.setOnClickListener(clickListener);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Attaching fails immediately if the host does not implement the listener interface.
			situationListener = (SituationDialogListener) activity;
		}
		catch (ClassCastException ex)
		{
			// onCreate has not run yet at this point, so the tracker is fetched here for
			// reportError to use.
			tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
			reportError(ex, null, false, true);
			// After the failure is reported as fatal, the exception is rethrown, so attaching to
			// such a host crashes.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that no callback reaches an activity that is no longer attached.
		situationListener = null;

		// HACK for nested fragments: clear the child fragment manager
		try
		{
			// Looks up the field on TextFragment's grandparent class, not this class's, and then
			// sets it to null on this fragment.
			Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");

			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e)
		{
			// Both reflection failures are rethrown unchecked, so either one crashes onDetach.
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs the failure under the tag Weyi-SituationDialFr and sends an analytics exception hit. A
	 * null, empty or single-space message is ignored and only the exception text is logged.
	 * Otherwise, segmentFlag chooses between the message alone and the exception text plus the
	 * message on a (CONT) line.
	 */
	private void reportError(Exception ex, String message, boolean segmentFlag, boolean fatalFlag)
	{
		if(message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" "))
		{
			if(!segmentFlag)
			{
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + message, 'e', "Weyi-SituationDialFr", true);
			}
			else
			{
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + message, 'e', "Weyi-SituationDialFr", true);
			}
		}
		else
		{
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Weyi-SituationDialFr", true);
		}
		// The analytics hit carries only the formatted exception and never the message, and
		// fatalFlag marks it as fatal.
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex)).setFatal(fatalFlag).build());
	}
}
