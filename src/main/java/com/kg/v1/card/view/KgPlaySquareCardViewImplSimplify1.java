/*
 * Binds one video moment into a square card layout. initViews looks up the layout's child views
 * into inherited fields, styles the loading spinner and makes this card the click listener for its
 * interactive parts. renderCardData then fills those views from the item's Moment, VideoInfo and
 * User, and reads the fields initViews set, so initViews must have run first. Each bind also
 * paints the video area with a colour picked at random from a resource array, and in debug mode
 * shows diagnostic text.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.toolbox.ServerValues;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardItem;
import com.kg.v1.view.CircleImageView;
import com.kg.v1.view.LoadingDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;

import java.util.Random;

/**视频卡片简化布局1*/
public class KgPlaySquareCardViewImplSimplify1 extends KgPlaySquareCardViewImpl {

    /**
     * Shorter constructors pass null attributes and a zero default style down to the
     * three-argument form.
     */
    public KgPlaySquareCardViewImplSimplify1(Context context) {
        this(context, null);
    }

    public KgPlaySquareCardViewImplSimplify1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KgPlaySquareCardViewImplSimplify1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup getItemContainer(int itemViewType) {
        return super.getItemContainer(itemViewType);
    }

    /**外部调用中事件分发接口
     * */
    @Override
    public Object invokeExtra(int eventType, Object... params) {
        // No event type is handled, so every call returns null whatever the params.
        switch (eventType){
            default:
                return null;
        }
    }

        /**初始化视图
         * */
    @Override
    protected void initViews() {
        // renderCardData picks its random background colour from this array.
        colorArray = this.getResources().obtainTypedArray(R.array.color_array);

        previewImg= (ImageView) this.findViewById(R.id.player_ui_preview_img);
        previewPlayImg= (ImageView) this.findViewById(R.id.player_ui_preview_play_img);
        playerContainer= (FrameLayout) this.findViewById(R.id.player_container);

        movieNameTx= (TextView) this.findViewById(R.id.movie_name_tx);
        watchCountTx= (TextView) this.findViewById(R.id.movie_watch_count_tx);
        reasonTx= (TextView) this.findViewById(R.id.movie_reason_tx);
        likeTx= (TextView) this.findViewById(R.id.movie_like_tx);
        likeTx.setOnClickListener(this);
        commentTx= (TextView) this.findViewById(R.id.movie_comment_tx);
        shareImg= (ImageView) this.findViewById(R.id.movie_share_img);

        userNameTx= (TextView) this.findViewById(R.id.user_info_name_tx);
        userPortraitImg= (CircleImageView) this.findViewById(R.id.user_info_portrait_img);
        loadingImg=  (ImageView) this.findViewById(R.id.player_ui_loading_pb);
        // Spinner inside the loading image: white on a transparent background, no arrow, full
        // opacity (0xff) and trim set from 0 to 0.5.
        loadingDrawable = new LoadingDrawable(getContext(), loadingImg);
        loadingDrawable.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadingDrawable.setColorSchemeColors(new int[]{getResources().getColor(R.color.white)});
        loadingDrawable.updateSizes(0);
        loadingDrawable.setArrowScale(1.0F);
        loadingDrawable.setStartEndTrim(0.0F, .5F);
        loadingDrawable.showArrow(false);
        loadingDrawable.setAlpha(0xff);
        loadingImg.setImageDrawable(loadingDrawable);

        /** 广告占位view */
        playAdLayout = (LinearLayout) this.findViewById(R.id.play_ad_layout);

        videoAreaContainer= (FrameLayout) this.findViewById(R.id.video_area_container);
        videoAreaContainer.setOnClickListener(this);

        movieBaseInfoLayout= (RelativeLayout) this.findViewById(R.id.movie_base_info_layout);
        movieInfoLayout= (RelativeLayout) this.findViewById(R.id.movie_info_layout);
        movieInfoLayout.setOnClickListener(this);

        // These views, together with the like text, video area and info layout, send their clicks
        // to this card's own listener.
        userPortraitImg.setOnClickListener(this);
        userNameTx.setOnClickListener(this);
        commentTx.setOnClickListener(this);
        shareImg.setOnClickListener(this);

        // Only when AppHelper reports it is not initialised is inflateLayout queued with post, so
        // it runs on the UI thread after initViews has returned rather than inside this call.
        if(!AppHelper.isInitialized()){
            this.post(new Runnable() {
                @Override
                public void run() {
                    inflateLayout();
                }
            });
        }

    }

    /**绑定卡片数据
     * */
    @Override
    protected void renderCardData(CardItem cardItem) {

        // The default picture replaces any image from an earlier bind before the logo request is
        // made.
        previewImg.setImageResource(R.drawable.poly_v2_square_play_default_new);

        // cardItem, its Moment, its VideoInfo and its User are used without null checks, so none
        // of them may be null.
        final Moment moment = cardItem.getVideo();
        final VideoInfo videoInfo = moment.getVideo();

        // nextInt(30) gives indexes 0 to 29, so only the first 30 entries of the colour array can
        // be chosen, and a new Random is created on each bind.
        videoAreaContainer.setBackgroundColor(colorArray.getColor(new Random().nextInt(30), 0));

        ImageLoader.getInstance().displayImage(videoInfo.getLogo(), previewImg, ImageOptions.getPreviewOptions());

        //重新设置文字
        movieNameTx.setText(videoInfo.getTitle());

        // An empty comment count or one of exactly "0" leaves the text blank; any other value is
        // formatted by NumberFormatUtil.formatCount.
        if(TextUtils.isEmpty(videoInfo.getCommentNum()) || TextUtils.equals("0", videoInfo.getCommentNum())){
            commentTx.setText("");
        }else {
            String num = NumberFormatUtil.formatCount(getContext(), videoInfo.getCommentNum());
            commentTx.setText(num);
        }

        // The like count follows the same blank rule but is shown as the raw string.
        if(TextUtils.isEmpty(videoInfo.getUpNum()) || TextUtils.equals("0", videoInfo.getUpNum())){
            likeTx.setText("");
        }else {
            likeTx.setText(videoInfo.getUpNum());
        }

        // A non-empty show tag replaces the whole play-count and duration text.
        if(!TextUtils.isEmpty(moment.getShowTag())) {
            watchCountTx.setText(moment.getShowTag());
        }else{
            String playVal;
            try {
                // A null, non-numeric or out-of-int-range play count makes parseInt throw, and the
                // catch shows the raw string with the count format.
                int watchTime = Integer.parseInt(videoInfo.getPlayNum());
                if(watchTime >= 10000){
                    //一万及以上按“万”为单位显示
                    float absoluteValue = ((watchTime * 1.0F) / 10000);
                    // Math.round rounds half up: 15000 gives 1.5 and shows 2, and 123456 gives
                    // 12.3456 and shows 12.
                    int ratio = Math.round(absoluteValue);
                    playVal = getContext().getString(R.string.watch_time_wan, ratio);
                }else{
                    playVal = getContext().getString(R.string.watch_time_count, videoInfo.getPlayNum());
                }
            }catch (Exception e){
                playVal = getContext().
                        getString(R.string.watch_time_count, videoInfo.getPlayNum());
            }
            watchCountTx.setText(playVal + "  " + videoInfo.getDuration());
        }

        // In debug mode the text lists userId (blank when empty), the uid from ServerValues and,
        // when a reason exists, its score passed through formatJson. Otherwise the view is set to
        // GONE.
        if (DebugConfig.isDebugMode()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("userId = ").append(TextUtils.isEmpty(AppContext.userId) ? "" : AppContext.userId).append("\n");
            sb.append("uid = ").append(ServerValues.getInstance().get("uid", "")).append("\n");

            if(moment.getReason() != null) {
                sb.append(formatJson(moment.getReason().getScore()));
            }
            reasonTx.setText(sb.toString());
            reasonTx.setVisibility(View.VISIBLE);
        } else {
            reasonTx.setVisibility(View.GONE);
        }

        final User user = moment.getUser();
        userNameTx.setText(user.getNickName());
        // The 120-size icon is preferred, and the single user icon is used only when there is no
        // icon set.
        if(user.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), userPortraitImg, ImageOptions.getPortraitOptions());
        }else{
            ImageLoader.getInstance().displayImage(user.getUserIcon(), userPortraitImg, ImageOptions.getPortraitOptions());
        }

        // Only an updown of 1 shows the selected like icon. A missing relation or any other value
        // shows the normal icon, and because both branches set it, no earlier state carries over.
        if(moment.getRelation() != null && moment.getRelation().getUpdown() == 1) {
            likeTx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_btn_like_s, 0, 0, 0);
        }else{
            likeTx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_btn_like_middle_n, 0, 0, 0);
        }
    }

    /**卡片布局id
     * */
    @Override
    protected int getLayoutResourceId() {
        // Every id looked up in initViews must exist in this layout, or the listener calls there
        // fail on null.
        return R.layout.kg_v1_card_item_player_square_view_v1;
    }

}
