package com.kg.v1.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briledex.v1.net.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kg.v1.view.ErrorTipEdittext;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test steps over the backend stand-in and the app's screens. */
public class Backend {

    public static void start() throws Exception {
        backend.BackendServer.ensureStarted();
    }

    /** What the application's start sets up for these screens, and a signed-out session. */
    public static void signedOut() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.briledex.v1.global.AppContext.init(app);
        com.briledex.v1.net.RequestManager.getInstance().init(app);
        com.android.volley.cookies.CookieSetup.init(app);
        if (java.net.CookieHandler.getDefault() instanceof java.net.CookieManager) {
            ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.daldevik.simpleplayer.PlayerApplication.intImageLoader();
        }
        UserSession.getInstance().logout();
    }

    /** Runs the main looper until the condition holds; Volley answers arrive there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** The SMS code the stand-in "sent" to the phone, or null. */
    public static String captcha(String phone) throws Exception {
        String code = null;
        for (JsonElement e : records("captcha")) {
            JsonObject data = e.getAsJsonObject().getAsJsonObject("data");
            if (phone.equals(data.get("phone").getAsString())) {
                code = data.get("code").getAsString();
            }
        }
        return code;
    }

    public static JsonArray records(String kind) throws Exception {
        return JsonParser.parseString(http(ApiUrls.baseUrl + "_backend/records?kind=" + kind, null)).getAsJsonArray();
    }

    /** Whether the video is among the signed-in (or guest) viewer's favourites on the server. */
    public static boolean favourite(String videoId) throws Exception {
        for (JsonElement video : post(ApiUrls.favoriteListUrl).getAsJsonObject("data").getAsJsonArray("videos")) {
            if (videoId.equals(video.getAsJsonObject().getAsJsonObject("video").get("videoId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the signed-in user follows userId, as the server lists it. */
    public static boolean follows(String userId) throws Exception {
        for (JsonElement user : post(ApiUrls.followUserListUrl).getAsJsonObject("data").getAsJsonArray("users")) {
            if (userId.equals(user.getAsJsonObject().get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    public static JsonObject post(String url, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return JsonParser.parseString(http(url, form.toString())).getAsJsonObject();
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The activity the given one asked to start, created and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((ErrorTipEdittext) activity.findViewById(id)).setText(text);
    }

    /** Clicks as a user can: only an enabled, shown view (else throws). */
    public static boolean tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        boolean clicked = shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
        return clicked;
    }

    public static String error(Activity activity, int fieldId) {
        View tip = activity.findViewById(fieldId).findViewById(com.lanveto.player.R.id.error_tip_tv);
        return tip.getVisibility() == View.VISIBLE ? ((android.widget.TextView) tip).getText().toString() : null;
    }

    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Signs a new user in with an SMS code through the login screen; returns the phone. */
    public static String signUp(Activity host) throws Exception {
        return signIn(host, newPhone());
    }

    /** Signs the phone's user in with an SMS code through the login screen (a new phone registers). */
    public static String signIn(Activity host, final String phone) throws Exception {
        com.kg.v1.user.utils.LoginHelper.startLogin(host);
        return signInOnScreen(host, phone);
    }

    /** Signs the phone's user in on the login screen that the host has just asked for. */
    public static String signInOnScreen(Activity host, final String phone) throws Exception {
        UserMainActivity login = started(host, UserMainActivity.class);
        type(login, com.lanveto.player.R.id.phone_num_input_et, phone);
        tap(login, com.lanveto.player.R.id.phone_send_verify);
        waitFor(() -> captcha(phone) != null);
        type(login, com.lanveto.player.R.id.phone_verify_input_et, captcha(phone));
        assertTrue(tap(login, com.lanveto.player.R.id.user_phone_login_tx));
        waitFor(() -> UserSession.getInstance().isLoggedIn());
        return phone;
    }
}
