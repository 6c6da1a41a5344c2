/*
 * Runs a dialog-style screen where the user enters an 11-character phone number and a 4-character
 * SMS code, asks the server to send the code, and then binds the phone to the account. Two text
 * watchers keep phoneReady and codeReady in step with the input lengths and enable the submit
 * button only when both hold. Request callbacks never change views themselves; they post numbered
 * messages to the handler, and handleUiMessage applies them: 1 and 2 end a send attempt, 3 is a
 * once-per-second countdown tick, 4 is a successful bind and 5 a failed one. On success the bound
 * number is handed back to the caller as the activity result.
 */
package com.kg.v1.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.util.KeyboardUtils;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.InputValidator;
import com.kg.v1.view.ErrorTipEdittext;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 电话绑定页面
 *
 */
public class UserBindPhoneDialogActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Created in onCreate around a weak reference; both request callbacks and the resend countdown
     * post to it.
     */
    protected Handler handler;
    private ImageView closeButton;
    private ErrorTipEdittext phoneInput;
    private TextView sendVerifyButton;
    private TextView loginButton;
    /**
     * Non-null only while a dialog is open; showProgressDialog reuses it and dismissProgressDialog
     * clears it.
     */
    private ProgressDialog progressDialog;

    private ErrorTipEdittext verifyInput;
    private View verifyLayout;
    private String phoneNumber;
    /**
     * Seconds left on the resend label; set to 59 when a send attempt ends and counted down by
     * message 3.
     */
    private int countdownSeconds = 0;

    /**
     * The two ErrorShown flags record whether a tip is showing, so the watchers set or hide each
     * tip once per change of state rather than on every keystroke.
     */
    private boolean phoneErrorShown;
    /**
     * onClick reads these; bindPhone runs only when both are true.
     */
    private boolean phoneReady, codeReady;
    private boolean codeErrorShown;
    /**
     * Fallback dialog text for showProgressDialog when it gets an empty message; filled in
     * onCreate.
     */
    private String loadingText;

    /**
     * Specific failure tip from the last send attempt; reset at each send and preferred by message
     * 2 over the generic tip.
     */
    private String captchaTip;
    private TextView titleView;


    /**
     * Binds views and listeners; the verify layout starts activated and is deactivated only while
     * the code error is showing.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.phone_bind_title);

        closeButton = (ImageView)findViewById(R.id.icon_action_close);
        phoneInput = (ErrorTipEdittext)findViewById(R.id.phone_num_input_et);
        verifyLayout = findViewById(R.id.phone_verify_layout);
        verifyInput = (ErrorTipEdittext)findViewById(R.id.phone_verify_input_et);
        sendVerifyButton = (TextView)findViewById(R.id.phone_send_verify);
        loginButton = (TextView)findViewById(R.id.user_phone_login_tx);

        closeButton.setOnClickListener(this);
        sendVerifyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneInput.setTextChangeListener(phoneWatcher);
        phoneInput.focusInput();

        verifyInput.setTextChangeListener(codeWatcher);
        verifyLayout.setActivated(true);
    }

    private ErrorTipEdittext.TextChangeListener phoneWatcher =
            new ErrorTipEdittext.TextChangeListener() {

        @Override
        public void onTextChanged2(String textNow) {

            // More than 11 characters shows the phone error once; returning to 11 or fewer hides
            // it again.
            if (textNow.length() > 11) {

                if (!phoneErrorShown) {
                    phoneErrorShown = true;
                    phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
                }

            } if (textNow.length() <= 11 && phoneErrorShown) {

                phoneErrorShown = false;
                phoneInput.hideError();

            }

            // Exactly 11 characters marks the phone ready. Example: with a 4-character code
            // already accepted, typing the 11th digit enables login and deleting one digit
            // disables it again.
            if (textNow.length() == 11) {
                phoneReady = true;

                if (codeReady) {
                    loginButton.setEnabled(true);
                }
            } else {
                phoneReady = false;

                if (codeReady) {
                    loginButton.setEnabled(false);
                }
            }

        }
    };

    private ErrorTipEdittext.TextChangeListener codeWatcher =
            new ErrorTipEdittext.TextChangeListener() {

        @Override
        public void onTextChanged2(String textNow) {
            // More than 4 characters shows the code error once and deactivates the layout;
            // dropping back to 4 or fewer reverses both.
            if (textNow.length() > 4) {

                if (!codeErrorShown) {
                    codeErrorShown = true;
                    verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));

                    verifyLayout.setActivated(false);

                }

            } if (textNow.length() <= 4 && codeErrorShown) {

                codeErrorShown = false;
                verifyInput.hideError();

                verifyLayout.setActivated(true);

            }

            // codeReady is set only if the phone is already ready when the code reaches 4
            // characters; any other length clears it and disables login whatever the phone state.
            if (textNow.length() == 4) {
                if (phoneReady) {
                    codeReady = true;
                    loginButton.setEnabled(true);
                }
            } else {
                codeReady = false;
                loginButton.setEnabled(false);
            }


        }
    };

    /**
     * Time of the last send attempt in milliseconds; starting at 0 lets the first request through,
     * since the elapsed time is then far above 60 s.
     */
    private long lastSendTime = 0;

    /**
     * Success needs code "A0000", msg "ok" and data.ret equal to 1, which posts message 1; every
     * other outcome, including a null body or a network error, posts message 2.
     */
    private void sendVerifyCode(final String phone) {

        // Stamped before the request, so a failed send also blocks another one for 60 s.
        lastSendTime = System.currentTimeMillis();
        captchaTip = null;

        showProgressDialog(getString(R.string.kg_user_phone_captcha_send_tip));

        UserApi.sendSmsCode(phone,
                "UserBindPhoneDialogActivity", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A response arriving after the screen started finishing is dropped
                        // without posting anything.
                        if (!isFinishing()) {
                            Logger2.debug("UserBindPhoneDialogActivity",
                                    "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                            if (jsonObject != null) {
                                if ("A0000".equals(jsonObject.optString("code"))
                                        && "ok".equals(jsonObject.optString("msg"))) {

                                    JSONObject object = jsonObject.optJSONObject("data");

                                    int retCode = object.optInt("ret");

                                    if(retCode == 1) {
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                } else if("U0022".equals(jsonObject.optString("code"))) {
                                    // Only this response code gets its own tip.
                                    captchaTip = getString(R.string
                                            .kg_user_phone_captcha_send_multiple_tip_3);
                                }
                            }
                            // Reached by any response that did not return early above.
                            handler.sendEmptyMessage(2);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isFinishing()) {
                            Logger2.debug("UserBindPhoneDialogActivity",
                                    "sendPhoneVerifyCode onErrorResponse = "
                                            + volleyError.getMessage());
                            handler.sendEmptyMessage(2);
                        }
                    }
                });

    }

    /**
     * Checks both inputs again with InputValidator; on an invalid one it shows the matching error
     * and returns without a request.
     */
    private void bindPhone(final String phone, String code) {

        if (!InputValidator.isValidPhone(phone)) {
            phoneErrorShown = true;
            phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
            return;
        }

        if (!InputValidator.isValidVerifyCode(code)) {
            codeErrorShown = true;
            verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));

            verifyLayout.setActivated(false);
            return;
        }

        // An empty message makes the dialog show loadingText.
        showProgressDialog("");
        UserApi.bindPhone(phone, code,
                "UserBindPhoneDialogActivity", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (!isFinishing()) {

                            Logger2.debug("UserBindPhoneDialogActivity",
                                    "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                            if (jsonObject != null) {
                                try {
                                    // Any code other than "A0000" posts message 5 carrying the
                                    // server's msg text, which case 5 shows under the phone field.
                                    if (!"A0000".equals(jsonObject.optString("code"))) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 5;
                                        msg.obj =  jsonObject.optString("msg");
                                        handler.sendMessage(msg);
                                        return;
                                    }

                                    // Missing keys make getJSONObject or getString throw, and the
                                    // catch falls through to a plain message 5. getString also
                                    // turns a numeric ret of 1 into "1", so both forms count as
                                    // success.
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    String auth = object.getString("ret");

                                    if (TextUtils.equals("1", auth)) {
                                        // The phone number travels in the message so case 4 can
                                        // return it as the result.
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        msg.obj = phone;
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                } catch (Exception e) {
                                    // a malformed response is reported as a failure below
                                }
                            }
                            // Without an obj, case 5 shows the code error instead of a server
                            // text.
                            handler.sendEmptyMessage(5);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isFinishing()) {
                            Logger2.debug("UserBindPhoneDialogActivity",
                                    "sendPhoneVerifyCode onErrorResponse = " +
                                            volleyError.getMessage());
                            handler.sendEmptyMessage(5);
                        }
                    }
                });

    }

    /**
     * Keeps at most one dialog: if one exists, the call returns it unchanged and ignores msg. An
     * empty or null msg falls back to loadingText.
     */
    private ProgressDialog showProgressDialog(String msg) {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            String message = "";
            if (TextUtils.isEmpty(msg)) {
                message = loadingText;
            } else {
                message = msg;
            }
            progressDialog.setMessage(message);

            progressDialog.show();
        }

        return progressDialog;
    }

    /**
     * Reads the phone field, then sends, or shows the resend tip if under 60 s has passed since
     * the last attempt, or shows the phone error once. Example: a second tap 30 s later gives
     * 30000 < 60000, so only the toast appears.
     */
    private void requestVerifyCode() {
        phoneNumber = phoneInput.getText();

        Logger2.debug("UserBindPhoneDialogActivity", "phone : " + phoneNumber);
        if (InputValidator.isValidPhone(phoneNumber)) {
            long time = System.currentTimeMillis() - lastSendTime;
            if (time < 60 * 1000) {
                ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_multiple_tip);
            } else {
                sendVerifyCode(phoneNumber);
            }
        } else if (!phoneErrorShown) {
            phoneErrorShown = true;
            phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
        }
    }

    /**
     * The reference is cleared only when a showing dialog is dismissed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void handleUiMessage(Message msg) {
        // A finishing activity ignores every message, which also stops the countdown, since only
        // case 3 reposts it.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            // Cases 1 and 2 both start the 59 s countdown and close the dialog.
            case 1:
                countdownSeconds = 59;
                sendVerifyButton.setTextColor(ContextCompat.getColor(this, R.color.poly_v2_text_color_sub));
                sendVerifyButton.setText("(" + countdownSeconds + "s)");
                handler.sendEmptyMessageDelayed(3, 1000);
                dismissProgressDialog();

                break;
            case 2:
                countdownSeconds = 59;
                sendVerifyButton.setTextColor(ContextCompat.getColor(this, R.color.poly_v2_text_color_sub));
                sendVerifyButton.setText("(" + countdownSeconds + "s)");
                handler.sendEmptyMessageDelayed(3, 1000);
                dismissProgressDialog();
                // Failure toast order: network error first, then the server-specific captchaTip,
                // else the generic send-failed tip.
                if(!NetWorkTypeUtils.isNetworkAvailable(this)) {
                    ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                }else if(!TextUtils.isEmpty(captchaTip)){
                    ToastManager.getInstance().show(captchaTip);
                }else{
                    ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_fail_tip);
                }
                break;
            // Each tick decrements and reposts after 1000 ms; at 0 it restores black text and the
            // send label, ending the chain. From 59 this takes 59 ticks, about a minute, in step
            // with the 60 s cooldown in requestVerifyCode.
            case 3:
                if (countdownSeconds > 0) {
                    --countdownSeconds;
                    sendVerifyButton.setTextColor(ContextCompat.getColor(this, R.color.poly_v2_text_color_sub));
                    sendVerifyButton.setText("(" + countdownSeconds + "s)");
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    sendVerifyButton.setTextColor(
                            ContextCompat.getColor(this, R.color.black));
                    sendVerifyButton.setText(getString(R.string.kg_user_phone_send_verify));
                }
                break;

            // Returns the phone with RESULT_OK under a key equal to this class's simple name, then
            // closes.
            case 4:
                dismissProgressDialog();
                if(msg.obj != null && msg.obj instanceof String) {
                    Intent data = new Intent();
                    data.putExtra(UserBindPhoneDialogActivity.class.getSimpleName(), (String)msg.obj);
                    setResult(RESULT_OK,data);
                }
                this.finish();
                break;

            // Failure order: with no network only the network toast appears; a server text goes on
            // the phone field; otherwise the code error is shown once and the layout deactivated.
            case 5:
                dismissProgressDialog();
                if(!NetWorkTypeUtils.isNetworkAvailable(this)) {
                    ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                    return;
                }

                if(msg.obj != null && msg.obj instanceof String) {
                    phoneInput.setError((String)msg.obj);
                    return;
                }

                if (!codeErrorShown) {
                    codeErrorShown = true;
                    verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
                    verifyLayout.setActivated(false);
                }
        }
    }

    @Override
    public void onClick(View view) {

        // Close hides the keyboard for both fields and finishes; send clears input focus and moves
        // it to the button before requesting.
        int id = view.getId();

        if (id == R.id.icon_action_close) {
            KeyboardUtils.hideKeyboard(phoneInput);
            KeyboardUtils.hideKeyboard(verifyInput);
            finish();
        } else if (id == R.id.phone_send_verify) {
            phoneInput.clearInputFocus();
            verifyInput.clearInputFocus();

            sendVerifyButton.requestFocus();
            requestVerifyCode();

        } else if (id == R.id.user_phone_login_tx) {

            // Login acts only when both flags hold and rereads the phone text rather than trusting
            // phoneNumber from an earlier send.
            if (codeReady && phoneReady) {

                phoneInput.clearInputFocus();
                verifyInput.clearInputFocus();

                phoneNumber = phoneInput.getText();

                bindPhone(phoneNumber, verifyInput.getText());

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_v1_user_phone_bind_ui);
        initViews();

        // Created after initViews; the watchers do not use it, and no request can start before
        // onCreate returns.
        handler = new ActivityHandler(this);

        loadingText = getResources().getString(R.string.loading);
        // The title reads as bind when the session user name is empty and as change otherwise.
        titleView.setText(TextUtils.isEmpty(UserSession.getInstance()
                .getUserName())?R.string.kg_bind_phone:R.string.kg_change_phone);
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages such as the countdown
     * do not keep a closed activity reachable; once it is collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<UserBindPhoneDialogActivity> activityRef;

        ActivityHandler(UserBindPhoneDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UserBindPhoneDialogActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleUiMessage(msg);
            }
        }
    }
}
