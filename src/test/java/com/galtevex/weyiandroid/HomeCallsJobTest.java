/*
 * Drives the customer app through the home screen and the live-interpreter flow, using the phone
 * and service fields that OnThePhone provides. Each test checks both what the screen shows and
 * what the service last recorded for the request. The helpers chain in a fixed order: home()
 * reaches a trial's home screen, requestUntilMatched() spends a free try and waits for the call
 * choices, voiceCallUntilConnected() waits for a running call, and hangUpAndFinish() ends the call
 * and the session. Waits are keyed on shown text, with limits in milliseconds.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.galtevex.weyiandroid.customer.R;

/** The home screen, asking for an interpreter, voice and video calls, cancel, reconnect and rating. */
public class HomeCallsJobTest extends OnThePhone {
    /**
     * Callers start with the services list already shown, not just the activity created.
     */
    private MainHomeActivity home() throws Exception {
        MainHomeActivity home = TestSupport.trialHome(phone);
        waitFor("Live Interpreter", 5000);
        return home;
    }

    /**
     * Matches whole shown texts exactly, not parts of them.
     */
    private void waitFor(String text, long millis) throws Exception {
        phone.runUntil(() -> phone.texts().contains(text), millis);
    }

    /** Live Interpreter, the trial count, the language page, Connect: until an interpreter accepted. */
    private void requestUntilMatched() throws Exception {
        phone.tap(R.id.real_linear_layout);
        // endsWith is used because the number of tries left depends on how many earlier steps of
        // the test used one.
        phone.runUntil(() -> phone.texts().stream().anyMatch(t -> t.endsWith("free tries left.")), 15000);
        phone.tap("Continue trial");
        waitFor("You need an interpreter for:", 5000);
        // Keeps the preselected language.
        phone.tap(R.id.language_next_button);
        waitFor("Voice call", 15000);
    }

    private void voiceCallUntilConnected() throws Exception {
        waitFor("Voice call", 5000);
        phone.tap("Voice call");
        // "00:01" shows the call timer has ticked, so the call is connected and not just dialling.
        phone.runUntil(() -> phone.texts().contains("In service") && phone.texts().contains("00:01"), 15000);
    }

    /** Hang up, then Close on the finished call, and OK to ending the session. */
    private void hangUpAndFinish() throws Exception {
        // Reconnect appearing marks the call as hung up. Done then asks whether to end the whole
        // session.
        phone.tap(R.id.call_button);
        waitFor("Reconnect", 5000);
        phone.tap(R.id.done_button);
        waitFor("Do you want to end this session?", 5000);
        phone.tap("OK");
    }

    @Test
    public void homeShowsServicesTutorialSettingsAndLanguage() throws Exception {
        TestSupport.startToTutorial(phone);
        // Three Next taps, then Finish on the page that follows.
        for (int page = 1; page < 4; page++) phone.tap(R.id.btn_next);
        phone.tap(R.id.btn_finish);
        MainHomeActivity home = phone.await(MainHomeActivity.class, 5000);
        waitFor("Live Interpreter", 5000);
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome!", "Machine Translation", "Human Translation")));
        // A trial home shows a single page, so the tab strip is GONE.
        assertEquals("only the Lite page, without tabs", View.GONE, phone.find(R.id.main_home_tabs).getVisibility());
        // The stored default is true, so a missing key fails this check just as an unfinished
        // tutorial would.
        assertFalse(phone.app.getSharedPreferences("Weyi", 0).getBoolean("WEYITutorialSetting", true));

        // The settings entry is a menu item, not a view, so it is clicked through the activity's
        // shadow.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        phone.await(SettingsTrialPage.class, 5000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);

        phone.tap(R.id.m_logo_view);
        SelectLanguageActivity language = phone.await(SelectLanguageActivity.class, 5000);
        assertTrue(language.getIntent().getBooleanExtra("SystemLanguage", false));
    }

    @Test
    public void requestFindsAnInterpreter() throws Exception {
        home();
        phone.tap(R.id.real_linear_layout);
        // A fresh trial starts with 3 tries.
        waitFor("You have 3 free tries left.", 15000);
        phone.tap("Continue trial");
        waitFor("You need an interpreter for:", 5000);
        phone.tap(R.id.choose_language_layout);
        waitFor("Japanese", 5000);
        phone.tap("Japanese");
        // Both texts are needed: the chooser has closed and the picked language is shown on the
        // request page.
        phone.runUntil(() -> phone.texts().contains("You need an interpreter for:") && phone.texts().contains("Japanese"), 5000);
        phone.tap(R.id.language_next_button);
        waitFor("Cancel request", 5000);
        waitFor("Voice call", 15000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Video call"));
        // Reads the request as the service last stored it: matched and confirmed, with the codes
        // the app sent for the choices made.
        Map<String, Object> request = service.lastRequest();
        assertEquals("Confirmed", request.get("State"));
        assertEquals(3, request.get("NeedLang"));
        assertEquals(999, request.get("Situation"));
    }

    @Test
    public void voiceCallConnectsMutesAndHangsUp() throws Exception {
        home();
        requestUntilMatched();
        voiceCallUntilConnected();
        phone.tap(R.id.mute_button);
        assertTrue(phone.find(R.id.mute_button).isSelected());
        phone.tap(R.id.speaker_button);
        assertTrue(phone.find(R.id.speaker_button).isSelected());
        // Lets a second of the call run with mute and speaker on before hanging up.
        phone.run(1000);
        hangUpAndFinish();
        // The disconnect is reported by the hang-up poll or by finishing, whichever comes first,
        // so it may reach the service just after Finished.
        phone.runUntil(() -> "Finished".equals(service.lastRequest().get("State"))
                && service.lastRequest().get("Calls").toString().contains("CallDisconnected"), 10000);
    }

    @Test
    public void videoCallMutesTurnsVideoOffFlipsAndEnds() throws Exception {
        home();
        requestUntilMatched();
        phone.tap("Video call");
        waitFor("00:01", 15000);
        phone.tap(R.id.video_mute_button);
        phone.tap(R.id.video_speaker_button);
        phone.tap(R.id.video_text_button);
        assertTrue(phone.find(R.id.video_mute_button).isSelected());
        assertTrue(phone.find(R.id.video_speaker_button).isSelected());
        assertTrue(phone.find(R.id.video_text_button).isSelected());
        phone.run(2500);
        // 2.5 s without a touch is enough for the panel to hide.
        assertEquals("the controls hide while the video plays", View.INVISIBLE, phone.find(R.id.m_control_panel).getVisibility());
        // A tap on the remote video shows the controls again, found by their Video off label.
        phone.tap(R.id.m_remote_video_frame);
        waitFor("Video off", 2000);
        phone.tap(R.id.video_call_button);
        waitFor("Call ended", 5000);
        // The video's end has to be recorded before the session is closed.
        phone.runUntil(() -> service.lastRequest().get("Calls").toString().contains("VideoDisconnected"), 5000);
        phone.tap(R.id.done_button);
        waitFor("Do you want to end this session?", 5000);
        phone.tap("OK");
        phone.runUntil(() -> "Finished".equals(service.lastRequest().get("State")), 10000);
        String report = service.lastRequest().get("Calls").toString();
        // The report is the map's toString, so "Videos=[{" means a non-empty list of video
        // entries.
        assertTrue(report, report.contains("Videos=[{"));
    }

    @Test
    public void cancelWhileWaitingThenReconnectAfterACall() throws Exception {
        home();
        // Uses the first of the 3 tries. The matched request that follows uses the second, which
        // the endsWith check in requestUntilMatched allows.
        requestAndCancel(3);

        requestUntilMatched();
        voiceCallUntilConnected();
        phone.tap(R.id.call_button);
        waitFor("Reconnect", 5000);
        // Reconnect works once the hung-up call has ended.
        phone.runUntil(() -> service.lastRequest().get("Calls").toString().contains("CallDisconnected"), 5000);
        phone.tap("Reconnect");
        voiceCallUntilConnected();
        hangUpAndFinish();
        phone.runUntil(() -> "Finished".equals(service.lastRequest().get("State")), 10000);
        String report = service.lastRequest().get("Calls").toString();
        // The limit -1 keeps trailing parts, so the count is pieces minus one. Two "Event=Calling"
        // give 3 pieces, and so 2.
        assertEquals(report, 2, report.split("Event=Calling", -1).length - 1);
    }

    /** A trial request, cancelled while it waits for an interpreter. */
    private void requestAndCancel(int triesLeft) throws Exception {
        phone.tap(R.id.real_linear_layout);
        waitFor("You have " + triesLeft + " free tries left.", 15000);
        phone.tap("Continue trial");
        waitFor("You need an interpreter for:", 5000);
        phone.tap(R.id.language_next_button);
        waitFor("Cancel request", 5000);
        phone.tap("Cancel request");
        waitFor("Do you want to cancel the request?", 5000);
        phone.tap("OK");
        waitFor("Your request has been cancelled.", 5000);
        // Read while the cancelled notice is shown, before its OK is tapped.
        assertEquals("Cancelled", service.lastRequest().get("State"));
        phone.tap("OK");
    }

    @Test
    public void trialTriesRunOutAndTheRequestIsOnlyOfferedWithAnAccount() throws Exception {
        // No interpreter accepts for 6 s, so each request is still waiting when it is cancelled, however slow the machine.
        service.offerDelay(6000);
        home();
        // Uses the tries one by one, checking 3, 2 and 1 left, until none remain.
        for (int left = 3; left > 0; left--) requestAndCancel(left);
        phone.tap(R.id.real_linear_layout);
        waitFor("You have no free tries left. Please sign in or register to continue.", 15000);
        // With no tries left only signing in is offered.
        assertFalse(phone.texts().toString(), phone.texts().contains("Continue trial"));
        phone.tap("Sign In");
        phone.await(SigninActivity.class, 5000);
    }

    @Test
    public void rateTheInterpreterAfterTheCall() throws Exception {
        home();
        requestUntilMatched();
        voiceCallUntilConnected();
        hangUpAndFinish();
        waitFor("Was the interpreter polite?", 10000);
        // Collects the bars found in the list's views, in tree order.
        List<RatingBar> bars = ratingBars(phone.find(R.id.rating_listview), new ArrayList<>());
        assertEquals(3, bars.size());
        for (int i = 0; i < bars.size(); i++) {
            phone.run(300);
            // Gives the three bars 5, 4 and 3 stars.
            bars.get(i).setRating(5 - i);
        }
        phone.tap("Submit");
        phone.runUntil(() -> service.lastRequest().get("Answers") != null, 10000);
        // The service keys answers by question number starting at 1, with ratings as Long: bar 0
        // with 5 stars becomes 1 → 5L.
        assertEquals(Map.of(1, 5L, 2, 4L, 3, 3L), service.lastRequest().get("Answers"));
    }

    @Test
    public void selectInterpreterAndRatePerformanceScreens() throws Exception {
        // Nothing in the app starts these two screens: they are opened directly.
        phone.launch(new Intent(phone.app, SelectInterpretorActivity.class));
        phone.run(300);
        // The list view exists once the screen has been created.
        assertNotNull(phone.await(SelectInterpretorActivity.class, 1000).findViewById(R.id.select_interpretor_listview));
        phone.launch(new Intent(phone.app, RatePerformanceActivity.class));
        waitFor("Next", 3000);
        ((RatingBar) phone.find(R.id.voice_quality_ratingBar)).setRating(4);
        ((RatingBar) phone.find(R.id.interpretor_ratingBar)).setRating(0.5f);
        // The labels the screen shows for ratings of 4 and 0.5.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("Very good", "Poor")));
        phone.tap("Next");
        phone.await(SuccessDialogActivity.class, 3000);
        waitFor("Thank you for your rating!", 3000);
    }

    /**
     * Walks the tree depth first, adding each RatingBar to out and returning the same list.
     */
    private static List<RatingBar> ratingBars(View view, List<RatingBar> out) {
        if (view instanceof RatingBar) out.add((RatingBar) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) ratingBars(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
