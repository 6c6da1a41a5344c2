/*
 * Shows a dialog at the bottom of the screen that sends a video or user page to share targets,
 * copies or mails its link, and likes, dislikes, favorites, downloads, reports or hides the video.
 * The constructor builds shareUrl from a settings template and then inflates the layout:
 * createContentView binds the views, and initShareItems fills the ShareAdapter row with the
 * enabled targets and sets state from ShareData. Adapter taps arrive in onItemClick and button
 * taps in onClick. The share paths put a numeric {source} code into the URL, record statistics and
 * dismiss the dialog, and onDismiss forwards the dismissal to an optional DismissListener.
 */
package com.kg.v1.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.event.CollectionChangeEvent;
import com.mirovex.v1.app.AppContext;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AppHelper;
import com.kg.v1.base.DownloadHelper;
import com.kg.v1.eventbus.DislikeEvent;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.KgUIPlayerDetailsHeaderView;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The dialog is its own dismiss listener, its own button click handler and the adapter's item
 * listener, so every callback lands in a method of this class.
 */
public class ShareDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, ShareAdapter.ItemClickListener {
    private TextView cancelText;
    private LinearLayout dislikeButton;
    private ImageView dislikeImage;
    private LinearLayout downloadButton;
    private ImageView downImage;
    private TextView downNumText;
    private LinearLayout emailButton;
    private LinearLayout favButton;
    private ImageView favImage;
    private LinearLayout linkButton;
    private LinearLayout likeButton;
    private ImageView likeImage;
    private LinearLayout msmButton;
    private RecyclerView recyclerView;
    private LinearLayout reportButton;
    private HorizontalScrollView secondColumnContainer;
    private View splitLine;
    private TextView upNumText;
    private LinearLayout videoDislikeButton;
    /**
     * Anchor view for the dislike popup, supplied by the caller through setVideoDislikeView; the
     * video-dislike button does nothing but dismiss while it is null.
     */
    private ImageView videoDislikeView;
    private Activity activity;
    private DismissListener dismissListener;
    private ShareAdapter adapter;
    /**
     * Target list built once in initShareItems and copied into the adapter.
     */
    private List<ShareItem> shareItems;
    /**
     * Shared with the share paths and mutated by them: titles, targetUrl, weixinScene and the like
     * and down counts are written back into this object.
     */
    private ShareData shareData;
    /**
     * Link text for every share path; it can still hold a {source} placeholder that each path
     * fills with its own code.
     */
    private String shareUrl;

    public ShareDialog(Activity activity, ShareData shareData) {
        super(activity);
        // With a null argument the constructor stops here, before any field, window setting or
        // content view is set up.
        if (shareData == null || activity == null) {
            return;
        }
        this.activity = activity;
        this.shareData = shareData;
        // In lite mode an empty description is replaced by a fixed default text, so the QQ and
        // Sina paths, which send the description, always have content.
        if (AppHelper.isLiteMode() && NumberFormatUtil.isEmpty(this.shareData.description)) {
            this.shareData.description = "来自星河视频，强势围观吧！";
        }
        this.shareItems = new ArrayList();
        // shareType 0 shares a video and 1 shares a user. The template comes from settings with a
        // built-in default. Any other kind leaves shareUrl null.
        if (shareData.shareType == 0) {
            this.shareUrl = SettingsManager.getInstance().getString("lanmeZaShareVideoUri", "http://m.videoshare.example/video/{videoId}");
            // A missing id becomes an empty string, so the template never ends up containing a
            // literal null; with shareVideoId "42", {videoId} becomes 42.
            this.shareUrl = this.shareUrl.replace("{videoId}", TextUtils.isEmpty(shareData.shareVideoId) ? "" : shareData.shareVideoId);
        } else if (shareData.shareType == 1) {
            this.shareUrl = SettingsManager.getInstance().getString("lanmeZaShareUserUri", "http://m.videoshare.example/user/{userId}");
            // A user share also reads its id from shareVideoId.
            this.shareUrl = this.shareUrl.replace("{userId}", TextUtils.isEmpty(shareData.shareVideoId) ? "" : shareData.shareVideoId);
        }

        // Window features must be requested before setContentView, which the next lines call;
        // Android rejects the request once content has been added.
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setWindowAnimations(R.style.dialog_enter_exit_anim);
        setContentView(createContentView());
        // This comes after setContentView so the dialog window spans the full width while its
        // height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(this);
    }

    private View createContentView() {
        // Inflated without a parent because the dialog window becomes the container once
        // setContentView runs.
        View view = View.inflate(this.activity, R.layout.kg_v1_common_share_dialog, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.share_recycler_view);
        this.msmButton = (LinearLayout) view.findViewById(R.id.share_msm);
        this.emailButton = (LinearLayout) view.findViewById(R.id.share_email);
        this.linkButton = (LinearLayout) view.findViewById(R.id.share_link);
        this.reportButton = (LinearLayout) view.findViewById(R.id.share_report);
        this.likeButton = (LinearLayout) view.findViewById(R.id.share_like);
        this.dislikeButton = (LinearLayout) view.findViewById(R.id.share_dislike);
        this.videoDislikeButton = (LinearLayout) view.findViewById(R.id.share_video_dislike);
        this.favButton = (LinearLayout) view.findViewById(R.id.share_fav);
        this.downloadButton = (LinearLayout) view.findViewById(R.id.share_download);
        this.downImage = (ImageView) view.findViewById(R.id.share_down_img);
        // The download icon starts selected when the video is already stored on the device, and
        // the download callback in onClick selects it later.
        if (AppHelper.isVideoDownloaded(this.shareData.shareVideoId)) {
            this.downImage.setSelected(true);
        } else {
            this.downImage.setSelected(false);
        }
        this.cancelText = (TextView) view.findViewById(R.id.share_cancel);
        this.likeImage = (ImageView) view.findViewById(R.id.share_like_img);
        this.dislikeImage = (ImageView) view.findViewById(R.id.share_dislike_img);
        this.favImage = (ImageView) view.findViewById(R.id.share_fav_img);
        this.upNumText = (TextView) view.findViewById(R.id.share_up_num);
        this.downNumText = (TextView) view.findViewById(R.id.share_down_num);

        this.splitLine = view.findViewById(R.id.second_column_split_line);
        this.secondColumnContainer = (HorizontalScrollView) view.findViewById(R.id.second_column_container);

        // This must run after the lookups above, because initShareItems reads likeImage, favImage,
        // the buttons and the count texts.
        initShareItems();
        this.msmButton.setOnClickListener(this);
        this.emailButton.setOnClickListener(this);
        this.linkButton.setOnClickListener(this);
        this.reportButton.setOnClickListener(this);
        this.likeButton.setOnClickListener(this);
        this.dislikeButton.setOnClickListener(this);
        this.videoDislikeButton.setOnClickListener(this);
        this.favButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.cancelText.setOnClickListener(this);

        // A shareFrom of 5 hides the second row as well.
        if (shareData.videoType == VideoType.LocalVideo || shareData.shareFrom == 5) {    //本地视频隐藏第二排操作项
            splitLine.setVisibility(View.GONE);
            secondColumnContainer.setVisibility(View.GONE);
        } else {
            splitLine.setVisibility(View.VISIBLE);
            secondColumnContainer.setVisibility(View.VISIBLE);
        }

        // This runs after initShareItems, so it hides these three buttons even when the ShareData
        // visibility flags asked for them.
        if (AppHelper.isLiteMode() || shareData.shareFrom == 3) {
            favButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            dislikeButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Video shares use the raw title. User shares (shareType 1) wrap it in the kg_share_user_tip
     * format string.
     */
    private String getShareTitle(ShareData shareData) {
        String title = shareData.title;
        if (shareData.shareType == 1) {
            title = this.activity.getString(R.string.kg_share_user_tip, new Object[]{shareData.title});
        }
        return title;
    }

    private void shareWeixin(int type) {
        if (this.shareData != null) {
            // Type 1 puts code 2 into the link and type 0 puts code 1, and the result is written
            // back to shareUrl and shareData.targetUrl. The title in shareData is also replaced by
            // its share form before WeiXinShare reads it.
            this.shareUrl = this.shareUrl.replace("{source}", type == 1 ? "2" : "1");
            WeiXinShare weiXinShare = new WeiXinShare(this.activity);
            this.shareData.targetUrl = this.shareUrl;
            this.shareData.weixinScene = type;
            this.shareData.title = getShareTitle(this.shareData);
            weiXinShare.share(this.shareData);
            AnalyticsHelper.shareToWeixin(this.activity, type == 1);
        }
    }

    private void dislikeVideo(View anchoView, ShareData shareData) {
        // The DislikeEvent is posted before the popup opens; the duration is turned into a string
        // by concatenation.
        EventBus.getDefault().post(new DislikeEvent(true));
        DislikeManager.getInstance().showDislike(getContext(), anchoView, shareData.videoId, shareData.contentId, shareData.impressionId, "" + shareData.duration, shareData.statisticsInfo);
    }

    private void shareQq(boolean isFriend) {
        if (this.shareData != null) {
            // Friend shares use code 3 and the other kind uses code 4, written back to shareUrl.
            // QQShare_type repeats the choice as 1 or 2 for QQShareActivity.
            this.shareUrl = this.shareUrl.replace("{source}", isFriend ? "3" : "4");
            Intent intent = new Intent(this.activity, QQShareActivity.class);
            intent.putExtra("QQShare_title", getShareTitle(this.shareData));
            intent.putExtra("QQShare_content", this.shareData.description);
            intent.putExtra("QQShare_targetUrl", this.shareUrl);
            intent.putExtra("QQShare_imageUrl", this.shareData.imageUrl);
            intent.putExtra("QQShare_from", this.shareData.shareFrom);
            intent.putExtra("QQshare_videoid", this.shareData.videoId);
            intent.putExtra("QQshare_contentid", this.shareData.contentId);
            intent.putExtra("QQshare_cateid", this.shareData.cateId);
            intent.putExtra("QQshare_channelid", this.shareData.channelId);
            intent.putExtra("QQshare_impressionid", this.shareData.impressionId);
            intent.putExtra("QQShare_type", isFriend ? 1 : 2);
            // A new-task flag is set for starting QQShareActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            AnalyticsHelper.shareToQQ(this.activity, isFriend);
        }
    }

    private void initShareItems() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Targets scroll in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        // An adapter that already exists is reused, and the listener and RecyclerView binding are
        // applied again either way.
        if (this.adapter == null) {
            this.adapter = new ShareAdapter(this.activity);
        }
        this.adapter.setOnItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        ShareItem wxPyqItem = new ShareItem();
        wxPyqItem.title = AppContext.getContext().getString(R.string.kg_share_wx_pyq);
        wxPyqItem.iconRes = R.drawable.kg_share_pyq_selector;
        wxPyqItem.shareType = ShareType.WEIXIN_PYQ;

        ShareItem wxFriendItem = new ShareItem();
        wxFriendItem.title = AppContext.getContext().getString(R.string.kg_share_wx_friend);
        wxFriendItem.iconRes = R.drawable.kg_share_weixin_selector;
        wxFriendItem.shareType = ShareType.WEIXIN_FRIEND;

        ShareItem qqFriendItem = new ShareItem();
        qqFriendItem.title = AppContext.getContext().getString(R.string.kg_share_qq_friend);
        qqFriendItem.iconRes = R.drawable.kg_share_qq_selector;
        qqFriendItem.shareType = ShareType.QQ_FRIEND;

        ShareItem qqkjItem = new ShareItem();
        qqkjItem.title = AppContext.getContext().getString(R.string.kg_share_qq_kj);
        qqkjItem.iconRes = R.drawable.kg_share_qqkj_selector;
        qqkjItem.shareType = ShareType.QQ_KJ;

        ShareItem moreItem = new ShareItem();
        moreItem.title = AppContext.getContext().getString(R.string.kg_share_more);
        moreItem.iconRes = R.drawable.kg_share_more_selector;
        moreItem.shareType = ShareType.MORE;

        // Order matters: the two WeChat items, the two QQ items and Sina are each added only when
        // enabled, and More is always added last, so the adapter's last-item padding lands on
        // More.
        if (ThirdPartyConfig.isWechatOpen()) {
            this.shareItems.add(wxPyqItem);
            this.shareItems.add(wxFriendItem);
        }
        // If either check throws, the exception is printed, the QQ items are left out and the rest
        // of the list is still built.
        try {
            if (ThirdPartyConfig.isQqOpen() && com.tencent.open.utils.g.b(AppContext.getContext())) {
                this.shareItems.add(qqFriendItem);
                this.shareItems.add(qqkjItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ThirdPartyConfig.isSinaOpen()) {
            ShareItem sinaItem = new ShareItem();
            sinaItem.title = AppContext.getContext().getString(R.string.kg_share_sina);
            sinaItem.iconRes = R.drawable.kg_share_sina_selector;
            sinaItem.shareType = ShareType.SINA;
            this.shareItems.add(sinaItem);
        }
        this.shareItems.add(moreItem);

        // setItems copies the list without notifying, so this refresh is what makes the row show
        // the items.
        this.adapter.setItems(this.shareItems);
        this.adapter.notifyDataSetChanged();

        // Selected states and counts come from ShareData as passed in; the like and dislike
        // handlers in onClick keep them in step afterwards.
        this.likeImage.setSelected(this.shareData.liked);
        this.dislikeImage.setSelected(this.shareData.downed);
        this.favImage.setSelected(this.shareData.favorite);
        this.likeButton.setVisibility(this.shareData.likeVisible ? View.VISIBLE : View.GONE);
        this.dislikeButton.setVisibility(this.shareData.dislikeVisible ? View.VISIBLE : View.GONE);
        this.favButton.setVisibility(this.shareData.showFavorite ? View.VISIBLE : View.GONE);
        // Download shows only when the app-wide switch and this share's own flag both allow it.
        this.downloadButton.setVisibility((AppHelper.isDownloadEnabled() && this.shareData.showDownload) ? View.VISIBLE : View.GONE);
        this.videoDislikeButton.setVisibility(this.shareData.useAnchorView ? View.VISIBLE : View.GONE);
        this.upNumText.setText(String.valueOf(shareData.likeCount));
        this.downNumText.setText(String.valueOf(shareData.downCount));
    }

    private void shareSina() {
        if (this.shareData != null) {
            // Sina uses code 7, written back to shareUrl like the WeiXin and QQ paths.
            this.shareUrl = this.shareUrl.replace("{source}", "7");
            Intent intent = new Intent(this.activity, SinaShareActivity.class);
            intent.putExtra("SinaShare_title", getShareTitle(this.shareData));
            intent.putExtra("SinaShare_content", this.shareData.description);
            intent.putExtra("SinaShare_targetUrl", this.shareUrl);
            intent.putExtra("SinaShare_imageUrl", this.shareData.imageUrl);
            intent.putExtra("SinaShare_from", this.shareData.shareFrom);
            intent.putExtra("sinashare_videoid", this.shareData.videoId);
            intent.putExtra("sinashare_contentid", this.shareData.contentId);
            intent.putExtra("sinashare_cateid", this.shareData.cateId);
            intent.putExtra("sinashare_channelid", this.shareData.channelId);
            intent.putExtra("sinashare_impressionid", this.shareData.impressionId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            AnalyticsHelper.shareToSinaWeibo(this.activity);
        }
    }

    private void shareByEmail() {
        if (this.shareData != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            String title = getShareTitle(this.shareData);
            // Unlike the WeiXin, QQ and Sina paths, this fills code 5 into a local copy and leaves
            // shareUrl as it was.
            String content = this.shareUrl.replace("{source}", "5");
            intent.putExtra("android.intent.extra.SUBJECT", title);
            intent.putExtra("android.intent.extra.TEXT", content + "");
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(this.activity, this.activity.getString(R.string.app_not_install));
            }
        }
    }

    private void shareBySms() {
        if (this.shareData != null) {
            String title = getShareTitle(this.shareData);
            // Code 6 goes into a local copy, and the body is the title, a newline, then the link.
            String content = this.shareUrl.replace("{source}", "6");
            // The smsto: URI has no recipient, so the messaging app asks for one.
            Uri smsToUri = Uri.parse("smsto:");
            Intent sendIntent = new Intent("android.intent.action.VIEW", smsToUri);
            sendIntent.putExtra("sms_body", title + "\n" + content);
            try {
                this.activity.startActivity(sendIntent);
            } catch (Exception e) {
                ToastManager.getInstance().show(this.activity, this.activity.getString(R.string.app_not_install));
            }
        }
    }

    private void shareMore() {
        if (this.shareData != null) {
            String title = getShareTitle(this.shareData);
            // Code 8 goes into a local copy; the chooser lets the user pick any app that accepts
            // plain text.
            String content = this.shareUrl.replace("{source}", "8");
            Intent i = new Intent("android.intent.action.SEND");
            i.setType("text/plain");
            i.putExtra("android.intent.extra.TEXT", title + "\n" + content);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Intent chooserIntent = Intent.createChooser(i, this.activity.getString(R.string.share_choice));
                this.activity.startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                ToastManager.getInstance().show(this.activity, this.activity.getString(R.string.app_not_install));
            }
        }
    }


    /**
     * Must be called before the video-dislike button is tapped for that button to open the popup.
     */
    public void setVideoDislikeView(ImageView videoDislikeView) {
        this.videoDislikeView = videoDislikeView;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onItemClick(ShareItem shareItem) {
        int source = 0;     //1-微信好友，2-微信朋友圈, 3-QQ好友, 4-QQ空间, 5-邮箱, 6-短信，7-微博，8-更多 9-粘贴板
        if (Logger2.isDebugEnabled()) {
            Logger2.debug("KgCommonShareDialog", "onItemClick shareTitle = " + shareItem.title);
        }

        // Types are matched by ordinal. The two WeiXin branches also give StatisticsManager the
        // play mode, source type and share info before the shared report below.
        if (shareItem.shareType.ordinal() == ShareType.WEIXIN_PYQ.ordinal()) {
            this.shareWeixin(1);
            source = 2;
            StatisticsManager.getInstance().setPlayMode(shareData.shareFrom);
            StatisticsManager.getInstance().setSourceType(2);
            StatisticsManager.getInstance().setShareInfo(shareData);
        } else if (shareItem.shareType.ordinal() == ShareType.WEIXIN_FRIEND.ordinal()) {
            this.shareWeixin(0);
            source = 1;
            StatisticsManager.getInstance().setPlayMode(shareData.shareFrom);
            StatisticsManager.getInstance().setSourceType(1);
            StatisticsManager.getInstance().setShareInfo(shareData);
        } else if (shareItem.shareType.ordinal() == ShareType.QQ_FRIEND.ordinal()) {
            this.shareQq(true);
            source = 3;
        } else if (shareItem.shareType.ordinal() == ShareType.QQ_KJ.ordinal()) {
            this.shareQq(false);
            source = 4;
        } else if (shareItem.shareType.ordinal() == ShareType.SINA.ordinal()) {
            this.shareSina();
            source = 7;
        } else if (shareItem.shareType.ordinal() == ShareType.MORE.ordinal()) {
            shareMore();
            source = 8;
        }

        // These steps run for every item; a type that matches no branch is still counted and
        // reported with source 0, and the dialog still closes.
        PlaybackStats.getInstance().markShared();
        StatisticsManager.getInstance().reportShareClickWay(this.shareData, source);
        this.dismiss();
    }

    /**
     * 复制到粘贴板
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copyToClipboard(String text) {
        // Empty text or a missing activity returns without copying and without the success toast.
        if (TextUtils.isEmpty(text) || activity == null) {
            return;
        }

        // From Honeycomb on, the content ClipboardManager with ClipData is used; older devices
        // fall back to the text ClipboardManager.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", text);// 创建普通字符型ClipData
            clip.setPrimaryClip(clipData);// 将ClipData内容放到系统剪贴板里。
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        ToastManager.getInstance().show(R.string.kg_share_copy_success);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        // SMS and email report their source codes here because they are buttons, not adapter
        // items; the link copy below marks the share but sends no click-way report.
        if (i == R.id.share_msm) {
            shareBySms();
            PlaybackStats.getInstance().markShared();
            StatisticsManager.getInstance().reportShareClickWay(shareData, 6);
            dismiss();
        } else if (i == R.id.share_email) {
            shareByEmail();
            PlaybackStats.getInstance().markShared();
            StatisticsManager.getInstance().reportShareClickWay(shareData, 5);
            dismiss();
        } else if (i == R.id.share_link) { //复制到粘贴板
            // Code 9 fills only the copied text; shareUrl itself is left unchanged.
            copyToClipboard(shareUrl.replace("{source}", "9"));
            PlaybackStats.getInstance().markShared();
            dismiss();
        } else if (i == R.id.share_report) {
            Intent intent = new Intent(this.activity, SimpleFragmentActivity.class);
            intent.putExtra("fragmentWho", 74504);
            intent.putExtra("paramsVideoId", shareData.shareVideoId);
            intent.putExtra("paramsContentId", shareData.contentId);
            activity.startActivity(intent);
            dismiss();
        } else if (i == R.id.share_like) {
            // Op 1 likes and -1 undoes a like, chosen from the icon state before the toggle. For
            // example, with likeCount 10, downCount 4 and dislike selected, a tap sends 1, selects
            // like, clears dislike, sets downCount to 3 and likeCount to 11; a second tap sends -1
            // and likeCount goes back to 10.
            int videoUpOp = 1;
            if (likeImage.isSelected()) {
                videoUpOp = -1;
            }
            //互斥逻辑添加 要更新UI显示
            KgUIPlayerDetailsHeaderView.reportVideoOp(videoUpOp, shareData.shareVideoId, shareData.contentId, 0, shareData.statisticsInfo);
            likeImage.setSelected(!likeImage.isSelected());

            // Like and dislike exclude each other, so turning one on clears the other and takes
            // one off its count.
            if (likeImage.isSelected() && dislikeImage.isSelected()) {
                dislikeImage.setSelected(false);
                shareData.downCount--;
                downNumText.setText(String.valueOf(shareData.downCount));
            }
            shareData.likeCount += likeImage.isSelected() ? 1 : -1;
            upNumText.setText(String.valueOf(shareData.likeCount));

            StatisticsManager.getInstance().reportVideoUpDown(true, "1", String.valueOf(videoUpOp), shareData.videoId,
                    shareData.channelId, shareData.impressionId, shareData.source);

        } else if (i == R.id.share_dislike) {
            // Mirrors the like branch with ops 2 and -2, and clears an active like while lowering
            // likeCount by one.
            int videoUpOp = 2; // 踩
            if (dislikeImage.isSelected()) {
                videoUpOp = -2; // 取消踩
            }
            KgUIPlayerDetailsHeaderView.reportVideoOp(videoUpOp, shareData.shareVideoId, shareData.contentId, 0, shareData.statisticsInfo);
            dislikeImage.setSelected(!dislikeImage.isSelected());
            if (dislikeImage.isSelected() && likeImage.isSelected()) {
                likeImage.setSelected(false);
                shareData.likeCount--;
                upNumText.setText(String.valueOf(shareData.likeCount));
            }
            shareData.downCount += dislikeImage.isSelected() ? 1 : -1;
            downNumText.setText(String.valueOf(shareData.downCount));

            StatisticsManager.getInstance().reportVideoUpDown(false, "1", String.valueOf(videoUpOp),
                    shareData.videoId, shareData.channelId, shareData.impressionId, shareData.source);

        } else if (i == R.id.share_fav) {
            // selected is the state before the tap, and every call below sends its negation as the
            // new state.
            boolean selected = favImage.isSelected();
            VideoModel videoModel = new VideoModel(VideoType.OnlineVideo);
            // VideoModel carries the ids through these setters: shareVideoId as key, contentId as
            // share URL, impressionId as page URL, channelId as referer and statisticsInfo as tag.
            videoModel.setKey(shareData.shareVideoId);
            videoModel.setShareUrl(shareData.contentId);
            videoModel.setPageUrl(shareData.impressionId);
            videoModel.setReferer(shareData.channelId);
            videoModel.setTag(shareData.statisticsInfo);
            PlayerExtrasBusiness.reportRecommendAction(videoModel, !selected);
            CollectionChangeEvent event = new CollectionChangeEvent(!selected, shareData.shareVideoId);
            // The icon flips before reportFavoriteClick reads favImage.isSelected(), so the report
            // gets the new state.
            favImage.setSelected(!selected);
            EventBus.getDefault().post(event);
            PlaybackStats.getInstance().setFavorited(selected ? false : true);
            StatisticsManager.getInstance().reportFavoriteClick(shareData.shareFrom, shareData.videoId, shareData.channelId, shareData.contentId, favImage.isSelected(),shareData.impressionId,shareData.source);
        } else if (i == R.id.share_cancel) {
            this.dismiss();
        } else if (i == R.id.share_download) {
            // The dialog stays open; the callback selects the download icon and posts a
            // VideoDownLoadEvent when the download is done.
            DownloadHelper.startDownload(activity, 13, shareData.statisticsInfo, shareData.channelId, shareData.source,
                    shareData.videoId, shareData.contentId, shareData.imageUrl, shareData.title, shareData.duration,
                    new AppHelper.DoneCallback() {
                        @Override
                        public void onDone() {
                            downImage.setSelected(true);
                            VideoDownLoadEvent event = new VideoDownLoadEvent(shareData.videoId, true);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else if (i == R.id.share_video_dislike) {
            // The dialog dismisses whether or not an anchor view was supplied.
            if (videoDislikeView != null) {
                dislikeVideo(videoDislikeView, shareData);
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every path that calls dismiss ends here, including cancel and the share actions.
        Logger2.debug("KgCommonShareDialog", "onDismiss callback = " + dismissListener);
        if (dismissListener != null) {
            dismissListener.onDialogDismiss();
        }
    }

    /**
     * Implemented by callers that need to react after the dialog closes.
     */
    public interface DismissListener {
        void onDialogDismiss();
    }
}
