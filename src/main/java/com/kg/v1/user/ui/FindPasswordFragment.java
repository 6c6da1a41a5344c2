/*
 * First step of password recovery: the user enters a phone number, which is validated and sent to
 * the server to request a reset code. The text watcher enables Next only at exactly 11 characters
 * and shows an error tip past that length. Next calls submitPhone, which validates the number and
 * calls sendVerifyCode. The Volley callbacks post message 1 on success or 2 on failure, and
 * onMessage then either opens AccountSetPasswordFragment with the number or shows a toast. A
 * progress dialog covers the request and is dismissed in both outcomes.
 */
package com.kg.v1.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kg.v1.base.BaseFragment;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.util.KeyboardUtils;
import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.InputValidator;
import com.kg.v1.view.ErrorTipEdittext;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

import org.json.JSONObject;

/**
 * 找回密码输入手机号页面
 */
public class FindPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cast from getActivity() in onCreateView. It is used to build the progress dialog, to go
     * back, and to switch to the next fragment.
     */
    private UserMainActivity userActivity;
    private Context context;
    private View rootView;
    private ImageView backButton;
    private ImageView closeButton;
    private ErrorTipEdittext phoneInputText;
    private TextView nextButton;
    private boolean actionViewVisible = true; //标题栏返回按钮是否可见
    /**
     * Starts from the INPUT_PHONE_NUM argument for the prefill, then is overwritten with the field
     * text on submit and again on success.
     */
    private String phoneNumber;
    /**
     * Tracks whether the error tip is on screen, so setError and hideError run only when that
     * state changes, not on every keystroke.
     */
    private boolean phoneErrorShown;
    private ProgressDialog progressDialog;
    /**
     * Server msg taken from a response that was not a success; it is used as the failure toast
     * when non-empty.
     */
    private String errorMessage;

    public FindPasswordFragment() {
    }

    private ErrorTipEdittext.TextChangeListener phoneTextWatcher = new ErrorTipEdittext.TextChangeListener() {

        @Override
        public void onTextChanged2(String text) {
            // Example: typing a 12th digit shows the tip and disables Next; deleting back to 11
            // hides the tip and enables Next; 10 or fewer leaves Next disabled with no tip.
            if(text.length() > 11 && !phoneErrorShown) {
                phoneErrorShown = true;
                phoneInputText.setError(getString(R.string.kg_user_phone_error_tip));
            }

            if(text.length() <= 11 && phoneErrorShown) {
                phoneErrorShown = false;
                phoneInputText.hideError();
            }

            if(text.length() == 11) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

    private void sendVerifyCode(String phoneNumber) {
        showProgressDialog("");
        UserApi.sendResetCode(phoneNumber, "AccountFindPasswordFragment", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response can arrive after the fragment is detached, when getString and the
                // views are no longer usable, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                Logger2.log("AccountFindPasswordFragment", "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                if (jsonObject != null) {
                    // Success needs all three: code A0000, msg ok, and data.ret equal to 1.
                    // Anything else, including a null body, falls through to message 2.
                    if ("A0000".equals(jsonObject.optString("code"))
                            && "ok".equals(jsonObject.optString("msg"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null && data.optInt("ret") == 1) {
                            // send success
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    errorMessage = jsonObject.optString("msg");
                }
                // send fail
                handler.sendEmptyMessage(2);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                Logger2.log("AccountFindPasswordFragment", "sendPhoneVerifyCode onErrorResponse = " + volleyError.getMessage());
                handler.sendEmptyMessage(2); // send fail
            }
        });
    }

    /**
     * Builds and shows a dialog only when none is held, so repeated calls during a request reuse
     * the same one. An empty msg falls back to the loading string.
     */
    private ProgressDialog showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(userActivity);
            progressDialog.setIndeterminate(true);
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.loading);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
        return progressDialog;
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.icon_action_back);
        closeButton = (ImageView) rootView.findViewById(R.id.icon_action_close);
        phoneInputText = (ErrorTipEdittext) rootView.findViewById(R.id.account_num_input_et);
        nextButton = (TextView) rootView.findViewById(R.id.user_phone_next_tx);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        backButton.setVisibility(actionViewVisible ? View.VISIBLE : View.GONE);
        phoneInputText.setTextChangeListener(phoneTextWatcher);
        phoneInputText.setText(phoneNumber);
    }

    private void submitPhone() {
        phoneNumber = phoneInputText.getText();
        Logger2.log("AccountFindPasswordFragment", "phone : " + phoneNumber);
        // Invalid numbers never reach the server; only the error tip is shown, and only once.
        if (InputValidator.isValidPhone(phoneNumber)) {
            sendVerifyCode(phoneNumber);
        } else {
            if (!phoneErrorShown) {
                phoneErrorShown = true;
                phoneInputText.setError(getString(R.string.kg_user_phone_error_tip));
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared, also after back has cancelled it, so the next showProgressDialog builds a new
        // dialog.
        progressDialog = null;
    }

    @Override
    protected void onMessage(Message msg) {
        // Messages handled after detachment are ignored.
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            case 1:
                dismissProgressDialog();
                // Read again from the field, then passed to the set-password step under the same
                // INPUT_PHONE_NUM key this fragment reads its own prefill from.
                phoneNumber = phoneInputText.getText();
                Bundle args = new Bundle();
                args.putString("INPUT_PHONE_NUM", phoneNumber);
                userActivity.setContentFragment(AccountSetPasswordFragment.class, "account_set_password_fragment", args);
                break;
            case 2:
                dismissProgressDialog();
                // A lost connection takes priority over any server message.
                if (!NetWorkTypeUtils.isNetworkAvailable(getContext())) {
                    ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                } else {
                    if(TextUtils.isEmpty(errorMessage)) {
                        ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_fail_tip);
                    } else {
                        ToastManager.getInstance().show(errorMessage);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_action_back:
                // Both exits hide the keyboard first. Back goes through the activity's back
                // handling, while close finishes the whole activity.
                KeyboardUtils.hideKeyboard(phoneInputText);
                userActivity.onBackPressed();
                break;
            case R.id.icon_action_close:
                KeyboardUtils.hideKeyboard(phoneInputText);
                getActivity().finish();
                break;
            case R.id.user_phone_next_tx:
                submitPhone();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        userActivity = (UserMainActivity) getActivity();
        // The view is inflated, the arguments read and the views wired only on the first call.
        // Later calls return the cached view with its state, while context and userActivity are
        // refreshed each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_v1_user_account_find_password_fragment, container, false);
            Bundle args = getArguments();
            if (args != null) {
                // The back button is shown unless the caller passes false here.
                actionViewVisible = args.getBoolean("ACTION_VIEW_VISIBLE", true);
                phoneNumber = args.getString("INPUT_PHONE_NUM");
            }
            initViews();
        }
        return rootView;
    }
}
