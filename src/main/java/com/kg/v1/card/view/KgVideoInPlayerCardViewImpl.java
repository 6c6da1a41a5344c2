/*
 * Draws one video row inside the player: thumbnail, highlighted title, channel or date line, play
 * count and duration; tapping the row dispatches a Play event. renderCardData takes the video from
 * the item's moment when there is one and from the item's own video info otherwise. A moment also
 * switches the subtitle from the add time to the uploader's nickname. Title highlighting is parsed
 * once per VideoInfo and cached on it with setSpannableText, so rebinding the same video reuses
 * the styled text.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.ImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放器内视频卡片的UI实现
 */
public class KgVideoInPlayerCardViewImpl extends AbsCardItemViewForMain {


    private TextView titleView;
    private ImageView thumbnailView;
    private TextView durationView;
    private TextView watchCountView;
    private TextView channelTitleView;

    private ViewGroup rootView;

    public KgVideoInPlayerCardViewImpl(Context context) {
        super(context);
    }

    public KgVideoInPlayerCardViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        thumbnailView = findViewById(R.id.item_image);
        titleView = findViewById(R.id.item_title);
        durationView = findViewById(R.id.item_duration);
        watchCountView = findViewById(R.id.item_watch_count);
        channelTitleView = findViewById(R.id.item_channel_title);
        // The card itself is the click target. Its padding is set in code to margin_10 on the left
        // and right with zero top and bottom, replacing any padding from the layout.
        rootView = this;
        rootView.setOnClickListener(this);
        rootView.setBackgroundResource(R.drawable.v4_card_item_bg_selector);
         int padding = (int)getResources().getDimension(R.dimen.margin_10);
         rootView.setPadding(padding,0,padding,0);
    }

    @Override
    public void onContentClick(View v) {
        v.getId();
        if (v == rootView) {
            dispatchCardEvent(CardEvent.Play);
        }
    }

    // 将标题中 <<<...>>> 包裹的部分去掉标记并高亮显示
    private void setHighlightedText(TextView tv,VideoInfo videoInfo) {
        // An empty title returns without touching the view, so a recycled card keeps its previous
        // title.
        String text = videoInfo.getTitle();
        if(!TextUtils.isEmpty(text)){
            // Both markers must appear somewhere in the text; otherwise the title is shown
            // unchanged.
            if(text.contains("<<<")&&text.contains(">>>")){
                SpannableStringBuilder style = videoInfo.getSpannableText();
                if(style==null){
                    // The marked text may not contain '<'.
                    Pattern p=Pattern.compile("<<<([^<]*)>>>");
                    Matcher m=p.matcher(text);
                    style = new SpannableStringBuilder(text);
                    List<String> lists = new ArrayList<>();
                    while(m.find()){
                        lists.add(m.group(0));
                    }
                    // Each marker pair is six characters long, so after j matches the builder is
                    // 6*j characters shorter than text, and positions found in text shift left by
                    // that much. Example: 'a<<<bc>>>d<<<e>>>' finds index 1 and then 10. The first
                    // pass spans 1..9 and strips its markers, leaving 'abcd<<<e>>>'. The second
                    // pass computes 10-6=4 and 17-6=11, and the result reads 'abcde' with 'bc' and
                    // 'e' colored. Searching from i, the end of the previous match, stops a
                    // repeated marked word from matching an earlier copy.
                    int i=-1;
                    for(int j=0;j<lists.size();j++) {
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ee173f"));
                        int index = text.indexOf(lists.get(j),i);
                        i = index+lists.get(j).length();
                        int start = index - j*6;
                        int end = i - j*6;
                        style.setSpan(span, start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Opening markers are removed first. Removing those three characters moves
                        // the closing marker to end-6..end-3, which is why the second replace uses
                        // those offsets.
                        style.replace(start,start+3,"");
                        style.replace(end-6,end-3,"");
                    }
                    videoInfo.setSpannableText(style);
                }
                tv.setText(style);
            }else{
                tv.setText(text);
            }
        }
    }

    @Override
    protected void renderCardData(CardItem item) {
        VideoInfo videoItem;
        Moment moment = item.getVideo();
        if (moment==null){
            // Without a moment, the item carries the video directly.
            videoItem = item.getVideoInfo();
        }else{
            videoItem = moment.getVideo();
        }

        // With no video, the card stays as it was last drawn.
        if (videoItem == null) {
            Logger2.warn("KgVideoDefaultCardViewImpl","videoItem object is null !!!!");
            return;
        }

        //标题控制
        setHighlightedText(titleView,videoItem);

        if (moment!=null) {
            if (TextUtils.isEmpty(moment.getUser().getNickName())){
                channelTitleView.setVisibility(GONE);
            }else{
                channelTitleView.setVisibility(VISIBLE);
                channelTitleView.setText(moment.getUser().getNickName());
            }
        }else{
            // With no add time, the subtitle line is hidden rather than shown empty.
            if (TextUtils.isEmpty(videoItem.getAddTime())) {
                channelTitleView.setVisibility(GONE);
            }else{
                channelTitleView.setVisibility(VISIBLE);
                channelTitleView.setText(videoItem.getAddTime());
            }
        }

        //缩略图控制
        if (null != videoItem.getLogos()) {
            // The image is loaded only when logos exist; otherwise the image view keeps whatever
            // it showed before.
            ImageLoader.getInstance().displayImage(videoItem.getLogos().getSmallLogo(), thumbnailView, ImageOptions.getVideoCoverOptions());
        }

        // An item with hasMore set makes the row unclickable.
        rootView.setEnabled(!item.hasMore());

        try{
            // Counts of 10000 or more are divided by 10000, rounded and shown with watch_time_wan,
            // so 15000 becomes 2 and 14999 becomes 1. Smaller counts show the raw string. A play
            // count that is null or not an integer throws here and falls back to the raw string.
            int num = Integer.parseInt(videoItem.getPlayNum());
            if (num>=10000){
                int wan = Math.round(num*1.0f/10000);
                watchCountView.setText(getContext().getString(R.string.watch_time_wan,wan));
            }else {
                watchCountView.setText(getContext().getString(R.string.watch_time_count,videoItem.getPlayNum()));

            }
        }catch (Exception e){
            watchCountView.setText(getContext().getString(R.string.watch_time_count,videoItem.getPlayNum()));
        }

        if (TextUtils.isEmpty(videoItem.getDuration())){
            durationView.setVisibility(GONE);
        }else{
            durationView.setVisibility(VISIBLE);
            durationView.setText(videoItem.getDuration());
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_card_item_video_in_player;
    }
}
