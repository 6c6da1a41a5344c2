/*
 * Drives the app's sign-up, sign-in, sign-out, password reset and profile editing through its own
 * screens under Robolectric, against the HTTP backend that the statically imported Backend helpers
 * start and query. The test instance registers on the default EventBus before each test, so each
 * UserLoginEvent the app posts during that test lands in the events list. Each test begins signed
 * out, with a bare host Activity. It opens screens with the app's own launch helpers, types and
 * taps on views and waits for asynchronous work to settle. It then checks UserSession, the stored
 * token setting and what the server answers to direct posts.
 */
package com.kg.v1.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.ApiUrls;
import com.kg.v1.AppFlow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.mine.MineHomeFragment;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.LoginHelper;
import com.lanveto.player.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.kg.v1.user.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts from the sign-in screens to the server stand-in and back into the session. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * Collects login and logout events in posting order; JUnit builds a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<UserLoginEvent> events = new ArrayList<UserLoginEvent>();
    private Activity host;

    @Subscribe
    public void onUserLoginEvent(UserLoginEvent event) {
        events.add(event);
    }

    /**
     * Runs once for the class, so all tests share one backend and its accounts; data one test
     * creates can still be there for the next.
     */
    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    @Before
    public void setUp() {
        // Clears any session left by an earlier test before the subscriber is registered, so
        // events this clearing posts are not collected.
        signedOut();
        EventBus.getDefault().register(this);
        // The plain Activity only serves as the context that starts the app's screens; the tests
        // then pick up each launched screen with started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is process-wide, so without unregistering, an old test instance
        // would keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void smsSignUpSignOutAndPasswordSignIn() throws Exception {
        // signUp leaves a logged-in session, and the stored kgUserToken is expected to equal what
        // UserSession reports as its user id.
        signUp(host);
        assertTrue(events.contains(UserLoginEvent.USER_LOGIN));
        String token = SettingsManager.getInstance().getString("kgUserToken", null);
        assertEquals(token, UserSession.getInstance().getUserId());

        // Type 8 opens the MineBaseActivity screen on which this test taps logout_txt and the
        // profile test finds the nickname and signature rows.
        MineBaseActivity.startWithType(host, 8);
        MineBaseActivity account = started(host, MineBaseActivity.class);
        assertTrue(tap(account, R.id.logout_txt));
        // Logout completes asynchronously, so the checks wait for the session to report signed out
        // before looking at events and the stored token.
        waitFor(() -> !UserSession.getInstance().isLoggedIn());
        assertTrue(events.contains(UserLoginEvent.USER_LOGOUT));
        assertNull(SettingsManager.getInstance().getString("kgUserToken", null));
        // The server must drop the old token too: asking for the user by it now yields code U0001
        // instead of user data.
        assertEquals("U0001", post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).get("code").getAsString());

        // With type 2 the login screen opens on the account and password fields, so no switch from
        // the SMS form is needed.
        LoginHelper.startLoginWithType(host, 2);
        UserMainActivity login = started(host, UserMainActivity.class);
        type(login, R.id.account_num_input_et, "13800000001");
        type(login, R.id.account_password_input_et, "abc123");
        assertTrue(tap(login, R.id.user_phone_login_tx));
        waitFor(() -> login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // In this check getUserAvatar carries the account's seeded nickname, not an image.
        assertEquals("小鹿视频", UserSession.getInstance().getUserAvatar());
        // The login screen reports the sign-in to its caller through RESULT_LOGIN as it finishes.
        assertEquals(UserMainActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
    }

    @Test
    public void theSessionIsRestoredAtLaunch() throws Exception {
        signUp(host);
        // getUserId holds the token, as the first test shows, so comparing ids after launch
        // compares tokens.
        String token = UserSession.getInstance().getUserId();
        // Nulling the singleton's static instance field makes the next getInstance build a new
        // session, as a fresh process would; that session reports signed out until the launch
        // screen restores it.
        java.lang.reflect.Field session = UserSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        assertFalse(UserSession.getInstance().isLoggedIn());

        // Setting up the launch activity restores the login at once; the later wait covers the
        // background sync, after which the user must still be logged in under the same token.
        Robolectric.buildActivity(com.kg.v1.WelcomeActivity.class).setup();
        assertTrue(UserSession.getInstance().isLoggedIn());
        waitFor(() -> !UserSession.getInstance().isSyncing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(token, UserSession.getInstance().getUserId());
    }

    @Test
    public void qqSignInGoesOnToTheServersThirdPartyLogin() throws Exception {
        LoginHelper.startLogin(host);
        UserMainActivity login = started(host, UserMainActivity.class);
        // The QQ button completes without a further screen; QQ sign-ins are expected to record
        // login source 3 and a nickname, read through getUserAvatar, starting with "QQ ".
        assertTrue(tap(login, R.id.third_login_qq));
        waitFor(() -> UserSession.getInstance().isLoggedIn());
        assertEquals(3, UserSession.getInstance().getLoginSource());
        assertTrue(UserSession.getInstance().getUserAvatar().startsWith("QQ "));
    }

    @Test
    public void weiboSignInFromTheLoginScreenGoesOnToTheServersThirdPartyLogin() throws Exception {
        LoginHelper.startLogin(host);
        UserMainActivity login = started(host, UserMainActivity.class);
        // Weibo's sign-in finishes the login screen; source 4 is expected, and getUserSign carries
        // an image path under /img/weibo.
        assertTrue(tap(login, R.id.third_login_sina));
        waitFor(() -> login.isFinishing());
        assertEquals(4, UserSession.getInstance().getLoginSource());
        assertTrue(UserSession.getInstance().getUserAvatar().startsWith("Weibo "));
        assertTrue(UserSession.getInstance().getUserSign().contains("/img/weibo"));
    }

    /**
     * Hosts MineHomeFragment in a bare FragmentActivity so the Mine tab's buttons and nickname
     * view can be found right after the call.
     */
    private static ActivityController<FragmentActivity> mineTab() {
        ActivityController<FragmentActivity> main = Robolectric.buildActivity(FragmentActivity.class).setup();
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineHomeFragment()).commit();
        // commit() alone only schedules the transaction; without this the findViewById calls that
        // follow would find nothing.
        main.get().getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /**
     * The Mine tab's QQ and Weibo buttons sign in, close the dialog and show the user; QQ signs in again after a
     * sign-out while its own session is still valid.
     */
    @Test
    public void mineTabSignsInWithQqAndWeibo() throws Exception {
        ActivityController<FragmentActivity> main = mineTab();
        TextView nick = (TextView) main.get().findViewById(R.id.user_nick_name);
        // The arrays pair up by index: rounds 0 and 1 both press QQ, proving that a second QQ
        // sign-in after a logout works, and round 2 presses Weibo.
        String[] names = {"QQ ", "QQ ", "Weibo "};
        int[] buttons = {R.id.mine_login_qq, R.id.mine_login_qq, R.id.mine_login_sina};
        for (int i = 0; i < buttons.length; i++) {
            Thread.sleep(210); // clicks closer than 200 ms are dropped
            assertTrue(tap(main.get(), buttons[i]));
            // Each round waits for the nickname view to show, then requires the sign-in dialog to
            // be closed and the nickname to carry the provider's prefix.
            waitFor(() -> nick.isShown());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(nick.getText().toString().startsWith(names[i]));
            // The logout and a pause and resume of the tab come before the next round, so each
            // button is pressed from a signed-out tab.
            UserSession.getInstance().logout();
            main.pause().resume();
        }
    }

    /**
     * WeChat answers in the app's WXEntryActivity: a cancelled answer leaves the user signed out, a granted one signs
     * in, from the Mine tab and from the login screen.
     */
    @Test
    public void weChatSignInFromTheMineTabAndTheLoginScreen() throws Exception {
        ActivityController<FragmentActivity> main = mineTab();
        assertTrue(tap(main.get(), R.id.mine_login_wechart));
        // Pressing the WeChat button starts an activity whose intent is used as the answer the
        // app's entry screen receives.
        Intent answer = shadowOf(main.get()).getNextStartedActivity();
        // The tab stays paused while the entry screen runs and is resumed afterwards, when it
        // reads the signed-in user.
        main.pause();
        // The cancelled copy also loses its token extra; the entry screen must finish at once and
        // leave the user signed out.
        Intent cancelled = new Intent(answer).putExtra("_wxapi_baseresp_errcode", -2); // the user cancelled
        cancelled.removeExtra("_wxapi_sendauth_resp_token");
        assertTrue(AppFlow.launch(cancelled).isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // The untouched intent keeps its token, so the entry screen signs in and finishes once the
        // request returns.
        Activity entry = AppFlow.launch(answer);
        waitFor(() -> entry.isFinishing());
        assertTrue(events.contains(UserLoginEvent.USER_LOGIN));
        main.resume();
        TextView nick = (TextView) main.get().findViewById(R.id.user_nick_name);
        assertTrue(nick.isShown() && nick.getText().toString().startsWith("WeChat "));

        UserSession.getInstance().logout();
        LoginHelper.startLogin(host);
        UserMainActivity login = started(host, UserMainActivity.class);
        // From the login screen the WeChat button closes the screen straight away; the activity it
        // started is then launched like a WeChat answer to complete the sign-in.
        assertTrue(tap(login, R.id.third_login_weixin));
        assertTrue(login.isFinishing());
        AppFlow.launch(shadowOf(login).getNextStartedActivity());
        waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongCodeAndWrongPasswordGetTheAppsMessages() throws Exception {
        LoginHelper.startLogin(host);
        UserMainActivity login = started(host, UserMainActivity.class);
        // newPhone supplies a number with no account, so the login must stay refused after a wrong
        // code.
        String phone = newPhone();
        type(login, R.id.phone_num_input_et, phone);
        tap(login, R.id.phone_send_verify);
        waitFor(() -> captcha(phone) != null);
        // Picks a code that cannot match: with a captcha of 0000 the test types 1111, with any
        // other captcha it types 0000.
        String wrong = "0000".equals(captcha(phone)) ? "1111" : "0000";
        type(login, R.id.phone_verify_input_et, wrong);
        assertTrue(tap(login, R.id.user_phone_login_tx));
        // The app's own error tip, not server text, is expected on the code field.
        waitFor(() -> error(login, R.id.phone_verify_input_et) != null);
        assertEquals(login.getString(R.string.kg_user_phone_verify_error_tip), error(login, R.id.phone_verify_input_et));
        assertFalse(UserSession.getInstance().isLoggedIn());

        // Switches the login screen from the SMS form to the account and password form.
        assertTrue(tap(login, R.id.user_phone_account_login_tip));
        type(login, R.id.account_num_input_et, "13800000002");
        type(login, R.id.account_password_input_et, "abc");
        // A three-character password keeps the login button disabled, so no request goes out for
        // it.
        assertFalse(login.findViewById(R.id.user_phone_login_tx).isEnabled());
        type(login, R.id.account_password_input_et, "wrong-password");
        assertTrue(tap(login, R.id.user_phone_login_tx));
        waitFor(() -> error(login, R.id.account_password_input_et) != null);
        // After a refused password, getUserCover is expected to hold the server's code U0031, and
        // getUserBackground the text the password field shows as its error.
        assertEquals("U0031", UserSession.getInstance().getUserCover());
        assertEquals(UserSession.getInstance().getUserBackground(), error(login, R.id.account_password_input_et));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13800000003";
        LoginHelper.startLoginWithType(host, 2);
        UserMainActivity login = started(host, UserMainActivity.class);
        type(login, R.id.account_num_input_et, phone);
        assertTrue(tap(login, R.id.account_find_password));
        // Counts the captcha records the backend holds so far; the next step must add exactly one,
        // showing that one SMS code was sent.
        int sent = records("captcha").size();
        assertTrue(tap(login, R.id.user_phone_next_tx));
        // The reset form is recognised by its new-password field appearing.
        waitFor(() -> login.findViewById(R.id.phone_password_input_et) != null);
        assertEquals(sent + 1, records("captcha").size());
        type(login, R.id.phone_verify_input_et, captcha(phone));
        type(login, R.id.phone_password_input_et, "abcde");
        // A five-character password keeps the commit button disabled.
        assertFalse(login.findViewById(R.id.user_phone_commit_tx).isEnabled());
        // Twenty-one characters is too long, so the field shows the length tip instead.
        type(login, R.id.phone_password_input_et, "abcdefghijklmnopqrstu");
        assertEquals(login.getString(R.string.kg_user_phone_find_password_length_tip), error(login, R.id.phone_password_input_et));
        type(login, R.id.phone_password_input_et, "newpass1");
        // newpass1 passes both checks, so committing resets the password and the screen finishes.
        assertTrue(tap(login, R.id.user_phone_commit_tx));
        waitFor(() -> login.isFinishing());

        // A direct password login with the new password returning A0000 confirms the server stored
        // it.
        assertEquals("A0000", post(ApiUrls.PASSWORD_LOGIN, "phone", phone, "password", "newpass1").get("code").getAsString());
    }

    /** A number that the password screen finds unregistered goes on to the SMS screen, filled in, and signs in there. */
    @Test
    public void anUnregisteredNumberGoesOnToTheSmsScreenAndSignsIn() throws Exception {
        // A fresh number without an account, so the password attempt with it leads to the offer to
        // sign in by SMS.
        String phone = newPhone();
        LoginHelper.startLoginWithType(host, 2);
        UserMainActivity login = started(host, UserMainActivity.class);
        type(login, R.id.account_num_input_et, phone);
        type(login, R.id.account_password_input_et, "abc123");
        assertTrue(tap(login, R.id.user_phone_login_tx));
        // the offer to sign in by SMS, after the progress dialog
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer switches to the SMS form with the number filled in, detected here by
        // its code field.
        waitFor(() -> login.findViewById(R.id.phone_verify_input_et) != null);

        // The code sent to this number is read from the backend and typed in, so the SMS sign-in
        // can complete.
        assertTrue(tap(login, R.id.phone_send_verify));
        waitFor(() -> captcha(phone) != null);
        type(login, R.id.phone_verify_input_et, captcha(phone));
        assertTrue(tap(login, R.id.user_phone_login_tx));
        waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    /** Opens the edit screen of a row, saves the text and hands its result back. */
    private static void edit(Activity account, int row, int field, String text) {
        // Tapping a row starts the editor for a result; the recorded request supplies the intent
        // the editor is built from.
        assertTrue(tap(account, row));
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        // Robolectric does not run started activities by itself, so the editor is built here from
        // the same intent.
        Activity editor = Robolectric.buildActivity(MineBaseActivity.class, request.intent).setup().get();
        type(editor, field, text);
        // title_more_txt saves; the editor's result code and intent are then delivered to the
        // account screen as its activity result.
        assertTrue(tap(editor, R.id.title_more_txt));
        shadowOf(account).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void nicknameAndSignatureAreStoredByTheServer() throws Exception {
        signUp(host);
        MineBaseActivity.startWithType(host, 8);
        MineBaseActivity account = started(host, MineBaseActivity.class);
        // a signature that the server takes (60 characters) but the editor's field cuts at 40
        String longSignature = "Fifty characters of signature, set somewhere else.";
        // The signature is written straight to the server with the session token, bypassing the
        // editor, and refreshUserInfo pulls it into the session.
        post(ApiUrls.updateUserUrl, "_token", UserSession.getInstance().getUserId(), "signature", longSignature);
        UserApi.refreshUserInfo();
        // getUserPhone carries the signature in these checks.
        waitFor(() -> longSignature.equals(UserSession.getInstance().getUserPhone()));

        edit(account, R.id.nickname_ly, R.id.nickname_input_et, "Neo");
        // getUserAvatar carries the nickname; the wait covers the update request sent after the
        // edit.
        waitFor(() -> "Neo".equals(UserSession.getInstance().getUserAvatar()));
        edit(account, R.id.signature_ly, R.id.signature_input_et, "hello there");
        waitFor(() -> "hello there".equals(UserSession.getInstance().getUserPhone()));

        String token = UserSession.getInstance().getUserId();
        // Reading the user back by token proves both values were stored on the server, not only in
        // the session.
        assertEquals("Neo", post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).getAsJsonObject("data").get("nickName").getAsString());
        assertEquals("hello there", post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).getAsJsonObject("data").get("signature").getAsString());
    }
}
