package com.kg.v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for the start and the tests: the app's clock, real time for the network, the activities the app
 * starts, and what the backend stand-in recorded.
 */
public final class AppFlow {

    /**
     * 50 ms of the app's clock, and real time for the network's answers to come back.
     */
    public static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Steps until done holds, for at most 100 s of the app's clock.
     */
    public static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 2000; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            step();
        }
        return false;
    }

    /**
     * The next activity the app starts, stepping until it does.
     */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Activity launch(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first shown view of the type under view, or null.
     */
    public static <T> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The app started from the launcher, through its first screens to the home screen.
     */
    public static Activity home() {
        Activity main = launch(launcherIntent());
        while (!(main instanceof MainActivity)) {
            main = launch(nextStarted());
        }
        return main;
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanmeza.video");
    }

    /**
     * What the backend stand-in recorded under paths starting with kind, e.g. "collect/start".
     */
    public static JsonArray records(String kind) {
        try (InputStream in = new URL("http://" + BackendServer.ensureStarted() + "/_backend/records?kind=" + kind).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
