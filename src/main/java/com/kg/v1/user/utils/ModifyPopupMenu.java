/*
 * Pop-up menu at the bottom of the screen offering camera, gallery and cancel. Camera and gallery
 * taps only report 1 or 2 to the listener and leave the menu open, so the listener must call
 * dismiss. Cancel, a tap outside or back closes it.
 */
package com.kg.v1.user.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanveto.player.R;

/**
 * Bottom menu of the avatar row: take a photo (1), pick one from the gallery (2) or cancel. The
 * listener decides when to dismiss it.
 */
public class ModifyPopupMenu implements View.OnClickListener {

    public interface ModifyPopupMenuListener {
        void editorAction(int type);
    }

    private final Activity activity;
    private final ModifyPopupMenuListener listener;
    /**
     * Built once in the constructor; show and dismiss reuse the same window.
     */
    private final PopupWindow popupWindow;

    public ModifyPopupMenu(Activity activity, ModifyPopupMenuListener listener) {
        this.activity = activity;
        this.listener = listener;
        View contentView = View.inflate(activity, R.layout.kg_modify_popup_menu, null);
        contentView.findViewById(R.id.modify_camera_tx).setOnClickListener(this);
        contentView.findViewById(R.id.modify_gallery_tx).setOnClickListener(this);
        contentView.findViewById(R.id.modify_cancel_tx).setOnClickListener(this);
        // The last argument makes the window focusable, so it takes key events and back closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set, the outside-touch flag below lets a tap outside the menu dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        // Showing a window for an activity that is finishing can fail, so the call is skipped
        // then.
        if (!activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modify_camera_tx) {
            listener.editorAction(1);
        } else if (id == R.id.modify_gallery_tx) {
            listener.editorAction(2);
        } else {
            // Reached only by the cancel item, the one other view with this listener.
            dismiss();
        }
    }
}
