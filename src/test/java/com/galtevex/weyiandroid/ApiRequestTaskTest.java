/*
 * Runs the request path end to end against a local service that is started for each test and
 * stopped after it. AppSettings issues a GET or a POST, and the Recorder listener captures the
 * status code and the body. Each test waits until a code arrives, then checks it and parses the
 * body as JSON.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.settings.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInService;

/** The API layer as the jobs use it: AppSettings sends, ApiRequestTask talks HTTPS, the listener gets code and body. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {
    private StandInService service;
    private final Recorder recorder = new Recorder();

    /**
     * Only onResponse fills the fields, so code stays null until a full response arrives, which is
     * what the tests wait on.
     */
    static class Recorder implements ResponseListener {
        Integer code;
        String body;

        public void onResponseCode(int responseCode) {
        }

        public void onResponse(int responseCode, String responseBody) {
            code = responseCode;
            body = responseBody;
        }

        public void onError(String error) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new service per test, so no request state carries over from one test to the next.
        service = TestSupport.startService();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void getReachesTheServiceOverHttps() throws Exception {
        new AppSettings(TestSupport.app(), null).sendGetRequest(recorder, "Client/WebServerList/0");
        TestSupport.await(() -> recorder.code != null);
        assertEquals(200, (int) recorder.code);
        String url = new JSONObject(recorder.body).getJSONArray("ServerList").getJSONObject(0).getString("URL");
        // Passes if either URL is a prefix of the other, allowing for a trailing part on one side.
        assertTrue(url, service.apiUrl().startsWith(url) || url.startsWith(service.apiUrl()));
    }

    @Test
    public void postBodyArrivesAndErrorsCarryTheirCodeAndBody() throws Exception {
        // Credentials that cannot log in, so the call is expected to fail.
        JSONObject login = new JSONObject().put("Email", "nobody@example.com").put("Password", "wrong");
        new AppSettings(TestSupport.app(), null).sendPostRequest(recorder, "Client/Login/1", login);
        TestSupport.await(() -> recorder.code != null);
        // Any status of 400 or above is accepted. The body must still be JSON with a Description.
        assertTrue(String.valueOf(recorder.code), recorder.code >= 400);
        assertTrue(recorder.body, new JSONObject(recorder.body).has("Description"));
    }
}
