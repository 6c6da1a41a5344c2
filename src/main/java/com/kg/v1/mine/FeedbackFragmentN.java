/*
 * Builds a feedback form with a content field, a contact field and a confirm button that reuses
 * the title bar's more text view. ContentTextWatcher keeps the button disabled while the content
 * field is empty. A click shows a progress dialog and sends both texts through
 * UserFollowApi.sendFeedback. On success it shows a toast, closes the dialog after 400 ms and
 * finishes the activity after 600 ms. On failure it closes the dialog at once and shows an error
 * toast, leaving the form in place for another try.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.view.DialogFactory;

public class FeedbackFragmentN extends MineBaseSimpleFragment implements View.OnClickListener{

    private EditText mFeedbackContentTxt;
    private EditText mFeedbackContact;
    private ContentTextWatcher mContentTextWatch;
    private TextView mFeedbackBtn;
    private ToastManager mPrompt;

    @Override
    protected int getContentLayoutResID() {
        return R.layout.ui_feedback_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_feedback;
    }

    @Override
    protected void initView(View rootView) {
        mFeedbackContentTxt = (EditText) rootView.findViewById(R.id.feedback_content_txt);
        mFeedbackContact = (EditText) rootView.findViewById(R.id.feedback_contact);
        // The title bar's more text view serves as the submit button: it is made visible,
        // relabelled and given this click listener.
        mFeedbackBtn = (TextView) rootView.findViewById(R.id.title_more_txt);
        mFeedbackBtn.setVisibility(View.VISIBLE);
        // Starts disabled because the content field starts empty; only the watcher enables it.
        mFeedbackBtn.setEnabled(false);
        mContentTextWatch = new ContentTextWatcher();
        mFeedbackBtn.setText(R.string.kg_common_ok);
        mFeedbackContentTxt.addTextChangedListener(mContentTextWatch);
        mFeedbackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mFeedbackBtn.setOnClickListener(this);
    }

    private class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit; TextUtils.isEmpty checks length only, so whitespace-only
            // content still enables the button.
            mFeedbackBtn.setEnabled(!TextUtils.isEmpty(editable));
        }
    }

    @Override
    protected boolean needTitleNav() {
        return true;
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Only hides the soft keyboard for the focused view; it always returns false, so the back
        // press is never consumed and normal back handling goes on.
        boolean consume = false;
        if(getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if(view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return consume;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.title_more_txt) {
            // Only the content field gates the button; the contact text is sent as typed,
            // including an empty string.
            String msg = mFeedbackContentTxt.getText().toString();
            String contact = mFeedbackContact.getText().toString();
            // The ToastManager singleton is fetched lazily on the first click and reused
            // afterwards.
            if(mPrompt == null) {
                mPrompt = ToastManager.getInstance();
            }
            // The dialog is held in a final local so both callbacks, and the delayed runnables,
            // can close it.
            final Dialog dialog = DialogFactory.showProgressDialog(getContext(), getString(R.string.kg_feedback_doing_tip), false);
            UserFollowApi.sendFeedback(msg, contact, new UserFollowApi.FollowCallback<Void>() {
                @Override
                public Void getData() {
                    return null;
                }

                @Override
                public void onSuccess(Void aVoid) {
                    // The request can finish after the fragment is detached or the activity is
                    // finishing. These checks keep the callback from touching either; a finishing
                    // activity still has the progress dialog closed, while a detached fragment's
                    // activity was destroyed and took the dialog's window with it.
                    if(!isAdded()) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if(activity == null || activity.isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    if(mPrompt != null && getContext() != null) {
                        mPrompt.show(getContext(), getString(R.string.kg_feedback_success_tip));
                    }

                    // The dialog closes 400 ms after the success toast, so the toast appears while
                    // the dialog is still up.
                    if(mWorkerHandler != null) {
                        mWorkerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 400);
                    }
                    //finish事件
                    mWorkerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity may have started finishing during
                            // the delay.
                            if(activity == null || activity.isFinishing()) {
                                return;
                            }
                            activity.finish();
                            // Zero animation resources remove the exit transition.
                            activity.overridePendingTransition(0, 0);
                        }
                    }, 600);
                }

                @Override
                public void onFailure() {
                    if(!isAdded()) {
                        return;
                    }
                    Activity activity = getActivity();
                    if(activity == null || activity.isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    // On failure the dialog closes at once; the text is untouched, so the button
                    // stays enabled for a retry.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(mPrompt != null && getContext() != null) {
                        mPrompt.show(getContext(), getString(R.string.kg_feedback_fail_tip));
                    }
                }
            });

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Page-end analytics here pair with the page-start calls in onResume.
        AnalyticsHelper.onPageEnd("feedback");
        AnalyticsStub.onPageEnd("feedback");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("feedback");
        AnalyticsStub.onPageStart("feedback");
    }
}
