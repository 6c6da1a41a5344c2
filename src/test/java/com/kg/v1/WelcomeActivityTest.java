/*
 * Drives the launcher activity through its start paths: the splash with and without a server ad,
 * the intro shown after an update, the app's video and user links, and a launcher's shortcut
 * request. Each test launches a real intent through AppFlow. It then checks either the next intent
 * the app started, read with AppFlow.nextStarted, or the result the activity set. Only the intro
 * test goes on to launch the started screen itself. The backend server is started once for the
 * class, so requests made at launch have something to answer them.
 */
package com.kg.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.android.volley.RequestQueue;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.RequestManager;
import com.daldevik.simpleplayer.PlayerApplication;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.kg.v1.webview.SimpleWebViewActivity;
import com.lanveto.player.R;
import com.mirovex.v1.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Runs once before any test in the class, so the ad request made on every launch reaches a
     * listening server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.ensureStarted();
    }

    /**
     * Start-up ran on the app's own Application; the splash shows the server's ad for its keep time, then the main screen.
     */
    @Test
    public void launchShowsTheAdThenTheMainScreen() {
        // Robolectric built the app's own Application class, so its start-up code has already run
        // before any activity. The next line checks one effect of that start-up: the image loader
        // is initialised.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PlayerApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        Activity welcome = AppFlow.launch(AppFlow.launcherIntent());
        // AppFlow.until advances the app until the ad image view has been added. assertTrue fails
        // the test if until reports that it never appeared.
        assertTrue(AppFlow.until(() -> welcome.findViewById(R.id.iv_kg_startup_ad) != null));
        // The hand-over to MainActivity comes only after the ad has been shown, and nextStarted
        // returns that intent.
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        // The splash finishes itself once it has started the main screen.
        assertTrue(welcome.isFinishing());
    }

    /**
     * Opening the ad shows its page; coming back from it goes on to the main screen.
     */
    @Test
    public void openingTheAdShowsItsPage() {
        Activity welcome = AppFlow.launch(AppFlow.launcherIntent());
        assertTrue(AppFlow.until(() -> welcome.findViewById(R.id.iv_kg_startup_ad) != null));
        // Tapping the ad starts SimpleWebViewActivity instead of moving on. The page address
        // arrives in the "webUrl" extra, and only its path ending is checked, not its host.
        welcome.findViewById(R.id.iv_kg_startup_ad).performClick();
        Intent page = AppFlow.nextStarted();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webUrl").endsWith("about/service.html"));
        // Delivers RESULT_OK to the welcome activity as if the web page had closed. That result is
        // what moves the splash on to MainActivity.
        shadowOf(welcome).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    /**
     * With no ad answered, the splash moves on after its wait.
     */
    @Test
    public void withoutAnAdTheSplashMovesOn() {
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // Stopping the shared Volley queue leaves the ad request unanswered, so only the splash's
        // own wait can move it on.
        queue.stop();
        try {
            Activity welcome = AppFlow.launch(AppFlow.launcherIntent());
            assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
            // No ad view was ever added, which shows the hand-over came from the wait and not from
            // an ad.
            assertNull(welcome.findViewById(R.id.iv_kg_startup_ad));
        } finally {
            // The queue is the one held by RequestManager.getInstance(), so it is restarted in
            // finally even when an assertion above fails.
            queue.start();
        }
    }

    /**
     * After an update the intro pages of what is new show instead of the ad; its button goes to the main screen.
     */
    @Test
    public void afterAnUpdateTheIntroShows() {
        // Both settings must be written before the launch, because the welcome screen reads them
        // as it starts and chooses the intro over the ad.
        SettingsManager.getInstance().putBoolean("manual_new_app_version_show", true);
        SettingsManager.getInstance().putString("show_update_tip_strategy", "-100_intro_1");
        AppFlow.launch(AppFlow.launcherIntent());
        Intent intro = AppFlow.nextStarted();
        assertEquals(AppUpdateIntroActivity.class.getName(), intro.getComponent().getClassName());
        ArrayList<String> images = intro.getStringArrayListExtra("versionUpdateIntroData");
        // The intro intent carries its image list. Here it holds two entries, and the intro's
        // pager must show exactly one page per image.
        assertEquals(2, images.size());
        Activity introActivity = AppFlow.launch(intro);
        assertEquals(2, ((ViewPager) introActivity.findViewById(R.id.app_update_intro_vp)).getAdapter().getCount());
        introActivity.findViewById(R.id.app_update_intro_start_btn).performClick();
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    /**
     * The app's video link opens the video in the player.
     */
    @Test
    public void videoLinkOpensThePlayer() {
        // link() resolves the URI to the app's own handler. The player intent then carries a
        // VideoModel whose key is the vid query value.
        AppFlow.launch(link("lanmeza://kg.web/v?vid=5003"));
        Intent player = AppFlow.nextStarted();
        assertEquals("5003", ((VideoModel) player.getSerializableExtra("playParams")).getKey());
    }

    /**
     * The app's user link opens the user's page.
     */
    @Test
    public void userLinkOpensTheUserPage() {
        AppFlow.launch(link("lanmeza://kg.web/t?id=2001"));
        Intent user = AppFlow.nextStarted();
        assertEquals(SimpleFragmentActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(74502, user.getIntExtra("fragmentWho", 0));
        // The id query value of the link arrives as the id of the User passed to the user page.
        assertEquals("2001", ((User) user.getSerializableExtra("paramsForUser")).getUserId());
    }

    /**
     * A launcher asking for a shortcut gets one that opens the app.
     */
    @Test
    public void shortcutRequestIsAnswered() {
        Intent request = new Intent("android.intent.action.CREATE_SHORTCUT").setPackage("com.lanmeza.video");
        // Resolving through the package manager checks that the manifest declares a
        // CREATE_SHORTCUT handler in this package. resolveActivity returns null when none is
        // declared, and the chained call then throws.
        request.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0).activityInfo.getComponentName());
        Activity welcome = AppFlow.launch(request);
        // The shortcut is handed back as the activity's result intent; no activity is started.
        Intent shortcut = shadowOf(welcome).getResultIntent();
        assertEquals(welcome.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut opens WelcomeActivity, so it goes through the same splash as the launcher
        // icon.
        assertEquals(WelcomeActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    /**
     * Builds an ACTION_VIEW intent for the URI, limits it to the app's package and pins it to the
     * activity the manifest maps it to, so AppFlow.launch runs the real link handler. A URI that
     * no activity handles makes resolveActivity return null, and this throws NullPointerException.
     */
    private static Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.lanmeza.video");
        intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
        return intent;
    }
}
