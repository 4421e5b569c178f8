/*
 * Tests the label store that the start rests on. Each test runs UiElementTask on a newly set-up
 * Robolectric activity through runTask, which clears the shared done flag and pumps the main
 * looper until the listener's onComplete sets it. A null message leaves en.json in the files
 * folder and the version 8227 in AppSettings. A JSON message with UIElementVersion and ItemList
 * replaces and adds labels and sets that version. UiConfigHandler then loads the file and answers
 * by key, giving "* * *" for an unknown key.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtevex.weyiandroid.api.UiElementTask;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.TaskListener;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The label data the start rests on: seeded from the asset, merged from the service, read by key. */
@RunWith(RobolectricTestRunner.class)
public class UiLabelsTest {
    /**
     * Set only by onComplete and cleared by runTask, so each wait sees just the task it started.
     */
    private boolean done;

    /**
     * Progress and errors are ignored, so a task that fails without completing ends in
     * TestSupport.await's ten-second "timed out" error.
     */
    private final TaskListener listener = new TaskListener() {
        public void onComplete() {
            done = true;
        }

        public void onProgress(int progress) {
        }

        public void onError(String error) {
        }
    };

    private void runTask(String message) throws Exception {
        done = false;
        // The application and a fully set-up activity go to the task; the wait below pumps the
        // main looper until it completes.
        new UiElementTask(TestSupport.app(), Robolectric.buildActivity(Activity.class).setup().get(), listener, message).execute();
        TestSupport.await(() -> done);
    }

    @Test
    public void labelsAreSeededFromTheAssetThenLoadedByKey() throws Exception {
        runTask(null);
        assertTrue(new File(TestSupport.app().getFilesDir(), "en.json").exists());
        assertEquals(8227, new AppSettings(TestSupport.app(), null).getUiElementVersion());

        UiConfigHandler labels = UiConfigHandler.getInstance();
        labels.loadAndWait(TestSupport.app(), "en.json");
        // The key is read from the app's string resources, so the seeded file must hold the same
        // key for the label to resolve.
        String key = TestSupport.app().getString(R.string.cancel_button);
        assertNotEquals("* * *", labels.getValueOrDefault(key));
        assertEquals("* * *", labels.getValueOrDefault("no_such_label"));
    }

    @Test
    public void aServedUpdateMergesIntoEachLanguageFile() throws Exception {
        // Seeds the files first, so the served update has an en.json to merge into.
        runTask(null);
        String key = TestSupport.app().getString(R.string.cancel_button);
        // Example: two en items, one replacing the cancel label with Stop and one adding
        // added_key, sent under version 9000.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("SystemLanguageCode", "en").put("ElementKey", key).put("ElementValue", "Stop"))
                .put(new JSONObject().put("SystemLanguageCode", "en").put("ElementKey", "added_key").put("ElementValue", "Added"));
        runTask(new JSONObject().put("UIElementVersion", 9000).put("ItemList", items).toString());
        assertEquals(9000, new AppSettings(TestSupport.app(), null).getUiElementVersion());

        UiConfigHandler labels = UiConfigHandler.getInstance();
        labels.loadAndWait(TestSupport.app(), "en.json");
        assertEquals("Stop", labels.getValueOrDefault(key));
        assertEquals("Added", labels.getValueOrDefault("added_key"));
    }
}
