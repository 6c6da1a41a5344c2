/*
 * Shows a pop-up listing the reasons from the "kg_dislike_reasons" resource below an anchor view,
 * one row each. Tapping a reason sends the video's details and that reason to the server. It also
 * posts a DislikeEvent for the video and closes the pop-up. The dismiss listener posts
 * DislikeEvent(false) only when no reason was tapped. One shared instance is made on first use and
 * holds no state between calls.
 */
package com.kg.v1.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.eventbus.DislikeEvent;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Pop-up of reasons for not wanting a video, shown below the anchor. A chosen reason is sent to
 * the server and posted as a DislikeEvent for the video, so the lists drop its card; closing the
 * pop-up without a reason posts DislikeEvent(false), which lifts the cover that ShareDialog's
 * DislikeEvent(true) put up.
 */
public class DislikeManager {
    private static DislikeManager instance;

    /**
     * Synchronized, so calls from two threads at once still make one instance.
     */
    public static synchronized DislikeManager getInstance() {
        if (instance == null) {
            instance = new DislikeManager();
        }
        return instance;
    }

    public void showDislike(Context context, View anchor, final String videoId, final String contentId, final String impressionId,
                            final String duration, final String recType) {
        View content = View.inflate(context, R.layout.kg_v1_dislike_popup, null);
        LinearLayout reasonList = (LinearLayout) content.findViewById(R.id.dislike_reason_list);
        // Focusable, so the pop-up takes key events and back presses while open.
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent background; together with setOutsideTouchable, it lets a touch outside close
        // the pop-up.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // A one-element array, so the click and dismiss listeners, which can only capture final
        // locals, share one flag that can change.
        final boolean[] disliked = new boolean[1];
        for (final String reason : context.getResources().getStringArray(R.array.kg_dislike_reasons)) {
            TextView reasonText = (TextView) View.inflate(context, R.layout.kg_v1_dislike_reason_item, null);
            reasonText.setText(reason);
            reasonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the dismiss below, so the dismiss listener sees it and does not
                    // post the "closed without a reason" event.
                    disliked[0] = true;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("videoId", videoId);
                    // Optional values go out as empty strings when null; videoId is sent as given.
                    params.put("contentId", contentId == null ? "" : contentId);
                    params.put("impressionId", impressionId == null ? "" : impressionId);
                    params.put("duration", duration == null ? "" : duration);
                    params.put("recType", recType == null ? "" : recType);
                    params.put("reason", reason);
                    RequestManager.getInstance().getRequestQueue().add(
                            new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.recommendDislikeUrl, params, null, null));
                    EventBus.getDefault().post(new DislikeEvent(videoId, impressionId, contentId));
                    popupWindow.dismiss();
                }
            });
            reasonList.addView(reasonText);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reached on every dismiss, whether from a reason tap, an outside touch or a back
                // press. It posts only when no reason was tapped.
                if (!disliked[0]) {
                    EventBus.getDefault().post(new DislikeEvent(false));
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
