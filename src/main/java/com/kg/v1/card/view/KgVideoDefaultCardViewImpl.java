/*
 * Renders a video as a list card with a highlighted title, a channel or date line, a cover, play
 * count and duration, plus an optional more menu and an optional watch label. renderCardData takes
 * the video from the item's moment when there is one, and from its VideoInfo otherwise. It also
 * decides whether the more icon and the watch label show. onContentClick sends a card tap to the
 * watch label action when that label is visible and to a Play event otherwise. A tap on the more
 * icon opens a popup for the VideoInfo stored in its tag.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.update.BfSdkConfigTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.ImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 默认卡片
 */
public class KgVideoDefaultCardViewImpl extends AbsCardItemViewForMain {
	
	private ImageView coverImage;
	private TextView titleText;
	private TextView durationText;
	private TextView watchCountText;
	private TextView channelText;
	private ViewGroup rootView;
	private ImageView moreImage;
	private TextView watchAtKgText;
	
	public KgVideoDefaultCardViewImpl(Context context) {
		super(context);
	}

	public KgVideoDefaultCardViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each <<<...>>> run in the title is colored and its markers are removed. The result is cached
	 * on the VideoInfo with setSpannableText, so parsing happens only on the first render of that
	 * video.
	 */
	private void applyTitle(TextView titleView, VideoInfo video) {
        String title = video.getTitle();
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("<<<") && title.contains(">>>")) {
                SpannableStringBuilder builder = video.getSpannableText();
                if (builder == null) {
                    // [^<]* ends a match at any '<'; if nothing matches, the builder stays the
                    // unchanged title.
                    Matcher m = Pattern.compile("<<<([^<]*)>>>").matcher(title);
                    builder = new SpannableStringBuilder(title);
                    List<String> list = new ArrayList<String>();
                    while (m.find()) {
                        list.add(m.group(0));
                    }
                    int lastIndexWithHightlight = -1;
                    for (int i = 0; i < list.size(); i++) {
                        // <<< >>>之间填充的文字颜色
                        ForegroundColorSpan highlightColorSpan = new ForegroundColorSpan(Color
                                .parseColor("#ee173f"));
                        int startIndex = title.indexOf(list.get(i), lastIndexWithHightlight);
                        lastIndexWithHightlight = startIndex + list.get(i).length();

                        // Each earlier match has already lost 6 marker characters, so title
                        // indexes shift by i * 6. For "a<<<b>>>c<<<d>>>", match 0 spans 1..8 and
                        // the builder becomes "abc<<<d>>>". Match 1 sits at 9..16 in the title,
                        // which is 3..10 in the builder, leaving "abcd" with b and d colored.
                        int start = startIndex - i * 6;
                        int end = lastIndexWithHightlight - i * 6;
                        builder.setSpan(highlightColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // The opening marker goes first, and the closing one then sits at end - 6
                        // to end - 3; the inclusive span shrinks with both deletions and ends up
                        // covering only the inner text.
                        builder.replace(start, start + 3, "");
                        builder.replace(end - 6, end - 3, "");
                    }
                    video.setSpannableText(builder);
                }
                titleView.setText(builder);
            } else {
                titleView.setText(title);
            }
        }
    }
	
	private void handleWatchAtKgClick() {
        Moment moment = cardDataItem.getVideo();
        // Falls back to the item's VideoInfo when there is no moment, the same source
        // renderCardData uses.
        VideoInfo videoItem = null;
        if (moment == null) {
        	videoItem = cardDataItem.getVideoInfo();
        } else {
            videoItem = moment.getVideo();
        }
		// When tryOpenVideo returns false, the download started with code 3 and a no-download
		// click report follow; otherwise a download-tip click is reported.
		if (!AppUtil.tryOpenVideo(getContext(), videoItem.getVideoId())) {
			BfSdkConfigTools.downloadApp(getContext().getApplicationContext(), 3);
			StatisticsManager.getInstance().reportNoDownloadTipClick(videoItem.getVideoId(), videoItem.getContentId(), videoItem.getExtraA());
		}else{
			StatisticsManager.getInstance().reportDownloadTipClick(videoItem.getVideoId(), videoItem.getContentId(), videoItem.getExtraA());
		}
    }

	@Override
	protected void initViews() {
		coverImage = (ImageView) findViewById(R.id.item_image);
		titleText = (TextView) findViewById(R.id.item_title);
		durationText = (TextView) findViewById(R.id.item_duration);
		watchCountText = (TextView) findViewById(R.id.item_watch_count);
		channelText = (TextView) findViewById(R.id.item_channel_title);
		watchAtKgText = (TextView) findViewById(R.id.item_watch_at_kg);
		moreImage = (ImageView) findViewById(R.id.item_page_more);
		// The card view itself is the click target for the whole item; onContentClick compares
		// against this identity.
		rootView = this;
		rootView.setOnClickListener(this);
		rootView.setBackgroundResource(R.drawable.v4_card_item_bg_selector);
		int space = (int) getResources().getDimension(R.dimen.margin_8);
		rootView.setPadding(0, space, 0, space);

        // The label gets a listener only when the feature is enabled.
        if (AppHelper.isWatchAtKgEnabled()) {
            watchAtKgText.setOnClickListener(this);
        }
	}

	@Override
	public void onContentClick(View view) {
		int id = view.getId();
		if (view == rootView) {
			// While the label is showing, a tap anywhere on the card acts like a tap on the label.
			if(AppHelper.isWatchAtKgEnabled() && watchAtKgText != null && watchAtKgText.getVisibility() == View.VISIBLE){
				handleWatchAtKgClick();
			}else{
				dispatchCardEvent(CardEvent.Play);
			}
		} else if(id == R.id.item_watch_at_kg){
			handleWatchAtKgClick();
		}else if (id == R.id.item_page_more) {
            // Only renderCardData sets this tag, when it shows the icon, so a missing tag opens
            // nothing.
            if (moreImage != null && moreImage.getTag() instanceof VideoInfo) {
            	VideoInfo videoInfo = (VideoInfo) moreImage.getTag();
            	VideoPopupDialog dialog = new VideoPopupDialog(getContext(), videoInfo, cardDataItem.getTip());
                dialog.show();
            }
        }
	}

	@Override
	protected void renderCardData(CardItem item) {
		VideoInfo videoItem = null;
		final Moment video = item.getVideo();
		if (video == null) {
			videoItem = item.getVideoInfo();
		} else {
			videoItem = video.getVideo();
		}
		// Without a video the card keeps its previous contents and only logs.
		if (videoItem == null) {
			Logger2.error("KgVideoDefaultCardViewImpl", "videoItem object is null !!!!");
			return;
		}
		applyTitle(titleText, videoItem);
		if (video != null) {
			// With a moment, the second line shows the user's nickname; without one it shows the
			// add time. Empty text hides the line.
			if (TextUtils.isEmpty(video.getUser().getNickName())) {
				channelText.setVisibility(View.GONE);
			} else {
				channelText.setVisibility(View.VISIBLE);
				channelText.setText(video.getUser().getNickName());
			}
		} else {
			if (TextUtils.isEmpty(videoItem.getAddTime())) {
				channelText.setVisibility(View.GONE);
			} else {
				channelText.setVisibility(View.VISIBLE);
				channelText.setText(videoItem.getAddTime());
			}
		}
		if (videoItem.getLogos() !=null) {
			ImageLoader.getInstance().displayImage(videoItem.getLogos().getSmallLogo(), coverImage, ImageOptions.getVideoCoverOptions());
		}
		// Disabled while item.hasMore() is true, and a disabled view does not fire its click
		// listener.
		rootView.setEnabled(!item.hasMore());
		String watchCountStr;
		try {
			int count = Integer.parseInt(videoItem.getPlayNum());
			// Counts of 10000 and up are shown in units of ten thousand, rounded: 123456 gives
			// 12.3456, shown as 12. Smaller counts and unparsable strings, null included, show the
			// raw text in the count format.
			if (count >= 10000) {
				int temp = Math.round((float)count/10000);
				watchCountStr = getContext().getString(R.string.watch_time_wan, temp);
				watchCountText.setText(watchCountStr);
			} else {
				watchCountStr = getContext().getString(R.string.watch_time_count, videoItem.getPlayNum());
				watchCountText.setText(watchCountStr);
			}
		} catch (Exception e) {
			watchCountStr = getContext().getString(R.string.watch_time_count, videoItem.getPlayNum());
			watchCountText.setText(watchCountStr);
		}
		if (TextUtils.isEmpty(videoItem.getDuration())) {
			durationText.setVisibility(View.GONE);
		} else {
			durationText.setVisibility(View.VISIBLE);
			durationText.setText(videoItem.getDuration());
		}
		// The more icon appears only when the menu is not hidden globally and the moment's
		// position is 4 or 26; whenever the icon is hidden, the title gets a right padding of
		// margin_10.
		if (AppHelper.isMoreMenuHidden()) {
			titleText.setPadding(0,0,(int) getResources().getDimension(R.dimen.margin_10), 0);
			moreImage.setVisibility(View.GONE);
		} else {
			if (video != null && (video.getVideo().getPosition() == 4 || video.getVideo().getPosition() == 26)) {
				moreImage.setTag(videoItem);
				moreImage.setVisibility(View.VISIBLE);
				moreImage.setOnClickListener(this);
				titleText.setPadding(0,0,0,0);
			} else {
				titleText.setPadding(0,0,(int) getResources().getDimension(R.dimen.margin_10), 0);
				moreImage.setVisibility(View.GONE);
			}
		}
				
		// Entry 3 of the shared config items; a null collection means no label.
		BfSdkConfigTools.ConfigItem configItem = BfSdkConfigTools.configItems == null ? null : BfSdkConfigTools.configItems.get(3);
		// When any of these conditions fails, the label is hidden. It is shown only for
		// position 4 at list position 0.
		if(AppHelper.isWatchAtKgEnabled() && configItem != null && configItem.status == 1 && watchAtKgText != null && video != null){
			// position is the card's list index; every render that reveals the label also reports
			// a show event.
			if(video.getVideo().getPosition() == 4 && position == 0){
                watchAtKgText.setText(configItem.text);
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                watchAtKgText.setTextColor(Color.parseColor(configItem.textColor));
                watchAtKgText.setVisibility(View.VISIBLE);
                StatisticsManager.getInstance().reportDownloadTipShow(video.getVideo().getVideoId(), video.getVideo().getContentId(), video.getVideo().getExtraA());
			}else{
				watchAtKgText.setVisibility(View.GONE);
			}
		} else if (watchAtKgText != null) {
			watchAtKgText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.kg_v1_card_item_video_default;
	}
	
	

}
