/*
 * Screen for editing a signature, built like the nickname screen: one input prefilled from the
 * user session, with a Save action in the title bar. Here any text change enables Save, including
 * clearing the field, so an empty signature can be saved. On click it checks the network and trims
 * the text. It replaces an empty result with a single space, returns it to the calling activity as
 * a RESULT_OK extra keyed by TAG, and finishes.
 */
package com.kg.v1.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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

public class AccountSetSignatureFragment extends MineBaseSimpleFragment implements View.OnClickListener {
    public static final String TAG = "AccountSetSignatureFragment";
    private TextView mSaveBtn;
    ErrorTipEdittext signatureInputText;

    @Override
    protected int getContentLayoutResID() {
        return R.layout.kg_account_set_signature_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_signature;
    }

    @Override
    protected void initView(View mRootView) {
        signatureInputText = (ErrorTipEdittext) mRootView.findViewById(R.id.signature_input_et);
        // Set before the listener is attached, so the prefill itself leaves Save disabled until
        // the user edits.
        signatureInputText.setText(UserSession.getInstance().getUserPhone());
        signatureInputText.setTextChangeListener(new ErrorTipEdittext.TextChangeListener() {
            @Override
            public void onTextChanged2(String text) {
                // There is no emptiness check here, because an empty signature is accepted and
                // turned into a single space on save.
                mSaveBtn.setEnabled(true);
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
            // Trimming comes first, so whitespace-only input such as "   " becomes "" and is then
            // replaced by the single space below.
            String signature = signatureInputText.getText().trim();
            // an empty signature is sent as a single space
            if(TextUtils.isEmpty(signature)) {
                signature = " ";
            }
            Intent intent = new Intent();
            intent.putExtra(TAG, signature);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("accountSetSignature");
        AnalyticsStub.onPageEnd("accountSetSignature");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("accountSetSignature");
        AnalyticsStub.onPageStart("accountSetSignature");
    }
}
