/*
 * Builds and sends the client profile requests: name, password, profile image, spoken languages
 * with proficiency, system languages, regions, proficiency codes and the FAQ, privacy and terms
 * links. Each public method builds a JSON body or an endpoint path and pairs it with a listener
 * that holds a back reference to this manager. It hands both to AppSettings, so results arrive
 * later in the listener rather than as return values. The list fetches first reset the matching
 * field here and show the progress bar. The listeners then fill those fields, hide the bar once a
 * status code arrives, and call back into logRequest, handleInvalidToken and logError.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.LanguageEntry;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class handles the profile related requests to the API service.
 * 
 */

public class ClientProfileManager{
	/**
	 * Listeners use this context to start the alert dialog activity, send local broadcasts and
	 * build JsonBuilder and CustomerPrefs instances.
	 */
	Context context;
	/**
	 * The progress bar is looked up in this activity, and listeners read error strings from its
	 * resources.
	 */
	Activity activity;
	/**
	 * Set to true only in debug builds; the listeners check it before writing informational log
	 * lines.
	 */
	boolean verbose = false;
	/**
	 * Sends every request made here and supplies the system language id that the region, FAQ,
	 * privacy and terms endpoints end with.
	 */
	private AppSettings apiClient; // initializes communications class
	private ImageUtils base64Codec;
	/**
	 * Replaced by a new list on each fetchClientLanguages call and filled with LanguageEntry
	 * objects by LanguageListCallback, so a caller holding the old list keeps the old contents.
	 */
	ArrayList clientLanguages;

	public ArrayList getClientLanguages() {
		return clientLanguages;
	}
	private ProgressBar progressBar;

	private com.google.android.gms.analytics.Tracker tracker;

	/**
	 * fetchSystemLanguages and fetchLanguagesToSelect both reset systemLanguages, and
	 * LanguageToSelectCallback replaces it with its parsed array, so the array holds whatever the
	 * last reply to arrive wrote.
	 */
	JSONArray systemLanguages, regionArray;
	/**
	 * Both arrays are set to null before their request is sent and stay null until the reply fills
	 * them.
	 */
	String[] systemLanguageNames, languageToSelectNames;
	
	public JSONArray getSystemLanguages() {
		return systemLanguages;
	}

	public String[] getSystemLanguageNames() {
		return systemLanguageNames;
	}

	public String[] getLanguagesToSelectNames() {
		return languageToSelectNames;
	}
	
	ArrayList regions;
	public ArrayList getRegions() {
		return regions;
	}
	

	String link;

	public String getLink() {
		return link;
	}

	/**
	 * Replaced by the raw array from a successful ProficiencyCallback reply; proficiencyCodes
	 * holds one MediaInfo built from each element.
	 */
	JSONArray proficiencies;
	public JSONArray getProficiencies() {
		return proficiencies;
	}

	ArrayList proficiencyCodes;
	public ArrayList getProficiencyCodes() {
		return proficiencyCodes;
	}

	/**
	 * 
	 * @param context
	 * @param activity
	 * 
	 *            The activity is used to identify/locate in the view hierarchy.
	 *            This specifically concerns the progress bar object which is
	 *            shown during communication and hidden afterwards.
	 * 
	 *            Initializes a handle to communications
	 */
	public ClientProfileManager(Context context, final Activity activity) {
		// The cast needs the application object to be an AnalyticsApplication; any other
		// application class throws ClassCastException here.
		tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
		
		// The current default handler is wrapped only once; a CrashReporter that is already
		// installed is kept as it is.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));

		this.context = context;
		this.activity = activity;
		apiClient = new AppSettings(this.context, this.activity);
		base64Codec = new ImageUtils(this.context);

		// Debug builds turn on the informational logging that the listeners guard with verbose.
		if (AppConfig.isDebugBuild(this.context))
			verbose = true;

		// This is null if the activity's layout has no custom_progress_circle view, which is why
		// showProgress and hideProgress check for null.
		progressBar = (ProgressBar) this.activity
				.findViewById(R.id.custom_progress_circle);
	}

	/**
	 * 
	 * updateClientName
	 * 
	 *            Sends the client's name with a PUT request.
	 * 
	 */
	public void updateClientName(SessionInfo sessionInfo) {
		// A JSONException here is only logged, so the PUT is still sent with whatever the body
		// holds.
		JSONObject obj = new JSONObject();
		try {
			obj.put("Name", sessionInfo.name);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		// ClientNameCallback acts only on an invalid-token reply; a success changes no state here.
		ClientNameCallback clientNameCallback = new ClientNameCallback(this);
		String endpoint = "Client/Name";
		apiClient.sendPutRequest(clientNameCallback, endpoint, obj);
	}

	/**
	 * updateClientPassword
	 * 
	 *         Sends the new password with a PUT request.
	 * 
	 */
	public void updateClientPassword(SessionInfo sessionInfo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Content", sessionInfo.password);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}
		PasswordUpdateListener resetCallback = new PasswordUpdateListener(this);
		String endpoint = "Client/Password/";

		apiClient.sendPutRequest(resetCallback, endpoint, obj);
	}

	/**
	 * fetchUrl
	 * 
	 *            Downloads the content of the given url, showing the progress
	 *            bar meanwhile.
	 * 
	 */
	public void fetchUrl(URL url) {
		showProgress();
		ProfileBitmapListener bitmapCallback = new ProfileBitmapListener(this);
		// The progress bar is shown before the download starts; ProfileBitmapListener receives the
		// downloaded content.
		apiClient.downloadFile(bitmapCallback, url);
	}

	/**
	 * updateProfileImage
	 * 
	 *         Uploads the profile picture encoded as Base64.
	 * 
	 */
	public void updateProfileImage(SessionInfo sessionInfo) {
		JSONObject obj = new JSONObject();
		try {
			// For an imageType of "png" this sends FileName "1.png" and MimeType ".png".
			obj.put("FileName", "1." + sessionInfo.imageType);
			obj.put("MimeType", "." + sessionInfo.imageType);
			String strBase64;
			// The thumbnail is sent as Base64 text in the JSON body under ImageData.
			strBase64 = base64Codec.encodeBase64(sessionInfo.thumbnail);
			obj.put("ImageData", strBase64);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		ProfileImageBase64Listener profileImageBase64Callback = new ProfileImageBase64Listener(
				this);
		String endpoint = "Client/ProfileImageBase64/";
		// This upload uses POST, while name, password and language changes use PUT.
		apiClient.sendPostRequest(profileImageBase64Callback, endpoint, obj);
	}

	/**
	 * addLanguage
	 * 
	 *            Adds a language with the given proficiency using a PUT
	 *            request.
	 * 
	 */
	public void addLanguage(int languageId, int proficiencyId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("LanguageId", languageId);
			obj.put("ProficiencyCodeId", proficiencyId);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		ClientLanguageUpdateListener clientLanguageUpdateCallback = new ClientLanguageUpdateListener(
				this);
		String endpoint = "Client/Language/";
		apiClient.sendPutRequest(clientLanguageUpdateCallback, endpoint, obj);
	}

	/**
	 * Sends the same LanguageId and ProficiencyCodeId body as addLanguage, but to
	 * Client/LanguageReplace with a LanguageReplaceListener.
	 */
	public void replaceLanguage(int languageId, int proficiencyId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("LanguageId", languageId);
			obj.put("ProficiencyCodeId", proficiencyId);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		LanguageReplaceListener languageReplaceCallback = new LanguageReplaceListener(
				this);
		String endpoint = "Client/LanguageReplace";
		apiClient.sendPutRequest(languageReplaceCallback, endpoint, obj);
	}

	/**
	 * The id goes both into the path (for example 4 gives "SystemLanguage/4") and into the POST
	 * body. This call does not show the progress bar.
	 */
	public void fetchSystemLanguage(int systemLanguageId) {
		String endpoint = "SystemLanguage/" + systemLanguageId;
		JSONObject obj = new JSONObject();
		try {
			obj.put("SystemLanguageId", systemLanguageId);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		SystemLanguageUpdateListener systemLanguageUpdateCallback = new SystemLanguageUpdateListener(
				this, endpoint);
		apiClient.sendPostRequest(systemLanguageUpdateCallback, endpoint, obj);

	}

	/**
	 * Old results are cleared before the GET so that readers see an empty array and null names
	 * until SystemLanguageCallback fills them.
	 */
	public void fetchSystemLanguages() {
		showProgress();
		systemLanguages = new JSONArray();
		systemLanguageNames = null;
		SystemLanguageCallback systemLanguageCallback = new SystemLanguageCallback(
				this);
		String endpoint = "SystemLanguage";
		apiClient.sendGetRequest(systemLanguageCallback, endpoint);
	}

	/**
	 * fetchProfileImage(true) requests "Client/ProfileImageBase64?Thumb=Y" and false requests
	 * "...?Thumb=N". The full endpoint goes to the callback for logging.
	 */
	public void fetchProfileImage(boolean thumb) {
		showProgress();
		String endpoint = "Client/ProfileImageBase64?Thumb="
				+ (thumb == false ? "N" : "Y");
		ProfileImageCallback profileImageCallback = new ProfileImageCallback(
				this, endpoint);
		apiClient.sendGetRequest(profileImageCallback, endpoint);
	}

	public void fetchClientLanguages() {
		showProgress();
		this.clientLanguages = new ArrayList<LanguageEntry>();
		LanguageListCallback languageListCallback = new LanguageListCallback(
				this);
		String endpoint = "Client/Language";
		apiClient.sendGetRequest(languageListCallback, endpoint);
	}

	/**
	 * This also empties systemLanguages, which fetchSystemLanguages uses, and
	 * LanguageToSelectCallback later replaces that shared array.
	 */
	public void fetchLanguagesToSelect() {
		showProgress();
		systemLanguages = new JSONArray();
		languageToSelectNames = null;
		LanguageToSelectCallback languageToSelectCallback = new LanguageToSelectCallback(
				this);
		String endpoint = "Client/LanguageToSelect";
		apiClient.sendGetRequest(languageToSelectCallback, endpoint);
	}

	public void fetchProficiencies() {
		showProgress();
		// Both fields are reset together: ProficiencyCallback replaces proficiencies and appends
		// one entry per element to proficiencyCodes.
		this.proficiencies = new JSONArray();
		this.proficiencyCodes = new ArrayList();
		ProficiencyCallback proficiencyCallback = new ProficiencyCallback(this);
		String endpoint = "CodeList/LanguageProficiency";
		apiClient.sendGetRequest(proficiencyCallback, endpoint);
	}

	public void fetchRegions() {
		showProgress();
		this.regions = new ArrayList<>();
		// The path ends with the current system language id, for example id 3 gives "Region/3".
		String endpoint = "Region/" + apiClient.getSystemLanguageId();
		RegionInfoListener regionInfoListener = new RegionInfoListener(this,
				endpoint);
		apiClient.sendGetRequest(regionInfoListener, endpoint);
	}

	public void deleteLanguage(int languageId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("LanguageId", languageId);
		} catch (JSONException e) {
			logError(e, null, false, false);
		}

		// The deleted id is also given to the listener, not just put in the POST body.
		DeleteLanguageListener deleteLanguageCallback = new DeleteLanguageListener(
				this, languageId);
		String endpoint = "Client/LanguageDelete";
		apiClient.sendPostRequest(deleteLanguageCallback, endpoint, obj);
	}

	// FAQ PAGE-------------------------------------------------------
	public void fetchFaqUrl() {
		boolean success = true;
		showProgress();

		// The FAQ URL request sends the platform segment "android" plus the current system
		// language id in the path.
		String endpoint = "Client/FAQURL/android/" + apiClient.getSystemLanguageId();
		JSONObject result = new JSONObject();
		if (success) {
			FaqUrlListener faqUrlListener = new FaqUrlListener(this, endpoint);
			apiClient.sendGetRequest(faqUrlListener, endpoint);

		}
	}//-------------------------------------------------------

	// PRIVACY POLICY PAGE-------------------------------------------------------
	public void fetchPrivacyLink() {
		boolean success = true;
		showProgress();

		String endpoint = "Client/Link/Privacy/" + apiClient.getSystemLanguageId();
		JSONObject result = new JSONObject();

		if (success) {
			PrivacyUrlListener privacyListener = new PrivacyUrlListener(this, endpoint);
			apiClient.sendGetRequest(privacyListener, endpoint);
		}
	}//-------------------------------------------------------

	// TERMS PAGE-------------------------------------------------------
	public void fetchTermsLink() {
		boolean success = true;
		showProgress();

		String endpoint = "Client/Link/Terms/" + apiClient.getSystemLanguageId();
		JSONObject result = new JSONObject();

		if (success) {
			TermsUrlListener termsListener = new TermsUrlListener(this, endpoint);
			apiClient.sendGetRequest(termsListener, endpoint);
		}
	}//-------------------------------------------------------

	/**
	 * Each shown listener calls this first with the status code, the raw body, the endpoint and
	 * the HTTP method.
	 */
	void logRequest(int responseCode, String response, String urlCore,
			HttpMethod httpMethod) {
	}

	private void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			// The bar is put into indeterminate mode because the request gives no progress amount.
			progressBar.setIndeterminate(true);
			progressBar.animate();
		}
	}

	/**
	 * Listeners call this from onResponseCode; INVISIBLE hides the bar but keeps its layout space.
	 */
	final void hideProgress() {
		if (progressBar != null) {
			progressBar.clearAnimation();
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true only for a 403 whose JSON object has Id 2. In that case a login warning dialog
	 * is started and callers stop handling the reply. For example, 403 with {"Id":2} gives true,
	 * while 403 with {"Id":5} or any 200 gives false.
	 */
	boolean handleInvalidToken(int responseCode, String response) {
		if (responseCode == 403) {
			// Log in Required
			final JSONObject obj = (JSONObject) new JsonBuilder(context)
					.parseJson(response);

			if (!obj.isNull("Id")) {
				try {
					if (obj.getInt("Id") == 2) {
						// Invalid Token
						if (verbose) {
							FileLogger
									.getInstance()
									.log("Received Id 2 for invalid Token... Requesting client to login again...",
											'i', "Weyi-WeyiProfile....",
											false);
						}

						// The dialog message is the login_warning resource string passed through
						// UiConfigHandler.getValueOrDefault.
						Intent clientIntent = new Intent(
								context,
								AlertDialogActivity.class);
						clientIntent.putExtra(
								"1015", true);
						clientIntent
								.putExtra(
										"1001",
										UiConfigHandler
												.getInstance()
												.getValueOrDefault(
														context.getResources()
																.getString(
																		R.string.login_warning)));
						// NEW_TASK is needed because the context may not be an Activity, and
						// starting an activity from a non-activity context requires this flag.
						clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(clientIntent);
						return true;
					}
				} catch (JSONException e) {
					logError(e, null, false, false);
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	void logError(Exception e, String customMessage, boolean cont, boolean isFatal) {
		if (customMessage == null || customMessage.equalsIgnoreCase("") || customMessage.equalsIgnoreCase(" ")) {
			FileLogger.getInstance().log((ErrorFormatter.format((Thread.currentThread().getName()), e)) + ": " + (e.getMessage()), 'e', "Weyi-WeyiProfile....", true);
		}else {
			if (!cont) {
				FileLogger.getInstance().log((ErrorFormatter.format((Thread.currentThread().getName()), e)) + ": " + (customMessage), 'e', "Weyi-WeyiProfile....", true);
			} else {
				FileLogger.getInstance().log((ErrorFormatter.format((Thread.currentThread().getName()), e)) + ": " + (e.getMessage()) + "\n(CONT): " + (customMessage), 'e', "Weyi-WeyiProfile....", true);
			}
		}
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
		.setDescription(ErrorFormatter.format((Thread.currentThread().getName()), e))
		.setFatal(isFatal).build());
	}
}
