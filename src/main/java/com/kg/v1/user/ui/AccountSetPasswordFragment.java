/*
 * Runs a screen where the user enters a four-character verification code and a new password; it
 * asks the server to send the code to a phone number, then resets the password through UserApi.
 * Network callbacks do not update views themselves. They post numbered messages to handler, and
 * onMessage does the UI work, including a once-per-second countdown on the send button. Two text
 * watchers keep the valid and error flags in step with the inputs and enable the commit button
 * once both inputs are valid. The phone comes from the fragment arguments, or from the session
 * user name if none was passed.
 */
package com.kg.v1.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kg.v1.base.BaseFragment;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.util.KeyboardUtils;
import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.InputValidator;
import com.kg.v1.view.ErrorTipEdittext;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

import org.json.JSONObject;

public class AccountSetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private View rootView;
    private UserMainActivity activity;
    private ImageView backIcon;
    private ImageView closeIcon;
    private boolean actionViewVisible = true;
    private RelativeLayout verifyLayout;
    private ErrorTipEdittext verifyInput;
    private ErrorTipEdittext passwordInput;
    private TextView commitButton;
    /**
     * verifyCodeValid and passwordValid gate the commit button and the click handler. verifyError
     * and passwordError record whether an error tip is showing, so setError and hideError are
     * called only when that state changes.
     */
    private boolean verifyCodeValid;
    private boolean passwordValid;
    private boolean verifyError;
    private boolean passwordError;
    private TextView sendVerifyButton;
    private TextView tipText;
    /**
     * Holds the server's own message from a U0022 reply. Case 2 shows it instead of the generic
     * failure toast when it is non-empty.
     */
    private String serverErrorMessage;
    private ProgressDialog progressDialog;
    private String phone;
    /**
     * lastSendTime starts at 0, so the first resendVerifyCode call always passes the 60-second
     * check. countdown is the number of seconds shown on the send button.
     */
    private long lastSendTime = 0;
    private int countdown = 0;

    private ErrorTipEdittext.TextChangeListener passwordWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String text) {
            // For a length of 6 to 20, an error from an overlong entry is cleared. A length below
            // 6 shows no error but still counts as invalid below.
            if (text.length() >= 6 && text.length() <= 20) {
                if (passwordError) {
                    passwordError = false;
                    passwordInput.hideError();
                }
            }

            if (text.length() > 20) {
                passwordError = true;
                passwordInput.setError(getString(R.string.kg_user_phone_find_password_length_tip));
            }

            // The button is touched only while the code is valid. Without a valid code,
            // verifyWatcher has already disabled it, so it stays disabled here.
            if (text.length() >= 6 && text.length() <= 20) {
                passwordValid = true;
                if (verifyCodeValid) {
                    commitButton.setEnabled(true);
                }
            } else {
                passwordValid = false;
                if (verifyCodeValid) {
                    commitButton.setEnabled(false);
                }
            }
        }
    };

    private ErrorTipEdittext.TextChangeListener verifyWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String text) {
            // Example: typing "12345" shows the error and deactivates the layout once. Deleting
            // back to "1234" hides the error, reactivates the layout and marks the code valid.
            if (text.length() > 4) {
                if (!verifyError) {
                    verifyError = true;
                    verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
                    verifyLayout.setActivated(false);
                }
            }

            if (text.length() <= 4) {
                if (verifyError) {
                    verifyError = false;
                    verifyInput.hideError();
                    verifyLayout.setActivated(true);
                }
            }

            // Only exactly four characters count. Any other length disables the button whatever
            // the password state.
            if (text.length() == 4) {
                verifyCodeValid = true;
                if (passwordValid) {
                    commitButton.setEnabled(true);
                }
            } else {
                verifyCodeValid = false;
                commitButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.d("AccountSetPasswordFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = (UserMainActivity) getActivity();
        // The inflated view is kept and reused, so when the view is created again the arguments
        // are not read again and initViews does not run again. This means no second code is sent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_v1_user_account_set_password_fragment, container, false);

            Bundle bundle = getArguments();
            if (null != bundle) {
                actionViewVisible = bundle.getBoolean("ACTION_VIEW_VISIBLE", true);
                phone = bundle.getString("INPUT_PHONE_NUM");
            }

            initViews();
        }
        return rootView;
    }

    /**
     * lastSendTime is stamped before the request, so a failed send still blocks resending for 60
     * seconds. serverErrorMessage is cleared first so a message from an earlier attempt is not
     * shown for this one.
     */
    private void sendVerifyCode(String phone) {
        lastSendTime = System.currentTimeMillis();
        serverErrorMessage = null;
        showProgressDialog(getString(R.string.kg_user_phone_captcha_send_tip));
        UserApi.sendResetCode(phone, "AccountSetPasswordFragment", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A reply that arrives after the fragment is detached is ignored.
                if (isAdded()) {
                    Logger2.log("AccountSetPasswordFragment", "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                    if (null != jsonObject) {
                        // Success needs all of these: code A0000, msg ok, and data.ret equal to 1.
                        // Any other reply, including a null object, falls through to message 2.
                        if ("A0000".equals(jsonObject.optString("code")) && "ok".equals(jsonObject.optString("msg"))) {
                            JSONObject returnObj = jsonObject.optJSONObject("data");
                            if (returnObj != null && returnObj.optInt("ret") == 1) {
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        }
                        if ("U0022".equals(jsonObject.optString("code"))) {
                            serverErrorMessage = jsonObject.optString("msg");
                        }
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) {
                    Logger2.log("AccountSetPasswordFragment", "sendPhoneVerifyCode onErrorResponse = " + volleyError.getMessage());
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Checks the inputs again with InputValidator and shows the same error tips as the watchers.
     * The request is sent only if both inputs pass.
     */
    private void resetPassword(String verify, String password) {
        if (!InputValidator.isValidVerifyCode(verify)) {
            verifyError = true;
            verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
            verifyLayout.setActivated(false);
        } else if (!InputValidator.isValidPassword(password)) {
            passwordError = true;
            passwordInput.setError(getString(R.string.kg_user_phone_find_password_length_tip));
        } else {
            showProgressDialog(getString(R.string.kg_user_phone_find_password_reset_tip));
            UserApi.resetPasswordByPhone(phone, verify, password, "AccountSetPasswordFragment", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (isAdded()) {
                        Logger2.log("AccountSetPasswordFragment", "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                        if (null != jsonObject) {
                            JSONObject returnObj = jsonObject.optJSONObject("data");
                            // Only data.ret equal to 1 counts as success (message 4). Any other
                            // reply or a network error goes to message 5.
                            if (returnObj != null && returnObj.optInt("ret") == 1) {
                                handler.sendEmptyMessage(4);
                                return;
                            }
                        }
                        handler.sendEmptyMessage(5);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (isAdded()) {
                        Logger2.log("AccountSetPasswordFragment", "sendPhoneVerifyCode onErrorResponse = " + volleyError.getMessage());
                        handler.sendEmptyMessage(5);
                    }
                }
            });
        }
    }


    /**
     * A new dialog is created only when none exists. A call made while one is already held returns
     * it and keeps its first message, ignoring the new one. An empty message falls back to the
     * loading string.
     */
    private ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.loading);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    private void initViews() {

        backIcon = (ImageView) rootView.findViewById(R.id.icon_action_back);
        closeIcon = (ImageView) rootView.findViewById(R.id.icon_action_close);
        tipText = (TextView) rootView.findViewById(R.id.phone_login_tip);
        verifyLayout = (RelativeLayout) rootView.findViewById(R.id.phone_verify_layout);
        verifyInput = (ErrorTipEdittext) rootView.findViewById(R.id.phone_verify_input_et);
        sendVerifyButton = (TextView) rootView.findViewById(R.id.phone_send_verify);
        passwordInput = (ErrorTipEdittext) rootView.findViewById(R.id.phone_password_input_et);
        commitButton = (TextView) rootView.findViewById(R.id.user_phone_commit_tx);

        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        sendVerifyButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        backIcon.setVisibility(actionViewVisible ? View.VISIBLE : View.GONE);

        verifyInput.setTextChangeListener(verifyWatcher);
        passwordInput.setTextChangeListener(passwordWatcher);
        // Without a phone argument, the session user name is used as the phone and a code is
        // requested at once. With a phone argument, no request is made here; only the 59-second
        // countdown is started.
        if (TextUtils.isEmpty(phone)) {
            phone = UserSession.getInstance().getUserName();
            sendVerifyCode(phone);
            tipText.setText(getString(R.string.kg_user_account_set_password));
        } else {
            countdown = 59;
            sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.poly_v2_text_color_sub));
            sendVerifyButton.setText("(" + countdown + "s)");
            handler.sendEmptyMessageDelayed(3, 1000);
            tipText.setText(getString(R.string.kg_user_phone_find_password_tip));
        }
        verifyLayout.setActivated(true);
    }

    private void resendVerifyCode() {
        Logger2.log("AccountSetPasswordFragment", "phone : " + phone);
        // Resending is allowed only once 60,000 ms have passed since the last sendVerifyCode call.
        // Clicks during the countdown are not blocked by the button itself, only by this check.
        if (System.currentTimeMillis() - lastSendTime < 60 * 1000) {
            ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_multiple_tip);
        } else {
            sendVerifyCode(phone);
        }
    }

    private void dismissProgressDialog() {
        // The field is cleared even when the dialog is already gone, for example after back.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    // 1: code sent, 2: sending failed, 3: countdown tick, 4: password set, 5: setting failed
    @Override
    protected void onMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case 1: {
                    // Pending ticks are removed before a new one is scheduled, so two countdowns
                    // never run at once.
                    countdown = 59;
                    sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.poly_v2_text_color_sub));
                    sendVerifyButton.setText("(" + countdown + "s)");
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000);
                    dismissProgressDialog();
                    break;
                }
                case 2: {
                    // A failed send also starts the countdown. The toast then depends on
                    // connectivity: with no network it shows the network error, otherwise the
                    // server message or the generic failure text.
                    countdown = 59;
                    sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.poly_v2_text_color_sub));
                    sendVerifyButton.setText("(" + countdown + "s)");
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000);
                    dismissProgressDialog();
                    if (NetWorkTypeUtils.isNetworkAvailable(getContext())) {
                        if (TextUtils.isEmpty(serverErrorMessage)) {
                            ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_fail_tip);
                        } else {
                            ToastManager.getInstance().show(serverErrorMessage);
                        }
                    } else {
                        ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                    }
                    break;
                }
                case 3:
                    // Trace: starting from 59 ("(59s)"), each tick lowers the count and
                    // reschedules, down to "(0s)". The next tick finds 0 and restores the black
                    // label, about 60 seconds after the start.
                    if (countdown > 0) {
                        countdown--;
                        sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.poly_v2_text_color_sub));
                        sendVerifyButton.setText("(" + countdown + "s)");
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        sendVerifyButton.setText(getString(R.string.kg_user_account_find_password));
                    }
                    break;
                case 4:
                    dismissProgressDialog();
                    KeyboardUtils.hideSoftInput(passwordInput);
                    ToastManager.getInstance().show(R.string.kg_user_phone_set_password_success_tip);
                    // On success the whole activity is closed, not just this fragment, and the
                    // account screen that asked for a password change is told it was done.
                    activity.setResult(android.app.Activity.RESULT_OK);
                    activity.finish();
                    break;
                case 5:
                    // Any failure to reset, including a network error, is shown as a wrong
                    // verification code. The tip is set only if it is not already showing.
                    if (!verifyError) {
                        verifyError = true;
                        verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
                        verifyLayout.setActivated(false);
                    }
                    dismissProgressDialog();
                    break;
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both fields are told to hide the soft keyboard because either one may hold focus.
            // Back is then handed to the activity.
            case R.id.icon_action_back:
                KeyboardUtils.hideSoftInput(passwordInput);
                KeyboardUtils.hideSoftInput(verifyInput);
                activity.onBackPressed();
                break;
            // Close ends the whole activity rather than only this screen. It dismisses the dialog
            // first.
            case R.id.icon_action_close:
                KeyboardUtils.hideSoftInput(passwordInput);
                KeyboardUtils.hideSoftInput(verifyInput);
                dismissProgressDialog();
                getActivity().finish();
                break;
            case R.id.phone_send_verify:
                resendVerifyCode();
                break;
            case R.id.user_phone_commit_tx:
                // The flags set by the watchers decide whether the click does anything.
                // resetPassword still checks the text again before sending.
                if (verifyCodeValid && passwordValid) {
                    resetPassword(verifyInput.getText(), passwordInput.getText());
                }
                break;
        }
    }
}
