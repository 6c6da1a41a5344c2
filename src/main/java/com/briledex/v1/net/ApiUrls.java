/*
 * Holds server endpoint URLs as strings built once when the class initializes. Four base prefixes
 * come from JVM system properties with built-in defaults. Each endpoint field appends a path to
 * one of those prefixes, and the final block re-exports some endpoints under other names. Because
 * the endpoint fields are final and computed at class load, assigning baseUrl or statsUrl
 * afterwards changes none of them. Overriding a host only works through the system properties set
 * before this class is first used.
 */
package com.briledex.v1.net;

/**
 * All members are static strings; the four base prefixes are non-final, the rest final.
 */
public class ApiUrls {
    public static String baseUrl = "http://" + System.getProperty("videoapp.server", "api.videoapp.example") + "/";
    /**
     * Reads the same videoapp.server property as baseUrl, so setting it sends both API and
     * statistics requests to one host; only the defaults differ.
     */
    public static String statsUrl = "http://" + System.getProperty("videoapp.server", "log.videoapp.example") + "/";
    /**
     * weiboApiUrl and weixinApiUrl share the videoapp.signin property, and here the property must
     * include the scheme because none is prepended.
     */
    public static String weiboApiUrl = System.getProperty("videoapp.signin", "https://api.weibo.com") + "/";
    public static String weixinApiUrl = System.getProperty("videoapp.signin", "https://api.weixin.qq.com") + "/";

    //全局配置接口
    public static final String globalConfigUrl = baseUrl + "v1/config/global.json";
    //首页推荐接口
    public static final String recommendIndexUrl = baseUrl + "v1/recommend/index.json";
    //点赞 取消点赞接口
    public static final String momentLikeUrl = baseUrl + "/v1/moments/like.json";
    //广场列表
    public static final String momentListUrl = baseUrl + "/v2/moments/list.json";
    //广场详情
    public static final String momentInfoUrl = baseUrl + "/v1/moments/info.json";
    //不喜欢
    public static final String recommendDislikeUrl = baseUrl + "v1/recommend/video/dislike.json";
    //dislike配置
    public static final String configDislikeUrl = baseUrl + "v1/config/dislike.json";
    //分类页数据
    public static final String categoryHotListUrl = baseUrl + "v1/category/hot/list.json";
    //获取热门视频列表（品质推荐）
    public static final String hotVideosUrl = baseUrl + "v1/hot/videos.json";
    //品质推荐》角标数字获取接口
    public static final String hotNewNumUrl = baseUrl + "v1/hot/new/num.json";
    //分类查询 筛选接口
    public static final String categoryListUrl = baseUrl + "v1/category/list.json";
    //版本升级接口
    public static final String upgradeUrl = baseUrl + "v1/basic/upgrade.json";
    //检测版本接口
    public static final String upgradeBootUrl = baseUrl + "v1/basic/upgradeBoot.json";
    //记录安装情况
    public static final String installedUrl = baseUrl + "v1/basic/installed.json";
    //最新版本检测接口
    public static final String upgradeLatestUrl = baseUrl + "v1/basic/upgrade.json?type=latest";
    //全局配置bf接口
    public static final String globalConfigBfUrl = baseUrl + "v1/config/global/bf.json";
    //检测plugin更新接口
    public static final String pluginUpgradeUrl = baseUrl + "v1/basic/plugin/upgrade.json";
    //意见反馈接口
    public static final String feedbackUrl = baseUrl + "v1/basic/feedback.json";
    //用户信息
    public static final String myInfoUrl = baseUrl + "v1/user/myinfo.json";
    //退出登录
    public static final String logoutUrl = baseUrl + "v1/user/logout.json";
    //注册
    public static final String registerUrl = baseUrl + "v1/user/register.json";
    //登录
    public static final String loginUrl = baseUrl + "v1/user/login.json";
    //更新信息
    public static final String updateUserUrl = baseUrl + "v1/user/update.json";
    //第三方登录
    public static final String thirdLoginUrl = baseUrl + "v2/user/login/third.json";
    //发送验证码
    public static final String captchaUrl = baseUrl + "v1/user/captcha.json";
    //更绑手机号
    public static final String bindPhoneUrl = baseUrl + "v1/user/bind/phone.json";
    //找回密码
    public static final String findPasswordUrl = baseUrl + "v1/user/findpassword.json";
    //设置密码接口
    public static final String setPasswordUrl = baseUrl + "v1/user/setpassword.json";
    //修改密码接口
    public static final String resetPasswordUrl = baseUrl + "v1/user/resetpassword.json";
    //个人信息接口
    public static final String userInfoUrl = baseUrl + "v1/user/info.json";
    //条款
    public static final String serviceAboutUrl = baseUrl + "about/service.html";
    //条款
    public static final String mkServiceAboutUrl = baseUrl + "about/mk-service.html";
    //绑定第三方登录
    public static final String bindThirdUrl = baseUrl + "v1/user/bind/third.json";
    //仅绑定第三方登录
    public static final String bindThirdOnlyUrl = baseUrl + "v1/user/bind/third/only.json";
    //解绑第三方登录
    public static final String removeThirdUrl = baseUrl + "v1/user/bind/third/remove.json";
    //搜索热词
    public static final String searchHotwordsUrl = baseUrl + "v1/search/hotwords.json";
    //搜索建议
    public static final String searchSuggestUrl = baseUrl + "v1/search/suggest.json";
    //搜索结果页
    public static final String searchVideoUrl = baseUrl + "v2/search/video.json";
    //视频详情
    public static final String videoInfoUrl = baseUrl + "v1/video/info.json";
    //下一个视频
    public static final String videoNextPlayUrl = baseUrl + "v1/video/nextplay.json";
    //相关视频推荐接口
    public static final String recommendVideoAboutUrl = baseUrl + "v1/recommend/video/about.json";
    //评论列表
    public static final String commentListUrl = baseUrl + "v1/comment/list.json";
    //回复列表
    public static final String commentReplyListUrl = baseUrl + "v1/comment/reply/list.json";
    //评论详情
    public static final String commentInfoUrl = baseUrl + "v1/comment/info.json";
    //点赞评论
    public static final String commentUpUrl = baseUrl + "v1/comment/up.json";
    //添加评论
    public static final String commentAddUrl = baseUrl + "v1/comment/add.json";
    //评论喜欢列表
    public static final String commentUpUsersUrl = baseUrl + "v1/comment/upusers.json";
    //视频举报
    public static final String videoReportUrl = baseUrl + "v1/video/report.json";
    //视频顶踩
    public static final String videoUpDownUrl = baseUrl + "v1/video/updown.json";
    //启动打点
    public static final String statsCollectStartUrl = statsUrl + "collect/start/";
    //退出打点
    public static final String statsCollectExitUrl = statsUrl + "collect/exit/";
    //播放打点
    public static final String statsCollectPlayUrl = statsUrl + "collect/play/";
    //用户事件
    public static final String statsCollectEventUrl = statsUrl + "collect/event/";
    //api接口 错误率
    public static final String errorApiUrl = statsUrl + "/error/api/";
    //视频播放错误打点
    public static final String errorPlayUrl = statsUrl + "/error/play/";
    //视频预加载cdn打点接口
    public static final String statsCollectPreloadUrl = statsUrl + "collect/preload/";
    //收藏列表
    public static final String favoriteListUrl = baseUrl + "v1/favorite/video/list.json";
    //收藏添加
    public static final String favoriteAddUrl = baseUrl + "v1/favorite/video/add.json";
    //收藏视频删除
    public static final String favoriteDelUrl = baseUrl + "v1/favorite/video/del.json";
    //收藏视频批量删除
    public static final String favoriteDelsUrl = baseUrl + "v1/favorite/video/dels.json";
    //video/up/list接口
    public static final String upVideoListUrl = baseUrl + "v1/video/up/list.json";
    //video/up/dels接口
    public static final String upVideoDelsUrl = baseUrl + "v1/video/up/dels.json";
    //历史记录添加
    public static final String historyAddUrl = baseUrl + "v1/history/video/add.json";
    //删除历史记录
    public static final String historyDelsUrl = baseUrl + "v1/history/video/dels.json";
    //历史记录接口
    public static final String historyListUrl = baseUrl + "v1/history/video/list.json";
    //订阅视频
    public static final String subscribeVideosUrl = baseUrl + "v1/subscribe/videos.json";
    //播放次数
    public static final String videoPlayUrl = baseUrl + "v1/video/play.json";
    //播放次数
    public static final String videoPlaysUrl = baseUrl + "v1/video/plays.json";
    //视频分享
    public static final String shareVideoSmallUrl = baseUrl + "v1/share/video/small.json";
    //关注页
    public static final String followUserPageUrl = baseUrl + "v2/follow/user/page.json";
    //关注用户推荐
    public static final String followUserRecommendUrl = baseUrl + "v1/follow/user/recommend.json";
    //首次安装获取关注用户
    public static final String followUserInstallRecommendUrl = baseUrl + "/v1/follow/user/install/recommend.json";
    //关注列表
    public static final String followUserListUrl = baseUrl + "v1/follow/user/list.json";
    //关注用户接口
    public static final String followUserAddUrl = baseUrl + "v1/follow/user/add.json";
    //批量关注用户接口
    public static final String followUserAddsUrl = baseUrl + "v1/follow/user/adds.json";
    //取消关注用户
    public static final String followUserDelUrl = baseUrl + "v1/follow/user/del.json";
    //关注新内容数字接口
    public static final String followNewNumUrl = baseUrl + "v1/follow/new/num.json";
    //设备初始化
    public static final String deviceInitUrl = baseUrl + "v1/device/init.json";
    //下载成功添加历史记录
    public static final String historyDownloadAddUrl = baseUrl + "v1/history/video/download/add.json";
    //本地消息接口
    public static final String localMessageUrl = baseUrl + "v1/message/local.json";
    //开屏广告接口
    public static final String adsBootUrl = baseUrl + "v1/ads/boot.json";
    //播放过程广告接口
    public static final String adsPlayUrl = baseUrl + "v1/ads/play.json";
    //配置文件上传接口
    public static final String configUploadUrl = baseUrl + "v1/config/upload.json";
    //上传视频添加
    public static final String videoAddUrl = baseUrl + "v1/video/add.json";
    //删除视频
    public static final String videoDelUrl = baseUrl + "v1/video/del.json";
    //我上传的视频
    public static final String myVideoUrl = baseUrl + "v1/video/my.json";
    //视频播放地址
    public static final String videoSourceUrl = baseUrl + "v1/video/url.json";
    //预加载视频播放地址
    public static final String videoSourcesUrl = baseUrl + "v1/video/urls.json";
    //推送绑定
    public static final String pushBindUrl = baseUrl + "v1/push/bind.json";
    //我的通知
    public static final String messageNotificationUrl = baseUrl + "v1/message/notification.json";
    //热点分类
    public static final String hotCategoryUrl = baseUrl + "v1/hot/category.json";
    //新版本介绍
    public static final String upgradeIntroUrl = baseUrl + "v1/basic/upgrade/intro.json";
    //微博用户信息
    public static final String weiboUserShowUrl = weiboApiUrl + "2/users/show.json";
    //微信用户信息
    public static final String weixinUserInfoUrl = weixinApiUrl + "sns/userinfo";

    /**
     * Aliases below must stay after the fields they copy: static initializers run top to bottom,
     * and Java rejects a simple-name reference to a field declared later.
     */
    public static final String AUTO_PLAY_URL = videoNextPlayUrl;
    public static final String BIND_PHONE = bindPhoneUrl;
    /**
     * CATEGORY_NEW_URL, DEFAULT_PAGE_URI and HOT_SPOT_LIST_URL all resolve to hotVideosUrl, so
     * they point at one endpoint.
     */
    public static final String CATEGORY_NEW_URL = hotVideosUrl;
    /**
     * Resolves to the hot category list, while INDEX_CATE_URL below resolves to the plain category
     * list.
     */
    public static final String CATEGORY_URL = categoryHotListUrl;
    public static final String COMMENT_DETAILS = commentInfoUrl;
    public static final String COMMENT_LIST_URL = commentListUrl;
    public static final String COMMENT_REPLY_LIST = commentReplyListUrl;
    public static final String COMMENT_SEND = commentAddUrl;
    /**
     * COMMENT_SUPPORT and COMMENT_SUPPORT_URL are both commentUpUrl; likewise COMMENT_SEND and
     * SEND_COMMENT_URL are both commentAddUrl.
     */
    public static final String COMMENT_SUPPORT = commentUpUrl;
    public static final String COMMENT_SUPPORT_URL = commentUpUrl;
    /**
     * CONFIG_URL is the global config endpoint; globalConfigBfUrl and upgradeUrl have no alias.
     */
    public static final String CONFIG_URL = globalConfigUrl;
    public static final String DEFAULT_PAGE_URI = hotVideosUrl;
    /**
     * DEFINITION_URL and RECOMMEND_URL both resolve to the related-videos recommendation endpoint.
     */
    public static final String DEFINITION_URL = recommendVideoAboutUrl;
    /**
     * Resolves to the basic/installed endpoint on the API host.
     */
    public static final String DELIVER_INSTALLED_PACKAGES = installedUrl;
    /**
     * ERROR_URL, EVENT_URL, EXIT_URL, PLAY_URL, PRELOAD_URL, START_URL and VIDEO_ERROR_URL are
     * built on statsUrl, so they go to the statistics host rather than baseUrl.
     */
    public static final String ERROR_URL = errorApiUrl;
    public static final String EVENT_URL = statsCollectEventUrl;
    public static final String EXIT_URL = statsCollectExitUrl;
    /**
     * FOLLOW_URL and FOLLOW_USER both resolve to the single follow endpoint; FOLLOW_USERS uses the
     * batch one.
     */
    public static final String FOLLOW_URL = followUserAddUrl;
    public static final String FOLLOW_USER = followUserAddUrl;
    public static final String FOLLOW_USERS = followUserAddsUrl;
    public static final String HOT_SPOT_CATEGORY_URL = hotCategoryUrl;
    public static final String HOT_SPOT_LIST_URL = hotVideosUrl;
    public static final String INDEX_CATE_URL = categoryListUrl;
    public static final String MINE_NOTIFICATION_URL = messageNotificationUrl;
    /**
     * PASSWORD_LOGIN is the v1 login endpoint, while THIRD_PARTY_LOGIN below is the v2 one.
     */
    public static final String PASSWORD_LOGIN = loginUrl;
    public static final String PLAY_URL = statsCollectPlayUrl;
    public static final String PRELOAD_URL = statsCollectPreloadUrl;
    /**
     * PRE_CACHE_URL is the plural videoSourcesUrl, while QUERY_VIDEO_URI below is the single
     * videoSourceUrl.
     */
    public static final String PRE_CACHE_URL = videoSourcesUrl;
    public static final String PUSH_BIND = pushBindUrl;
    public static final String QUERY_VIDEO_URI = videoSourceUrl;
    public static final String RECOMMEND_URL = recommendVideoAboutUrl;
    /**
     * RECOMMEND_USERS is the general follow-recommendation endpoint; the first-install variant
     * followUserInstallRecommendUrl is not aliased.
     */
    public static final String RECOMMEND_USERS = followUserRecommendUrl;
    /**
     * REPORT_URL is the video report endpoint; VIDEO_UP_DOWN below is the up/down vote endpoint.
     */
    public static final String REPORT_URL = videoReportUrl;
    /**
     * RESET_PASSWORD_BY_PHONE maps to the find-password endpoint and RESET_PASSWORD_WITH_CODE to
     * set-password; neither uses resetPasswordUrl.
     */
    public static final String RESET_PASSWORD_BY_PHONE = findPasswordUrl;
    public static final String RESET_PASSWORD_WITH_CODE = setPasswordUrl;
    public static final String SEARCH_HOT_KEY_URL = searchSuggestUrl;
    public static final String SEARCH_RESULT_URL = searchVideoUrl;
    public static final String SEND_COMMENT_URL = commentAddUrl;
    public static final String SEND_FEEDBACK = feedbackUrl;
    /**
     * SEND_RESET_CODE and SEND_SMS_CODE are the same captcha endpoint.
     */
    public static final String SEND_RESET_CODE = captchaUrl;
    public static final String SEND_SMS_CODE = captchaUrl;
    /**
     * Both agreement constants point at HTML pages under about/ on the API host, not at JSON
     * endpoints.
     */
    public static final String SPECIAL_USER_AGREEMENT_URL = mkServiceAboutUrl;
    /**
     * Boot-screen ads endpoint; adsPlayUrl has no alias here.
     */
    public static final String STARTUP_AD_URL = adsBootUrl;
    public static final String START_URL = statsCollectStartUrl;
    /**
     * SUBSCRIPTION_URL is the v2 follow page endpoint, not subscribeVideosUrl.
     */
    public static final String SUBSCRIPTION_URL = followUserPageUrl;
    /**
     * SUBTITLE_URL and VIDEO_INFO_URL both resolve to videoInfoUrl.
     */
    public static final String SUBTITLE_URL = videoInfoUrl;
    /**
     * Resolves to the v2 third-party login; the bindThird URLs for binding accounts have no alias.
     */
    public static final String THIRD_PARTY_LOGIN = thirdLoginUrl;
    /**
     * UNFOLLOW_URL and UNFOLLOW_USER both resolve to followUserDelUrl.
     */
    public static final String UNFOLLOW_URL = followUserDelUrl;
    public static final String UNFOLLOW_USER = followUserDelUrl;
    public static final String UPDATE_INTRO_URL = upgradeIntroUrl;
    /**
     * UPDATE_USER_INFO resolves to user/update; UPDATE_INTRO_URL above is the upgrade introduction
     * endpoint.
     */
    public static final String UPDATE_USER_INFO = updateUserUrl;
    public static final String USER_AGREEMENT_URL = serviceAboutUrl;
    public static final String USER_HOME_PAGE = userInfoUrl;
    /**
     * USER_INFO resolves to the logout endpoint, while USER_INFO_BY_TOKEN resolves to myInfoUrl
     * and USER_HOME_PAGE to userInfoUrl.
     */
    public static final String USER_INFO = logoutUrl;
    public static final String USER_INFO_BY_TOKEN = myInfoUrl;
    /**
     * VERIFY_CODE resolves to registerUrl, not captchaUrl.
     */
    public static final String VERIFY_CODE = registerUrl;
    public static final String VIDEO_ERROR_URL = errorPlayUrl;
    public static final String VIDEO_INFO_URL = videoInfoUrl;
    public static final String VIDEO_UP_DOWN = videoUpDownUrl;
    /**
     * The lower-case aliases map to favorites (batch delete, single delete, add), the
     * recommendation index, download history and play counting; each holds exactly its right-hand
     * field's value.
     */
    public static final String batchListUrl = favoriteDelsUrl;
    public static final String cancelRecommendUrl = favoriteDelUrl;
    public static final String defaultUrl = recommendIndexUrl;
    public static final String recommendUrl = favoriteAddUrl;
    public static final String sourceLogUrl = historyDownloadAddUrl;
    /**
     * Resolves to the single-video play count endpoint; the batch videoPlaysUrl has no alias.
     */
    public static final String watchStatisticsUrl = videoPlayUrl;
}
