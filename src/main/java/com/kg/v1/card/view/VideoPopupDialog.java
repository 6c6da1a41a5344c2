/*
 * Bottom-anchored dialog with two actions for one video. Download starts a download through
 * DownloadHelper; collect builds a VideoModel from the video's fields, passes it to
 * PlayerExtrasBusiness and shows a toast. Any click on either action dismisses the dialog,
 * whatever the outcome.
 */
package com.kg.v1.card.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AppHelper;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

public class VideoPopupDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private VideoInfo videoItem;
    private String videoUrl;

    public VideoPopupDialog(Context context, VideoInfo videoItem, String videoUrl) {
        super(context);
        this.context = context;
        this.videoItem = videoItem;
        this.videoUrl = videoUrl;
        // Window features must be requested before setContentView, so this comes first. The layout
        // is set afterwards, so the dialog spans the full width with the height of its content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setWindowAnimations(R.style.dialog_enter_exit_anim);
        setContentView(createContentView());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private View createContentView() {
        View view = View.inflate(context, R.layout.kg_v1_card_popupwindow, null);
        TextView popupDownload = (TextView) view.findViewById(R.id.popup_download);
        TextView popupCollect = (TextView) view.findViewById(R.id.popup_collect);
        if (videoItem != null) {
            // The download entry is shown selected when AppHelper reports the video's download as
            // ready.
            popupDownload.setSelected(AppHelper.isDownloadReady(videoItem.getVideoId()));
        }
        popupDownload.setOnClickListener(this);
        popupCollect.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_download) {
            if (videoItem != null) {
                Logger2.debug("DevTest", "add download:" + videoUrl);
                // Needs an Activity context because of the cast; a plain Context here throws
                // ClassCastException.
                DownloadHelper.startDownload((Activity) context, 4, videoUrl, videoItem.getExtraB(), videoItem.getPosition(), videoItem.getVideoId(), videoItem.getContentId(), videoItem.getLogo(), videoItem.getTitle(), videoItem.getDuration(),null);
            }
        } else if (v.getId() == R.id.popup_collect) {
            // When offline, only the no-connection toast is shown and nothing is reported.
            if (NetWorkTypeUtils.isNetworkAvailable(context)) {
                if (videoItem != null) {
                    VideoModel videoModel = new VideoModel(VideoType.OnlineVideo);
                    videoModel.setKey(videoItem.getVideoId());
                    // Fields map one to one from VideoInfo: content id as share URL, extraA as
                    // page URL, extraB as referer, and the dialog's URL as tag.
                    videoModel.setShareUrl(videoItem.getContentId());
                    videoModel.setPageUrl(videoItem.getExtraA());
                    videoModel.setReferer(videoItem.getExtraB());
                    videoModel.setTag(videoUrl);
                    Logger2.debug("DevTest", "toggleLike:" + videoUrl);
                    PlayerExtrasBusiness.reportRecommendAction(videoModel, true);
                    ToastManager.getInstance().show(context, context.getString(R.string.kg_add_favorite));
                }
            } else {
                ToastManager.getInstance().show(context, context.getString(R.string.net_tip_no_connect));
            }
        }
        dismiss();
    }
}
