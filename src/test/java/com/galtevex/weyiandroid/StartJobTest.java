package com.galtevex.weyiandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The launcher through market activation, server list, labels, client status and trial to the home screen. */
public class StartJobTest extends OnThePhone {
    @Test
    public void aNewDeviceChoosesItsLanguageThenReachesHome() throws Exception {
        TestSupport.trialHome(phone);
        phone.run(1000);
        assertFalse(phone.texts().toString(), phone.texts().contains("* * *"));
        assertTrue(phone.app.getSharedPreferences("Weyi", 0).getBoolean("Trial", false));
    }

    @Test
    public void withTheServiceDownTheStartEndsOnItsErrorAlert() throws Exception {
        service.stop();
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        // Up to a minute, longer than the app's 45 s read time-out: once, in a full run, the alert took more than 30 s.
        phone.await(AlertDialogActivity.class, 60000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Disconnected"));
    }
}
