/*
 * Account management screen that shows the signed-in user's portrait, nickname, signature, phone
 * and password state from UserSession, and lets the user change each one or log out. Clicks open
 * child screens or activities with request codes, and onActivityResult sends each returned result
 * to a UserApi call. Network callbacks post one of the MSG_ codes to mWorkerHandler, and
 * handleMessageImpl applies it to the views, mostly guarded by isAdded(). The portrait flow runs
 * from popup menu to editorAction, camera or gallery, crop, then upload, with photoUri carrying
 * the image location across those steps.
 */
package com.kg.v1.user.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.ui.DialogHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.crop.BitmapSaver;
import com.kg.v1.crop.CropImageActivity;
import com.kg.v1.eventbus.UserAccountChangedEvent;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.mine.MineBaseSimpleFragment;
import com.kg.v1.user.UserBindPhoneDialogActivity;
import com.kg.v1.user.UserChangePasswordDialogActivity;
import com.kg.v1.user.UserLogoutHelper;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.ModifyPopupMenu;
import com.kg.v1.user.utils.UserInfoParser;
import com.kg.v1.user.utils.UserSessionHelper;
import com.kg.v1.view.LoadingDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.log.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐户管理
 */
public class AccountMgrFragment extends MineBaseSimpleFragment implements View.OnClickListener,
        ModifyPopupMenu.ModifyPopupMenuListener {
    private static final String TAG = "AccountMgrFragment";
    /**
     * Message codes posted to mWorkerHandler by network callbacks and dispatched in
     * handleMessageImpl; each value must stay distinct because that switch matches on msg.what.
     */
    private static final int MSG_LOGOUT_SUCCESS = 1;
    private static final int MSG_LOGOUT_FAIL = 2;
    private static final int MSG_LOGOUT_SET_PASSWORD = 3;
    private static final int MSG_SET_NICKNAME_SUCCESS = 4;
    private static final int MSG_SET_NICKNAME_FAILED = 5;
    private static final int MSG_SET_SIGNATURE_SUCCESS = 6;
    private static final int MSG_SET_SIGNATURE_FAILED = 7;
    private static final int MSG_SET_PORTRAIT_SUCCEED = 8;
    private static final int MSG_SET_PORTRAIT_FAILED = 9;

    /**
     * Request codes for child activities; 0x25 to 0x28 are 37 to 40, so they never collide with
     * CAMERA, GALLERY and CROP_PIC (0, 1, 2), which share the same onActivityResult switch.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 0x25;
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 0x26;
    private static final int REQUEST_CODE_SET_NICKNAME = 0x27;
    private static final int REQUEST_CODE_SET_SIGNATURE = 0x28;
    /**
     * Request codes for the avatar steps; the camera and gallery results both lead to a crop
     * launched with CROP_PIC, and that crop's result triggers the upload.
     */
    public static final int CAMERA = 0;
    public static final int GALLERY = 1;
    public static final int CROP_PIC = 2;

    private RelativeLayout mPortraitLy;
    private ImageView mPortraitImg;
    private RelativeLayout mNicknameLy;
    private TextView mNicknameTxt;
    private RelativeLayout mSignatureLy;
    private TextView mSignatureTxt;
    private RelativeLayout mPhoneLy;
    private TextView mPhoneTxt;
    private TextView mPhoneState;
    private TextView mModifyPwdtxt;
    private TextView mLogoutTxt;
    private View mChangePwdLine;
    private ProgressDialog dialog;

    /**
     * Spinner views shown over the portrait, nickname and signature rows while a request is
     * pending; showProgressView puts a LoadingDrawable in each and hideProgressView stops it.
     */
    private ImageView mPortraitProgressbar;
    private ImageView mNicknameProgressbar;
    private ImageView mSignatureProgressbar;

    /**
     * Set by takePhoto and pickPhoto, replaced by the GALLERY result, then read by the crop
     * launch, the upload runnable and MSG_SET_PORTRAIT_SUCCEED, so it must name the crop output by
     * the time CROP_PIC returns.
     */
    private Uri photoUri;//拍摄的照片保存文件的Url
    /**
     * Bitmap decoded from photoUri after a successful upload; onDestroyView recycles it and clears
     * the field.
     */
    private Bitmap photoBitmap;//用来显示的图像

    /**
     * Created lazily by showModifyPopupMenu and reused; takePhoto and pickPhoto dismiss it before
     * leaving the screen.
     */
    private com.kg.v1.user.utils.ModifyPopupMenu modifyPopupMenu;
    /**
     * Host activity captured in onCreate; the cast requires this fragment to live in a
     * MineBaseActivity, and cropImageUri uses it as the Intent's context.
     */
    private MineBaseActivity ff_activity;
    /**
     * Consulted by logout, which signs out of it when the session's login source is 3.
     */
    private Tencent mTencent;//登陆

    @Override
    protected int getContentLayoutResID() {
        return R.layout.kg_account_ui_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_account_mgr;
    }

    @Override
    protected boolean needTitleNav() {
        return true;
    }

    /**
     * 退出登录时关闭页面
     */
    @Subscribe
    public void onUserLoginEvent(UserLoginEvent event) {
        if (Logger2.isDebug()) {
            Logger2.info("AcoountMgrFragment", "event = " + event);
        }
        // Only USER_LOGOUT closes the screen; other login events are just logged in debug builds.
        if (event == UserLoginEvent.USER_LOGOUT) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onUserLoginEvent receive logout events; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        this.ff_activity = (MineBaseActivity) getActivity();
        // Creates the Tencent client that logout() uses for login source 3.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ff_activity);
    }

    @Override
    protected void initView(View view) {
        mPortraitLy = (RelativeLayout) view.findViewById(R.id.portrait_ly);
        mPortraitImg = (ImageView) view.findViewById(R.id.portrait_img);
        mNicknameLy = (RelativeLayout) view.findViewById(R.id.nickname_ly);
        mNicknameTxt = (TextView) view.findViewById(R.id.nickname_right_txt);
        mSignatureLy = (RelativeLayout) view.findViewById(R.id.signature_ly);
        mSignatureTxt = (TextView) view.findViewById(R.id.signature_right_txt);
        mPhoneLy = (RelativeLayout) view.findViewById(R.id.phone_ly);
        mPhoneTxt = (TextView) view.findViewById(R.id.phone_txt);
        mPhoneState = (TextView) view.findViewById(R.id.phone_state);
        mModifyPwdtxt = (TextView) view.findViewById(R.id.modify_pwd_tx);
        mChangePwdLine = view.findViewById(R.id.modify_pwd_line);
        mLogoutTxt = (TextView) view.findViewById(R.id.logout_txt);

        mPortraitProgressbar = (ImageView)view.findViewById(R.id.portrait_loading_progressbar);
        mNicknameProgressbar =  (ImageView)view.findViewById(R.id.nickname_loading_progressbar);
        mSignatureProgressbar = (ImageView)view.findViewById(R.id.signature_loading_progressbar);

        // Every tappable row routes to onClick below; updateView then fills the rows from the
        // current session, so the views must be bound first.
        mPortraitLy.setOnClickListener(this);
        mNicknameLy.setOnClickListener(this);
        mSignatureLy.setOnClickListener(this);
        mPhoneLy.setOnClickListener(this);
        mModifyPwdtxt.setOnClickListener(this);
        mLogoutTxt.setOnClickListener(this);
        updateView();
    }

    /**
     * 刷新UI
     */
    private void updateView() {
        // Fills the rows from the UserSession singleton; if getInstance returns null nothing is
        // changed.
        UserSession userSession = UserSession.getInstance();
        if (userSession != null) {
            // The portrait is loaded from the URL in getUserSign with the avatar display options,
            // and the nickname row shows getUserAvatar passed through NumberFormatUtil.format.
            ImageLoader.getInstance().displayImage(userSession.getUserSign(), mPortraitImg, ImageOptions.getAvatarOptions());
            mNicknameTxt.setText(NumberFormatUtil.format(userSession.getUserAvatar()));

            // An empty getUserPhone value falls back to the signature hint text; the signature
            // message handlers repeat the same rule.
            if (!TextUtils.isEmpty(userSession.getUserPhone())) {
                mSignatureTxt.setText(NumberFormatUtil.format(userSession.getUserPhone()));
            } else {
                mSignatureTxt.setText(R.string.kg_user_signature_hint);
            }
            // An empty user name means no phone is bound: the row invites binding, and the
            // password row and its divider are hidden, matching the check in onClick that needs a
            // bound phone before editing the password.
            if (TextUtils.isEmpty(userSession.getUserName())) {
                mPhoneTxt.setText(R.string.kg_phoneNumber);
                mPhoneState.setText(R.string.kg_modify_bind_phone_number);
                mModifyPwdtxt.setVisibility(View.GONE);
                mChangePwdLine.setVisibility(View.GONE);
            } else {

                mPhoneTxt.setText(NumberFormatUtil.formatPhoneNumber(userSession.getUserName()));
                mPhoneState.setText(R.string.kg_modify_change_phone_number);
                // Pay type 1 marks that a password exists, so the label offers to modify it; any
                // other value offers to set one. The REQUEST_CODE_CHANGE_PASSWORD result sets it
                // to 1.
                if (userSession.getPayType() == 1) {
                    mModifyPwdtxt.setText(R.string.kg_modify_pwd);
                } else {
                    mModifyPwdtxt.setText(R.string.kg_user_have_no_password);
                }
            }
        }
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait_ly: {
                showModifyPopupMenu();
            }
            break;
            case R.id.nickname_ly: {
                // Opens the nickname editor inside MineBaseActivity with 15 as given; its result
                // returns under REQUEST_CODE_SET_NICKNAME, where onActivityResult reads the new
                // text from an extra.
                MineBaseActivity.startFromFragment(this, 15,
                        REQUEST_CODE_SET_NICKNAME);
            }
            break;
            case R.id.signature_ly: {
                // Opens the signature editor inside MineBaseActivity with 14 as given; the result
                // returns under REQUEST_CODE_SET_SIGNATURE.
                MineBaseActivity.startFromFragment(this, 14,
                        REQUEST_CODE_SET_SIGNATURE);
            }
            break;
            case R.id.phone_ly: {
                // The bind-phone activity returns the new number as an extra keyed by its simple
                // class name.
                startActivityForResult(new Intent(getContext(), UserBindPhoneDialogActivity.class), REQUEST_CODE_BIND_PHONE);
            }
            break;
            case R.id.modify_pwd_tx: {
                // The password dialog shows the bound phone number in its tip, so with no user
                // name the tap does nothing. Confirming opens the change-password activity; cancel
                // has no listener.
                if (!TextUtils.isEmpty(UserSession.getInstance().getUserName())) {
                    DialogHelper.showDialog(getActivity(), getString(R.string.kg_user_editor_password_tip, NumberFormatUtil.formatPhoneNumber(UserSession.getInstance().getUserName())),
                            getString(R.string.common_dialog_confirm),
                            getString(R.string.common_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(getContext(), UserChangePasswordDialogActivity.class), REQUEST_CODE_CHANGE_PASSWORD);
                                }
                            }, null);
                }
            }
            break;
            case R.id.logout_txt: {
                logout();
            }
            break;
        }
    }

    private void logout() {
        // Signs out of the third-party login first, chosen by login source: 4 uses
        // UserLogoutHelper, 3 uses the Tencent client if one was created.
        if (UserSession.getInstance().getLoginSource() == 4) {
            UserLogoutHelper.logout(AppContext.getContext());
        }
        if (UserSession.getInstance().getLoginSource() == 3 && mTencent != null) {
            mTencent.logout(AppContext.getContext());
        }
        // Ret 1 in the reply sends MSG_LOGOUT_SUCCESS, any other ret or a Volley error sends
        // MSG_LOGOUT_FAIL, and handleMessageImpl ends the local session the same way for both.
        UserApi.getUserInfo("AcoountMgrFragment", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Replies arriving after the fragment is detached are dropped, so no message is
                // sent.
                if (AccountMgrFragment.this.isAdded()) {
                    Logger2.debug(TAG, "onResponse object = " + jsonObject);
                    if (jsonObject != null) {
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("code");
                        if (ret == 1) { // 登出成功
                            mWorkerHandler.sendEmptyMessage(MSG_LOGOUT_SUCCESS);
                        } else {
                            mWorkerHandler.sendEmptyMessage(MSG_LOGOUT_FAIL);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mWorkerHandler.sendEmptyMessage(MSG_LOGOUT_FAIL);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and start are reported to both analytics helpers under the same name, so each
        // onResume is paired with the following onPause.
        AnalyticsHelper.onPageEnd("accountManager");
        AnalyticsStub.onPageEnd("accountManager");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("accountManager");
        AnalyticsStub.onPageStart("accountManager");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreate; the bitmap shown in mPortraitImg is recycled
        // and the field cleared once the views are destroyed.
        EventBus.getDefault().unregister(this);
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    @Override
    protected void handleMessageImpl(Message msg) {
        switch (msg.what) {
            // Clears the local session, tells subscribers (this fragment included) about the
            // logout, then finishes the host activity; skipped when the fragment is no longer
            // added.
            case MSG_LOGOUT_SUCCESS:
                if (isAdded()) {
                    UserSession.getInstance().logout();
                    EventBus.getDefault().post(UserLoginEvent.USER_LOGOUT);
                    getActivity().finish();
                }
                break;
            // A failed server logout ends the local session exactly as a success does.
            case MSG_LOGOUT_FAIL: {
                if (isAdded()) {
                    UserSession.getInstance().logout();
                    EventBus.getDefault().post(UserLoginEvent.USER_LOGOUT);
                    getActivity().finish();
                }
            }
            break;
            // Two chained confirm dialogs: confirming the exit tip opens the set-password tip,
            // whose confirm starts the set-password flow through UserSessionHelper; both cancel
            // buttons do nothing.
            case MSG_LOGOUT_SET_PASSWORD: {
                if (isAdded()) {
                    DialogHelper.showDialog(getActivity(), getString(R.string.kg_user_phone_dialog_exit_tip), getString(R.string.kg_user_phone_dialog_exit_confirm), getString(R.string.common_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogHelper.showDialog(getActivity(), getString(R.string.kg_user_phone_dialog_password_tip),
                                            getString(R.string.common_dialog_confirm), getString(R.string.common_dialog_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    UserSessionHelper.getInstance().startSetPassword(getActivity());
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            }
            break;
            // The toast is shown even when detached, while view updates wait for isAdded. The row
            // is refilled from the session, which UserInfoParser updated before this message was
            // sent.
            case MSG_SET_NICKNAME_SUCCESS: {
                    ToastManager.getInstance().show(R.string.kg_user_update_nickname_succeed_tip);
                if (isAdded()) {
                    hideProgressView(mNicknameProgressbar);
                    mNicknameTxt.setText(NumberFormatUtil.format(UserSession.getInstance().getUserAvatar()));
                }
            }
            break;
            case MSG_SET_NICKNAME_FAILED: {
                // A String in msg.obj (the server msg or the Volley error text) replaces the
                // default failure tip, and null falls back to it. The row is refilled from the
                // session because updateUserInfoAction blanked it.
                if (msg.obj != null && msg.obj instanceof String) {
                    ToastManager.getInstance().show((String)msg.obj);
                } else {
                    ToastManager.getInstance().show(R.string.kg_user_update_nickname_failed_tip);
                }
                if (isAdded()) {
                    hideProgressView(mNicknameProgressbar);
                    mNicknameTxt.setText(NumberFormatUtil.format(UserSession.getInstance().getUserAvatar()));
                }
            }
            break;
            // Refills the signature row from the updated session, using the hint when the value is
            // empty.
            case MSG_SET_SIGNATURE_SUCCESS: {
                ToastManager.getInstance().show(R.string.kg_user_update_signature_succeed_tip);
                if (isAdded()) {
                    hideProgressView(mSignatureProgressbar);
                    if (!TextUtils.isEmpty(UserSession.getInstance().getUserPhone())) {
                        mSignatureTxt.setText(NumberFormatUtil.format(UserSession.getInstance().getUserPhone()));
                    } else {
                        mSignatureTxt.setText(R.string.kg_user_signature_hint);
                    }
                }
            }
            break;
            // Same toast rule as the nickname failure; the blanked signature row is restored from
            // the session.
            case MSG_SET_SIGNATURE_FAILED: {
                if (msg.obj != null && msg.obj instanceof String) {
                    ToastManager.getInstance().show((String)msg.obj);
                } else {
                    ToastManager.getInstance().show(R.string.kg_user_update_signature_failed_tip);
                }
                if (isAdded()) {
                    hideProgressView(mSignatureProgressbar);
                    if (!TextUtils.isEmpty(UserSession.getInstance().getUserPhone())) {
                        mSignatureTxt.setText(NumberFormatUtil.format(UserSession.getInstance().getUserPhone()));
                    } else {
                        mSignatureTxt.setText(R.string.kg_user_signature_hint);
                    }
                }
            }
            break;
            // Decodes the cropped file at photoUri's path, the same file that was uploaded, and
            // shows it directly; if decoding returns null the view keeps its previous image. The
            // spinner is hidden and the portrait shown again in either case.
            case MSG_SET_PORTRAIT_SUCCEED:
                ToastManager.getInstance().show(R.string.kg_user_update_photo_success_tip);
                if (isAdded()) {
                    photoBitmap = BitmapSaver.loadBitmap(getContext(), photoUri.getPath());
                    if (photoBitmap != null) {
                        mPortraitImg.setImageBitmap(photoBitmap);
                    }
                    hideProgressView(mPortraitProgressbar);
                    mPortraitImg.setVisibility(View.VISIBLE);
                }
                break;
            // Shows again the portrait view that the CROP_PIC branch hid, leaving its image
            // unchanged.
            case MSG_SET_PORTRAIT_FAILED:
                ToastManager.getInstance().show(R.string.kg_user_update_photo_fail_tip);
                if (isAdded()) {
                    hideProgressView(mPortraitProgressbar);
                    mPortraitImg.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * 编辑照片动作。
     *
     * @param type 1为拍照，2为选择照片
     */
    @Override
    public void editorAction(int type) {
        // Any type other than 1 or 2 is ignored.
        if (type == 1) {
            takePhoto();
        } else if (type == 2) {
            pickPhoto();
        }
    }

    /**
     * Sends a nickname (type 1) or signature (type 2) change. The row is blanked and its spinner
     * started before the request, and each reply or error ends in a SUCCESS or FAILED message for
     * that type, which hides the spinner and refills the row.
     */
    private void updateUserInfoAction(final String data, final int type) {
        if (type == 1) {
            mNicknameTxt.setText("");
            showProgressView(mNicknameProgressbar);
        } else if (type == 2) {
            mSignatureTxt.setText("");
            showProgressView(mSignatureProgressbar);
        }
        UserApi.updateNickOrSignature(data,type,"AccountMgrFragment",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger2.debug(TAG, "updateUserInfoAction onResponse jsonObject = " + jsonObject);
                String errorMsg = null;
                if (jsonObject != null) {
                    String msg = jsonObject.optString("msg");
                    String code = jsonObject.optString("code");
                    int ret = 0;
                    // Success needs all three: msg "ok", code "A0000" and data.ret equal to 1. For
                    // example {"msg":"ok","code":"A0000","data":{"ret":1}} succeeds, while
                    // {"msg":"name taken","code":"B1"} fails and passes "name taken" on as the
                    // toast text.
                    if (TextUtils.equals(msg, "ok") && TextUtils.equals(code, "A0000")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        ret = dataObject != null ? dataObject.optInt("ret", 0) : 0;
                        if (ret == 1) {
                            // The session is updated from the reply before the message is sent, so
                            // the handler reads the new value; the return skips the failure
                            // message below.
                            UserInfoParser.updateUserInfo(jsonObject);
                            UserSession.getInstance().setSyncing(false);
                            EventBus.getDefault().post(new UserAccountChangedEvent());
                            if (type == 1) {
                                mWorkerHandler.sendEmptyMessage(MSG_SET_NICKNAME_SUCCESS);
                            } else if (type == 2) {
                                mWorkerHandler.sendEmptyMessage(MSG_SET_SIGNATURE_SUCCESS);
                            }
                            return;
                        }
                    }
                    errorMsg = jsonObject.optString("msg");
                }
                // A null reply leaves errorMsg null, so the handler shows the default failure tip.
                Message message = mWorkerHandler.obtainMessage();
                if (type == 1) {
                    message.what = MSG_SET_NICKNAME_FAILED;
                } else if (type == 2) {
                    message.what = MSG_SET_SIGNATURE_FAILED;
                }
                message.obj = errorMsg;
                mWorkerHandler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger2.debug(TAG, "updateUserInfoAction onErrorResponse = " + volleyError.getMessage());
                // The Volley error text, possibly null, becomes the toast text.
                Message message = mWorkerHandler.obtainMessage();
                if (type == 1) {
                    message.what = MSG_SET_NICKNAME_FAILED;
                } else if (type == 2) {
                    message.what = MSG_SET_SIGNATURE_FAILED;
                }
                message.obj = volleyError.getMessage();
                mWorkerHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Cancelled or failed child activities are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA:
                    // The camera wrote the full image to photoUri through EXTRA_OUTPUT, so the
                    // crop reads from and writes back to the same Uri.
                    cropImageUri(photoUri, photoUri);
                    break;
                case GALLERY:
                    // Gallery images are cropped from their resolved file path into a fresh
                    // temporary Uri, which becomes photoUri; a null path leaves photoUri as
                    // pickPhoto set it and starts no crop.
                    String path = getSelectImagePath(data);
                    if (path != null) {
                        if (photoUri != null) {
                            photoUri = null;
                        }
                        photoUri = UserApi.getTempUri(getContext());
                        cropImageUri(Uri.fromFile(new File(path)), photoUri);
                        Logger2.info(TAG, "onActivityResult photoUri :" + photoUri);
                    }
                    break;
                case CROP_PIC:
                    Logger2.info(TAG, "onActivityResult CROP_PIC photoUri :" + photoUri);
                    // Hides the portrait, shows the spinner and uploads on a ThreadManager thread.
                    // The WeakResponseListener holds the fragment weakly, so a pending upload does
                    // not keep a destroyed fragment reachable; its result comes back as
                    // MSG_SET_PORTRAIT_SUCCEED or MSG_SET_PORTRAIT_FAILED. The runnable reads
                    // photoUri when it runs.
                    if (photoUri != null) {
                        mPortraitImg.setVisibility(View.GONE);
                        showProgressView(mPortraitProgressbar);
                        final WeakResponseListener listener = new WeakResponseListener(this);
                        ThreadManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                UserApi.uploadUserIcon(getContext(), UserSession.getInstance().getUserId(), UserSession.getInstance().getUserAvatar(), UserSession.getInstance().getUserPhone(), photoUri, listener, listener, null);
                            }
                        });
                    }
                    break;
                case REQUEST_CODE_BIND_PHONE: {
                    // The toast is chosen before setUserName runs: an empty user name means this
                    // was a first binding, otherwise a change of number.
                    ToastManager.getInstance().show(TextUtils.isEmpty(UserSession.getInstance().getUserName()) ? "绑定手机成功" : "修改手机成功");
                    if (data != null) {
                        String phone = data.getStringExtra(UserBindPhoneDialogActivity.class.getSimpleName());
                        // With a returned number, the session and phone row are updated in place
                        // and the password row is shown, labelled by pay type as in updateView.
                        UserSession.getInstance().setUserName(phone);
                        mPhoneTxt.setText(NumberFormatUtil.formatPhoneNumber(phone));
                        mPhoneState.setText(R.string.kg_modify_change_phone_number);
                        mChangePwdLine.setVisibility(View.VISIBLE);
                        mModifyPwdtxt.setVisibility(View.VISIBLE);
                        mModifyPwdtxt.setText(UserSession.getInstance().getPayType() == 1 ? R.string.kg_modify_pwd : R.string.kg_user_have_no_password);
                    }
                }
                break;
                case REQUEST_CODE_CHANGE_PASSWORD: {
                    // The toast reads pay type before it is set to 1: a previous 1 means a
                    // password was modified, any other value means one was just set.
                    ToastManager.getInstance().show(UserSession.getInstance().getPayType() == 1 ? "修改密码成功" : "设置密码成功");
                    mModifyPwdtxt.setText(R.string.kg_modify_pwd);
                    UserSession.getInstance().setPayType(1);
                }
                break;
                case REQUEST_CODE_SET_NICKNAME: {
                    if (data != null) {
                        // The editor returns its text under the key AccountSetNickNameFragment; a
                        // missing extra yields null, which is still passed to
                        // updateUserInfoAction.
                        String nickName = data.getStringExtra("AccountSetNickNameFragment");
                        updateUserInfoAction(nickName, 1);
                    }
                }
                break;
                case REQUEST_CODE_SET_SIGNATURE: {
                    if (data != null) {
                        // The signature text comes back under the key AccountSetSignatureFragment
                        // and is sent as type 2.
                        String signature = data.getStringExtra("AccountSetSignatureFragment");
                        updateUserInfoAction(signature, 2);
                    }
                }
                break;
            }
        }
    }

    private void pickImage() {
        // Asks any app that can open an image for content; if the Intent cannot start, such as
        // when no activity matches, the crop_pick_error toast is shown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(intent, GALLERY);
        } catch (Exception ex) {
            showImagePickerError(getContext());
        }
    }

    private void showImagePickerError(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.crop_pick_error, Toast.LENGTH_SHORT).show();
    }

    private void pickPhoto() {
        // A temporary Uri is required before leaving for the gallery; null shows the
        // user_photo_sdcard_not_exist toast and nothing starts. modifyPopupMenu is used without a
        // null check, so this expects the menu created by showModifyPopupMenu.
        photoUri = UserApi.getTempUri(getContext());
        if (photoUri != null) {
            if (modifyPopupMenu.isShowing()) {
                modifyPopupMenu.dismiss();
            }
            getAvatar(GALLERY);
        } else {
            Toast.makeText(getContext(), R.string.user_photo_sdcard_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    private void takePhoto() {
        // Same check as pickPhoto, but here photoUri is also where the camera writes the picture
        // and where the crop result is saved.
        photoUri = UserApi.getTempUri(getContext());
        if (photoUri != null) {
            if (modifyPopupMenu.isShowing()) {
                modifyPopupMenu.dismiss();
            }
            getAvatar(CAMERA);
        } else {
            Toast.makeText(getContext(), R.string.user_photo_sdcard_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取头像
     *
     * @param type
     */
    private void getAvatar(int type) {
        // CAMERA hands photoUri to the capture app as EXTRA_OUTPUT; if the capture activity cannot
        // start, the exception is printed and no result arrives.
        switch (type) {
            case CAMERA://拍照
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                try {
                    startActivityForResult(intent1, CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GALLERY://通过选择图片
                pickImage();
                break;
        }
    }

    /**
     * Launches CropImageActivity reading orgUri and saving to desUri, with as_png false, aspect_x
     * and aspect_y 1, and max_x and max_y 200. Both callers pass photoUri as desUri, which the
     * CROP_PIC branch then uploads.
     */
    private void cropImageUri(Uri orgUri, Uri desUri) {
        final Intent intent = new Intent();
        intent.setClass(ff_activity, CropImageActivity.class);
        intent.setData(orgUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("as_png", false);
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        intent.putExtra("max_x", 200);
        intent.putExtra("max_y", 200);
        startActivityForResult(intent, CROP_PIC);
    }

    private String getSelectImagePath(Intent data) {
        String path = null;
        // No Intent means no selection; the null path makes the GALLERY branch skip the crop.
        if (data == null) {
            return path;
        }
        Uri selectedImg = data.getData();
        path = AppUtil.getPathFromUri(getContext(), selectedImg);
        Logger2.info(TAG, "select img :" + path);
        return path;
    }

    private void showModifyPopupMenu() {
        // The menu is created once with this fragment as its listener and reused on later taps.
        if (modifyPopupMenu == null) {
            modifyPopupMenu = new com.kg.v1.user.utils.ModifyPopupMenu(getActivity(), this);
        }
        modifyPopupMenu.show();
    }

    /**
     * 显示loading progressbar
     *
     * @param view
     */
    private void showProgressView(ImageView view) {
        // A new LoadingDrawable is built per call, gray on a transparent background, with the
        // arrow hidden and the trim running from 0 to 0.5. It is stored as the view's tag so
        // hideProgressView can stop the animation later.
        final LoadingDrawable loadingDrawable = new LoadingDrawable(getContext(), view);
        loadingDrawable.setBackgroundColor(R.color.transparent);
        loadingDrawable.setColorSchemeColors(new int[] {
                ContextCompat.getColor(getContext(), R.color.gray)
        });
        loadingDrawable.updateSizes(1);
        loadingDrawable.setArrowScale(1.0f);
        loadingDrawable.setStartEndTrim(0.f, 0.5f);
        loadingDrawable.showArrow(false);
        loadingDrawable.setAlpha(255);
        view.setImageDrawable(loadingDrawable);
        view.setVisibility(View.VISIBLE);
        view.setTag(loadingDrawable);
        loadingDrawable.start();
    }

    /**
     * 隐藏progressbar
     */
    private void hideProgressView(ImageView view) {
        // Accepts null; stops the animation only if the tag holds a LoadingDrawable, so a view
        // never passed to showProgressView is just hidden.
        if (view != null) {
            view.setVisibility(View.GONE);
            if (view.getTag() != null && view.getTag() instanceof LoadingDrawable) {
                ((LoadingDrawable) view.getTag()).stop();
            }
        }
    }

    /**
     * Receives the portrait upload result. Being static and holding a WeakReference, it keeps no
     * strong link to the fragment; each callback posts a portrait message only while the fragment
     * is still reachable.
     */
    public static class WeakResponseListener implements Response.ErrorListener, Response.Listener<String> {

        private WeakReference<AccountMgrFragment> fragmentRef;

        public WeakResponseListener(AccountMgrFragment fragment) {
            this.fragmentRef = new WeakReference<AccountMgrFragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, "onErrorResponse, " + volleyError.getMessage());
            }
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().mWorkerHandler.sendEmptyMessage(MSG_SET_PORTRAIT_FAILED);
            }
        }

        @Override
        public void onResponse(String s) {
            if (Logger2.isDebug()) {
                Logger2.info(TAG, "onResponse, result = " + s);
            }
            // Same success rule as updateUserInfoAction: msg ok, code A0000 and data.ret 1. On
            // success the session is updated and UserAccountChangedEvent posted even if the
            // fragment is gone; text that is not valid JSON goes to the catch and counts as a
            // failure.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
                String msg = jsonObject.optString("msg");
                String code = jsonObject.optString("code");
                int ret = 0;
                if (TextUtils.equals(msg, "ok") && TextUtils.equals(code, "A0000")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    ret = dataObject != null ? dataObject.optInt("ret", 0) : 0;
                    if (ret == 1) {
                        UserInfoParser.updateUserInfo(jsonObject);
                        EventBus.getDefault().post(new UserAccountChangedEvent());
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().mWorkerHandler.sendEmptyMessage(MSG_SET_PORTRAIT_SUCCEED);
                            return;
                        }
                    }
                }
                // A failed upload is reported only while the fragment is still added.
                if (fragmentRef != null && fragmentRef.get() != null) {
                    if (fragmentRef.get().isAdded()) {
                        fragmentRef.get().mWorkerHandler.sendEmptyMessage(MSG_SET_PORTRAIT_FAILED);
                    }
                }
            } catch (JSONException e) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().mWorkerHandler.sendEmptyMessage(MSG_SET_PORTRAIT_FAILED);
                }
            }
        }
    }

}
