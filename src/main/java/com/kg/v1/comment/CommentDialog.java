/*
 * Bottom-anchored input dialog for writing a comment or a reply. The constructor wires the send
 * and login rows and places the window at the bottom at full width. Callers set the listener, the
 * mode flags and the hint before show(), which recomputes the login row and re-enables send. A
 * send click disables send until clearInput(), reset() or onSendFailed() turns it back on, so the
 * caller has to report every outcome. Cancelling the dialog is passed on to the listener's
 * onCancel.
 */
package com.kg.v1.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.user.UserSession;

/**
 * Input bar at the bottom of the screen for a comment or a reply. Send hands the text to the
 * listener and stays disabled until the caller clears the input or reports a failure. Without a
 * login, a login row is shown; its tap keeps the draft with the listener and asks for a login.
 */
public class CommentDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Callbacks to the dialog's owner; each call is skipped while no listener is set.
     */
    public interface CommentInputListener {
        void onRequestLogin();

        void onCancel();

        void onSendComment(String content);

        /**
         * Called with the trimmed draft, which may be empty, right before onRequestLogin.
         */
        void onCacheComment(String content);
    }

    private EditText inputEt;
    private TextView sendTx;
    private TextView loginTx;
    private CommentInputListener listener;
    /**
     * Read by refreshLoginState, so a change takes effect on the next show() or
     * refreshLoginState() call.
     */
    private boolean onlyInputMode;
    /**
     * Read only in show(): when true, the soft keyboard is forced visible and the input takes
     * focus.
     */
    private boolean autoShowKeyboard;

    public CommentDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kg_v1_comment_input_dialog);
        inputEt = (EditText) findViewById(R.id.comment_input_et);
        sendTx = (TextView) findViewById(R.id.comment_send_tx);
        loginTx = (TextView) findViewById(R.id.comment_login_tx);
        sendTx.setOnClickListener(this);
        loginTx.setOnClickListener(this);
        setOnCancelListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_enter_exit_anim);
    }

    public void setCommentInputListener(CommentInputListener listener) {
        this.listener = listener;
    }

    /**
     * Only the input line: the login row stays hidden.
     */
    public void setOnlyInputMode(boolean onlyInputMode) {
        this.onlyInputMode = onlyInputMode;
    }

    public void setReplyMode(boolean replyMode) {
        // Only the hint changes; any typed text stays in place.
        inputEt.setHint(replyMode ? R.string.kg_comment_reply_hint : R.string.kg_friend_comment_hint);
    }

    public void setAutoShowKeyboard(boolean autoShowKeyboard) {
        this.autoShowKeyboard = autoShowKeyboard;
    }

    @Override
    public void show() {
        // The login state may have changed while the dialog was hidden, so the login row is
        // recomputed on every show, and send is re-enabled in case an earlier send left it
        // disabled.
        refreshLoginState();
        sendTx.setEnabled(true);
        if (autoShowKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            inputEt.requestFocus();
        }
        super.show();
    }

    public void refreshLoginState() {
        // The login row is shown only to a logged-out user in full mode; input-only mode or a
        // logged-in session hides it.
        loginTx.setVisibility(onlyInputMode || UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    public void clearInput() {
        inputEt.setText("");
        sendTx.setEnabled(true);
    }

    /**
     * Empties the input, re-enables send and restores the comment hint.
     */
    public void reset() {
        clearInput();
        setReplyMode(false);
    }

    /**
     * Re-enables send but keeps the text, so the same draft can be sent again.
     */
    public void onSendFailed() {
        sendTx.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed before both branches, so whitespace-only input counts as empty and
        // is never sent.
        String content = inputEt.getText().toString().trim();
        if (v.getId() == R.id.comment_send_tx) {
            if (!TextUtils.isEmpty(content) && listener != null) {
                // Send is disabled before the listener is called, so a second tap cannot send the
                // same text again while the request runs.
                sendTx.setEnabled(false);
                listener.onSendComment(content);
            }
        } else if (v.getId() == R.id.comment_login_tx) {
            if (listener != null) {
                // The draft goes to the listener before the login request, so the listener already
                // holds it when login starts.
                listener.onCacheComment(content);
                listener.onRequestLogin();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
