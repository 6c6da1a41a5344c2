/*
 * Calls the app's UserApi request methods under Robolectric against the backend started in
 * BackendServer and checks how each request ends. Each call hands one Answer as both success and
 * error listener, so await returns whichever arrives first, a JSONObject or a VolleyError.
 */
package com.kg.v1.user.api;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briledex.v1.net.ApiUrls;
import com.daldevik.simpleplayer.PlayerApplication;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The app's own account requests, through the setting, to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
public class UserApiTest {

    /**
     * Starting the backend first sets the server setting before ApiUrls loads, so the app's
     * requests reach it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.ensureStarted();
    }

    @Test
    public void passwordLoginIsCheckedByTheServer() {
        // Phone 13800000001 with password abc123 signs in as user 1001 with code A0000 and a
        // non-empty token.
        JSONObject ok = (JSONObject) await(listener -> UserApi.loginByPassword("13800000001", "abc123", "UserApiTest", listener, listener::set));
        assertEquals("A0000", ok.optString("code"));
        assertEquals("1001", ok.optJSONObject("data").optString("userId"));
        assertFalse(ok.optJSONObject("data").optString("token").isEmpty());

        // A wrong password still arrives as a response, not a VolleyError, with code U0031 and
        // data.ret 0.
        JSONObject wrong = (JSONObject) await(listener -> UserApi.loginByPassword("13800000001", "wrong1", "UserApiTest", listener, listener::set));
        assertEquals("U0031", wrong.optString("code"));
        assertEquals(0, wrong.optJSONObject("data").optInt("ret"));
    }

    @Test
    public void unknownPathAndBadParameterGetTheErrorShape() throws Exception {
        // An empty phone number is refused with code A0400 in the same response shape.
        JSONObject bad = (JSONObject) await(listener -> UserApi.loginByPassword("", "abc123", "UserApiTest", listener, listener::set));
        assertEquals("A0400", bad.optString("code"));
        assertEquals(0, bad.optJSONObject("data").optInt("ret"));

        // An unknown path answers 404, which Volley reports as an error; the A0404 code is then
        // found in the error's raw response body.
        VolleyError error = (VolleyError) await(listener -> UserApi.fetchUrl(ApiUrls.baseUrl + "v1/no/such.json", "UserApiTest",
                response -> listener.set(response), listener::set));
        assertEquals(404, error.networkResponse.statusCode);
        assertEquals("A0404", new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("code"));
    }

    /** Holds the answer or the error a request ends with. */
    private static class Answer extends AtomicReference<Object> implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            set(response);
        }
    }

    private interface Call {
        void start(Answer listener);
    }

    /**
     * Polls for up to ten seconds, idling the main looper each time because Volley delivers
     * results there; returns null if nothing arrived.
     */
    private static Object await(Call call) {
        Answer answer = new Answer();
        call.start(answer);
        long end = System.nanoTime() + 10_000_000_000L;
        while (answer.get() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.get();
    }
}
