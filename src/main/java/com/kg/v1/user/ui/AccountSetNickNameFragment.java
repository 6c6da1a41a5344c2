/*
 * Screen for editing a nickname: one input prefilled from the user session, with a Save action
 * placed in the title bar's right-hand text view. Save stays disabled until the user edits the
 * text to something non-empty. On click it checks the network, trims the text, hands it back to
 * the calling activity as a RESULT_OK extra keyed by TAG, and finishes. Page start and end are
 * reported to two analytics helpers on resume and pause.
 */
package com.kg.v1.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.mine.MineBaseSimpleFragment;
import com.kg.v1.user.UserSession;
import com.kg.v1.view.ErrorTipEdittext;
import com.briledex.v1.global.NetWorkTypeUtils;

public class AccountSetNickNameFragment extends MineBaseSimpleFragment implements View.OnClickListener {
    /**
     * Also the extra key for the returned nickname, so callers must read the result with this same
     * string.
     */
    public static final String TAG = "AccountSetNickNameFragment";
    private TextView mSaveBtn;
    ErrorTipEdittext nicknameInputText;

    @Override
    protected int getContentLayoutResID() {
        return R.layout.kg_account_set_nickname_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_nickname;
    }

    @Override
    protected void initView(View mRootView) {
        nicknameInputText = (ErrorTipEdittext) mRootView.findViewById(R.id.nickname_input_et);
        // The prefill runs before the listener is attached, so it does not enable Save; only the
        // user's own edits do.
        nicknameInputText.setText(UserSession.getInstance().getUserAvatar());
        nicknameInputText.setTextChangeListener(new ErrorTipEdittext.TextChangeListener() {
            @Override
            public void onTextChanged2(String text) {
                if(text != null) {
                    // Only a non-empty string enables Save, and null or empty disables it.
                    // Whitespace counts as content, so "  " enables Save and is later trimmed to
                    // an empty result.
                    if(text.length() > 0) {
                        mSaveBtn.setEnabled(true);
                    } else {
                        mSaveBtn.setEnabled(false);
                    }
                } else {
                    mSaveBtn.setEnabled(false);
                }
            }
        });
        mSaveBtn = (TextView) mRootView.findViewById(R.id.title_more_txt);
        mSaveBtn.setText(R.string.kg_user_editor_info_save);
        mSaveBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setOnClickListener(this);

        mSaveBtn.setEnabled(false);
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    @Override
    protected boolean needTitleNav() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_more_txt) {
            if(!NetWorkTypeUtils.isNetworkAvailable(getContext())){
                ToastManager.getInstance().show(R.string.kg_common_network_error);
                return;
            }
            String nickname = nicknameInputText.getText().trim();
            Intent intent = new Intent();
            intent.putExtra(TAG, nickname);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("accountSetNickname");
        AnalyticsStub.onPageEnd("accountSetNickname");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("accountSetNickname");
        AnalyticsStub.onPageStart("accountSetNickname");
    }
}
