package com.lanmeza.video.lib;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772044;
        public static final int reverseLayout = 2130772046;
        public static final int spanCount = 2130772045;
        public static final int stackFromEnd = 2130772047;
    }

    public static final class array {
        public static final int color_array = 2131230721;
    }

    public static final class color {
        public static final int add_group_color = 2131296256;
        public static final int auto_play_next_text_color = 2131296257;
        public static final int black = 2131296258;
        public static final int black_a125 = 2131296259;
        public static final int black_p50 = 2131296260;
        public static final int blue_0996ff = 2131296261;
        public static final int blue_half_0996ff = 2131296262;
        public static final int box_sroke_line_color = 2131296263;
        public static final int btn_open_friend_text_color = 2131296264;
        public static final int card_episode_item_bg_normal = 2131296265;
        public static final int card_episode_item_bg_pressed = 2131296266;
        public static final int category_grid_background_color = 2131296267;
        public static final int category_grid_text_color = 2131296268;
        public static final int change_login_way_txt_color = 2131296269;
        public static final int theme_color = 2131296417;
        public static final int color_dddddd = 2131296273;
        public static final int color_ff384b = 2131296274;
        public static final int comment_area_bg = 2131296275;
        public static final int comment_send_text_color = 2131296276;
        public static final int common_card_list_bg = 2131296277;
        public static final int common_dialog_background = 2131296278;
        public static final int common_dialog_text_color = 2131296279;
        public static final int common_dialog_text_pressed_color = 2131296280;
        public static final int common_light_normal_bg_color = 2131296281;
        public static final int common_light_press_bg_color = 2131296282;
        public static final int dark_theme_default_color = 2131296283;
        public static final int dark_theme_default_color_30 = 2131296284;
        public static final int dark_theme_default_color_60 = 2131296285;
        public static final int dark_theme_default_color_70 = 2131296286;
        public static final int default_black = 2131296287;
        public static final int default_tab_select = 2131296288;
        public static final int detail_title_color = 2131296289;
        public static final int detail_title_info = 2131296290;
        public static final int detail_title_season_color = 2131296291;
        public static final int edit_error_tip_bottom_line_error_color = 2131296292;
        public static final int edit_error_tip_bottom_line_normal_color = 2131296293;
        public static final int edit_line_color = 2131296294;
        public static final int edit_tab_text_color = 2131296295;
        public static final int firstRippelColor = 2131296296;
        public static final int first_line_text_color = 2131296297;
        public static final int give_me_fire_item_txt_color = 2131296299;
        public static final int gray = 2131296300;
        public static final int hotspot_select = 2131296301;
        public static final int hotspot_unselect = 2131296302;
        public static final int input_err_txt_hint_color = 2131296311;
        public static final int kg_cache_storege__child_color = 2131296314;
        public static final int kg_comment_plus_one = 2131296315;
        public static final int kg_comment_time_color = 2131296316;
        public static final int kg_comment_user_name_color = 2131296317;
        public static final int kg_feedback_indicator_color = 2131296319;
        public static final int kg_feedback_nav_select_txt_color = 2131296320;
        public static final int kg_feedback_nav_unselect_txt_color = 2131296321;
        public static final int kg_feedback_tab_bg = 2131296322;
        public static final int kg_follow_bg = 2131296323;
        public static final int kg_follow_bg_press = 2131296324;
        public static final int kg_friend_card_item_bg = 2131296325;
        public static final int kg_last_refresh_color = 2131296326;
        public static final int kg_login_head_bg_color = 2131296327;
        public static final int kg_login_prompt_color = 2131296328;
        public static final int kg_more_bg_color = 2131296329;
        public static final int kg_nav_item_txt_color = 2131296330;
        public static final int kg_nav_item_txt_press_color = 2131296331;
        public static final int kg_number_tip_bg = 2131296332;
        public static final int kg_play_ad_color = 2131296333;
        public static final int kg_play_ad_color_50 = 2131296334;
        public static final int kg_primary_color = 2131296335;
        public static final int kg_sdk_main_color = 2131296336;
        public static final int kg_select_follow_tip_bg = 2131296337;
        public static final int kg_setting_link_color = 2131296338;
        public static final int kg_text_color_first = 2131296339;
        public static final int kg_text_color_four = 2131296340;
        public static final int kg_text_color_like = 2131296341;
        public static final int kg_text_color_like_p = 2131296342;
        public static final int kg_text_color_second = 2131296343;
        public static final int kg_text_color_third = 2131296344;
        public static final int kg_update_tip_press_color = 2131296345;
        public static final int kg_upgrade_bg_color = 2131296346;
        public static final int kg_upgrade_now_txt_bg_color = 2131296347;
        public static final int kg_upgrade_txt_press_bg_color = 2131296348;
        public static final int kg_user_home_name_color = 2131296349;
        public static final int kg_user_item_text_color = 2131296350;
        public static final int kg_user_sub_title_color = 2131296351;
        public static final int kg_user_third_title_color = 2131296352;
        public static final int kg_user_title_color = 2131296353;
        public static final int kg_user_title_color2 = 2131296354;
        public static final int kg_video_cut_countdown_allow = 2131296355;
        public static final int kg_video_cut_countdown_bg = 2131296356;
        public static final int kg_video_cut_countdown_forbidden = 2131296357;
        public static final int kg_video_cut_download_progress_bg = 2131296358;
        public static final int kg_video_friend_bg = 2131296359;
        public static final int kg_welcome_guide_like_color = 2131296360;
        public static final int light_blue = 2131296361;
        public static final int light_theme_default_color = 2131296362;
        public static final int light_theme_default_color_20 = 2131296363;
        public static final int light_theme_default_color_30 = 2131296364;
        public static final int light_theme_default_color_38 = 2131296365;
        public static final int light_theme_default_color_54 = 2131296366;
        public static final int light_theme_default_color_60 = 2131296367;
        public static final int light_theme_default_color_87 = 2131296368;
        public static final int list_item_color = 2131296369;
        public static final int list_item_split_color = 2131296370;
        public static final int list_view_deliver_color = 2131296371;
        public static final int main_spark_primary_color = 2131296372;
        public static final int main_spark_secondary_color = 2131296373;
        public static final int new_kg_primary_color = 2131296374;
        public static final int new_kg_text_color_like = 2131296375;
        public static final int new_poly_v2_text_color_colorful = 2131296376;
        public static final int new_pull_refresh = 2131296377;
        public static final int page_title_normal = 2131296378;
        public static final int page_title_selected = 2131296379;
        public static final int player_controller_bg = 2131296380;
        public static final int player_progress_bg = 2131296381;
        public static final int player_progress_bg_new = 2131296382;
        public static final int player_progress_played = 2131296383;
        public static final int player_sniffer_status_text_color = 2131296384;
        public static final int player_ui_bg = 2131296385;
        public static final int player_v_split_line = 2131296386;
        public static final int playlist_count_bg_color = 2131296387;
        public static final int poly_v2_home_tab = 2131296388;
        public static final int poly_v2_home_tab_selected = 2131296389;
        public static final int poly_v2_play_list_item_bg = 2131296390;
        public static final int poly_v2_text_color_colorful = 2131296391;
        public static final int poly_v2_text_color_main = 2131296392;
        public static final int poly_v2_text_color_sub = 2131296393;
        public static final int poly_v2_user_email_bg = 2131296394;
        public static final int popup_window_bg = 2131296395;
        public static final int popup_window_item_txt_color_disable = 2131296396;
        public static final int progress_bar_color = 2131296397;
        public static final int pull_down_refresh_bg_color = 2131296398;
        public static final int pull_down_refresh_ellipse_color = 2131296399;
        public static final int pull_down_refresh_text_bg_color = 2131296400;
        public static final int pull_down_refresh_text_color = 2131296401;
        public static final int red = 2131296402;
        public static final int score_color = 2131296403;
        public static final int secondRippelColor = 2131296404;
        public static final int second_line_text_color = 2131296405;
        public static final int shadow_color = 2131296406;
        public static final int simplify_user_home_name_color = 2131296407;
        public static final int simplify_user_info_color = 2131296408;
        public static final int spark_primary_color = 2131296409;
        public static final int spark_secondary_color = 2131296410;
        public static final int storage_status_full_ring = 2131296411;
        public static final int storage_status_inner_full_ring = 2131296412;
        public static final int subtitle_sync_bg_color = 2131296413;
        public static final int textDark = 2131296414;
        public static final int textLight = 2131296415;
        public static final int text_color_blue = 2131296416;
        public static final int third_line_text_color = 2131296418;
        public static final int tips_clickable_tc = 2131296419;
        public static final int title_area_background_color = 2131296420;
        public static final int title_line_color = 2131296421;
        public static final int transparent = 2131296422;
        public static final int transparent_10 = 2131296423;
        public static final int transparent_8 = 2131296424;
        public static final int update_tip_bg_color = 2131296425;
        public static final int update_tip_text_color = 2131296426;
        public static final int update_tip_txt_color = 2131296427;
        public static final int user_info_color = 2131296428;
        public static final int user_login_dialog_background = 2131296429;
        public static final int user_name_color = 2131296430;
        public static final int v2_window_background_color = 2131296431;
        public static final int v3_card_episode_item_select_color = 2131296432;
        public static final int v3_card_player_poster_describe_color = 2131296433;
        public static final int v3_player_detail_background_color = 2131296434;
        public static final int v4_text_color_main = 2131296435;
        public static final int v4_text_color_second = 2131296436;
        public static final int video_from_source_color = 2131296437;
        public static final int web_dime_color = 2131296438;
        public static final int white = 2131296439;
        public static final int window_background_color = 2131296440;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099708;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099709;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099710;
    }

    public static final class drawable {
        public static final int black_a125 = 2130837839;
        public static final int black_b102 = 2130837840;
        public static final int card_item_press_bg = 2130837841;
        public static final int common_dialog_button_normal_bg = 2130837842;
        public static final int common_dialog_button_press_bg = 2130837843;
        public static final int editable_item_press_bg = 2130837844;
        public static final int give_me_fire_press_color = 2130837845;
        public static final int item_placeholder_color = 2130837846;
        public static final int kg_bf_titile_bg = 2130837847;
        public static final int kg_card_popupwindow_press = 2130837848;
        public static final int poly_v2_friend_play_default = 2130837798;
        public static final int poly_v2_square_play_default = 2130837805;
        public static final int kg_feedback_tab_dbg = 2130837857;
        public static final int kg_pager_sliding_tabs_bg = 2130837858;
        public static final int kg_player_down_bg_color = 2130837859;
        public static final int kg_primary_color_drawable = 2130837860;
        public static final int kg_user_head_bg = 2130837861;
        public static final int kg_user_head_mask_info_bg = 2130837862;
        public static final int kg_user_head_mask_unlogin_bg = 2130837863;
        public static final int list_item_divider = 2130837864;
        public static final int list_item_pressed = 2130837865;
        public static final int poly_v2_play_list_item_pressed = 2130837866;
        public static final int poly_v2_user_exit_pressed_bg = 2130837867;
        public static final int popup_window_item_pressed = 2130837868;
        public static final int progress_bar_color_drawable = 2130837869;
        public static final int ripple_bg_pressed_color = 2130837870;
        public static final int title_line_color = 2130837871;
        public static final int v2_window_background_drawable = 2130837873;
        public static final int v3_card_episode_item_variety_select_color = 2130837874;
        public static final int v4_list_view_divider_color = 2130837875;
        public static final int white = 2130837876;
        public static final int transparent = 2130837872;
        public static final int poly_v2_square_play_default_new = 2130837806;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131361793;
        public static final int status_bar_colorful_view_id = 2131361794;
    }

    public static final class mipmap {
        public static final int user_info_icon_default = 2130903492;
        public static final int user_info_icon_default_login = 2130903494;
    }

    public static final class string {
        public static final int VideoView_error_button = 2131558400;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131558401;
        public static final int VideoView_error_text_unknown = 2131558402;
        public static final int app_name = 2131558405;
        public static final int comment_wan = 2131558423;
        public static final int day_before = 2131558436;
        public static final int day_before1 = 2131558437;
        public static final int hour_before = 2131558466;
        public static final int hour_before1 = 2131558467;
        public static final int just_now = 2131558490;
        public static final int minute_before = 2131558796;
        public static final int minute_before1 = 2131558797;
        public static final int net_tip_no_connect = 2131558798;
        public static final int sdcard_not_exist = 2131558834;
        public static final int yesterday = 2131558917;
        public static final int yesterday1 = 2131558918;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842993, 2130772044, 2130772045, 2130772046, 2130772047};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
