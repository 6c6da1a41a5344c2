/*
 * Binds one video moment into a square card layout. initViews caches the layout's child views in
 * inherited fields, sets up the loading spinner and makes this card the click listener for several
 * parts. renderCardData then copies data from the item's Moment, VideoInfo and User into those
 * views, and depends on the fields from initViews, so initViews must come first. Debug mode adds a
 * diagnostic text block.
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

/**视频卡片简化布局3*/
public class KgPlaySquareCardViewImplSimplify3 extends KgPlaySquareCardViewImpl {

    /**
     * The one- and two-argument constructors fill in null attributes and a zero style, then chain
     * to the three-argument form.
     */
    public KgPlaySquareCardViewImplSimplify3(Context context) {
        this(context, null);
    }

    public KgPlaySquareCardViewImplSimplify3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KgPlaySquareCardViewImplSimplify3(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // No case is handled, so null is returned for every event type.
        switch (eventType){
            default:
                return null;
        }
    }

        /**初始化视图
         * */
    @Override
    protected void initViews() {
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
        // Spinner configured as white on transparent, with no arrow, full alpha (0xff) and a
        // start-to-end trim of 0 to 0.5.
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

        // Clicks on these views, as on the like text, video area and info layout, are handled by
        // this card's listener.
        userPortraitImg.setOnClickListener(this);
        userNameTx.setOnClickListener(this);
        commentTx.setOnClickListener(this);
        shareImg.setOnClickListener(this);

        // Only when AppHelper is not yet initialised is inflateLayout queued with post, so it runs
        // later on the UI thread, not during initViews.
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

        // The placeholder replaces the previous bind's image before the new logo is requested.
        previewImg.setImageResource(R.drawable.poly_v2_square_play_default_new);

        // The Moment, its VideoInfo and the User read later are dereferenced directly and must not
        // be null.
        final Moment moment = cardItem.getVideo();
        final VideoInfo videoInfo = moment.getVideo();

        ImageLoader.getInstance().displayImage(videoInfo.getLogo(), previewImg, ImageOptions.getPreviewOptions());

        //重新设置文字
        movieNameTx.setText(videoInfo.getTitle());

        // A comment count that is empty or exactly "0" blanks the text; otherwise
        // NumberFormatUtil.formatCount formats it.
        if(TextUtils.isEmpty(videoInfo.getCommentNum()) || TextUtils.equals("0", videoInfo.getCommentNum())){
            commentTx.setText("");
        }else {
            String num = NumberFormatUtil.formatCount(getContext(), videoInfo.getCommentNum());
            commentTx.setText(num);
        }

        // The like count is blanked by the same rule and otherwise shown unformatted.
        if(TextUtils.isEmpty(videoInfo.getUpNum()) || TextUtils.equals("0", videoInfo.getUpNum())){
            likeTx.setText("");
        }else {
            likeTx.setText(videoInfo.getUpNum());
        }

        // When a show tag is present it takes the place of the play count and duration together.
        if(!TextUtils.isEmpty(moment.getShowTag())) {
            watchCountTx.setText(moment.getShowTag());
        }else{
            String playVal;
            try {
                // Null, non-numeric or overflowing play counts make parseInt throw, and the catch
                // uses the raw string with the count format.
                int watchTime = Integer.parseInt(videoInfo.getPlayNum());
                if(watchTime >= 10000){
                    //一万及以上按“万”为单位显示
                    float absoluteValue = ((watchTime * 1.0F) / 10000);
                    // Rounding is half up: 35000 gives 3.5 and shows 4, and 12000 gives 1.2 and
                    // shows 1.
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

        // Debug mode shows userId (blank when empty), the uid from ServerValues and, if a reason
        // exists, its formatJson score. Otherwise the view is hidden with GONE.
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
        // The icon set's 120-size icon wins when present; the single user icon is the fallback.
        if(user.getUserIcons() != null) {
            ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), userPortraitImg, ImageOptions.getPortraitOptions());
        }else{
            ImageLoader.getInstance().displayImage(user.getUserIcon(), userPortraitImg, ImageOptions.getPortraitOptions());
        }

        // Only updown equal to 1 with a non-null relation selects the liked icon. Both branches
        // set a drawable, so each bind overwrites the last one.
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
        // All ids that initViews looks up and attaches listeners to must exist in this layout.
        return R.layout.kg_v1_card_item_player_square_view_v3;
    }

}
