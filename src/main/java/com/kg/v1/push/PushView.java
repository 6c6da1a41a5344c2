/*
 * Registers device push tokens with the server and turns incoming push messages into
 * notifications, direct jumps or statistics events. When a push client reports a token,
 * onRegisterSuccess clears the stored token and calls bindToken, which caches a
 * "pushId:…;pushType:…;pushSDK:…" string before posting it to ApiUrls.PUSH_BIND. A successful
 * response stores the pushId under KEY_TOKEN plus the client type; a failure, or a later
 * checkPushBind run that finds an empty token, replays the cached string through retryBindToken.
 * Incoming messages pass through showMsg's toggle and time gates before showMsgNotification posts
 * them, and a notification tap reaches dispatch through a VideoPushMsg stored in the "key1" extra.
 */
package com.kg.v1.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanveto.player.R;
import com.lanveto.push.DefaultPushView;
import com.lanveto.push.IMessage;
import com.lanveto.push.PushClient;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.helper.AppHelper;
import com.kg.v1.WelcomeActivity;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ActivityStateUtil;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Two settings entries are kept for each client push type: KEY_TOKEN plus the type holds the
 * pushId once a bind has succeeded ("" while a bind is pending), and KEY_PUSH_CACHE plus the type
 * holds the last bind string to replay.
 */
public class PushView extends DefaultPushView{

	public static final String KEY_TOKEN = "token";
	private static final String KEY_PUSH_CACHE = "bindCache";
	/**
	 * Set to true by onCreate, which dispatch calls on every entry.
	 */
	private static boolean sMainIsCreated = false;
	
	/**
	 * 绑定
	 * 
	 * @param pushType @see IMessage
	 */
	private void bindToken(final int pushType,final String pushId){
		 // Maps the client push type to the server's pushType and pushSDK values; for example
		 // client type 3 is sent as pushType 5 with pushSDK "2705". A type outside 1 to 6 is sent
		 // unchanged with pushSDK left at "1".
		 final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
		final int pushType2;
		
		final HashMap<String, String> prarms = new HashMap<String, String>();
		prarms.put("pushId", pushId);
		String pushSdk2 = "1";
		if(pushType == 1){  //mipush
			 pushSdk2 = "312";
			 pushType2 = 2;
			 Logger2.info("Push", "@init mipush");
		}else if(pushType == 2){  //jpush
			pushSdk2 = "219";
			pushType2 = 1;
			 Logger2.info("Push", "@init jpush");
		}else if(pushType == 3){  //hw push
			pushSdk2 = "2705";
			pushType2 = 5;
			Logger2.info("Push", "@init hwpush");
		}else if(pushType == 4){  //um upush
			pushSdk2  = "301";
			pushType2 = 6;
			Logger2.info("Push", "@init upush");
		}else if(pushType == 5){  //bpush
			pushSdk2  = "53099";
			pushType2 = 9;
			Logger2.info("Push", "@init bpush");
		}else if(pushType == 6){  //G push
			pushSdk2  = "1";
			pushType2 = 10;
			Logger2.info("Push", "@init gpush");
		}else{
			pushType2 = pushType;
		}
		prarms.put("pushType", String.valueOf(pushType2));
		prarms.put("pushSDK", pushSdk2);
		prarms.put("_token", NumberFormatUtil.format(SettingsManager.getInstance().getString("kgUserToken", null)));
		// The string is built in the "key:value;" layout that retryBindToken splits back into
		// request parameters.
		final StringBuilder bindInfo = new StringBuilder();
		bindInfo.append("pushId:").append(pushId).append(";");
		bindInfo.append("pushType:").append(String.valueOf(pushType2)).append(";");
		bindInfo.append("pushSDK:").append(pushSdk2);
		
		//缓存绑定注册信息 bindCache+pushType -> pushId:string;pushType:int;pushSDK:string
		cacheBindInfo(bindInfo.toString(),pushType);
		// The string is cached before the request is sent, so it is already stored if the app dies
		// before any reply arrives and checkPushBind can replay it later.
		final ParamsStringRequest request = new ParamsStringRequest(ApiUrls.PUSH_BIND, prarms, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(CardParser.isSuccess(response)){
					// Only a response that CardParser accepts as success stores the pushId; any
					// other body leaves the token empty so a later check retries the bind.
					saveBindSuccInfo(pushType, pushId);
				}
				Logger2.debug("Push","bind succ="+response);
				
				if(Logger2.isDebug()){
					//验证绑定后直接检测
					checkPushBind(-1);
					Logger2.debug("Push","1 try again bind="+bindInfo.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger2.debug("Push","bind error="+error);
				Logger2.debug("Push","2 try again bind="+error);
				if(Logger2.isDebug()){
				  Logger2.debug("Push","2 try again bind="+bindInfo.toString());
				}
				// After Volley's own retries are used up, the cached string is posted once more;
				// the reply to that attempt is only logged on failure.
				retryBindToken(bindInfo.toString(), pushType);
			}
		});
		// Volley timeout of 5000 ms, up to 10 retries, backoff multiplier 1, so the timeout stays
		// at 5000 ms on each retry.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 10, 1f));
		request.setTag("Push"+pushType);
		queue.add(request);

	}
	
	
	/**
	 * 缓存绑定注册信息
	 */
	private void cacheBindInfo(String bindInfo,int pushType){
		// An empty string is not written, so an earlier cached entry for the type is kept.
		if(!TextUtils.isEmpty(bindInfo)){
			SettingsManager.getInstance().putString(KEY_PUSH_CACHE+pushType, bindInfo);
		}
	}
	/**
	 * Lets only one background check run at a time; it is cleared in the finally block so a thrown
	 * error does not block later checks.
	 */
	private static volatile boolean mIsCheckPushBind = false;
	/**
	 * 检测推送token、注册信息.
	 */
	public static void chechPushBind() {
		// getSupportPushType returns 1 or -1, so this checks either type 1 alone or all four
		// cached types.
		checkPushBind(getSupportPushType());
	}
	/**
	 * 检测推送token、注册信息.
	 * pushType 具体推送token
	 */
	public static void checkPushBind(final int pushType) {
		if(!mIsCheckPushBind) {
			mIsCheckPushBind = true;
			ThreadManager.getInstance().execute(new Runnable() {
				public void run() {
					try {
						// Types 1, 3, 4 and 5 are scanned by default; only a pushType of exactly 1
						// narrows the scan to that one type.
						int pushTypes[] = new int[]{ 1, 3, 4, 5 };
						if(pushType == 1){
							pushTypes = new int[]{1};
						}
						for(int pushT : pushTypes){
							String pushToken = SettingsManager.getInstance().getString(KEY_TOKEN + pushT, null);
							// An empty token means no bind has succeeded since the last
							// registration, so the cached bind string for that type is replayed.
							if (TextUtils.isEmpty(pushToken)){//推送token值空的
								String info = SettingsManager.getInstance().getString(KEY_PUSH_CACHE + pushT, null);
								if(!TextUtils.isEmpty(info)){
									retryBindToken(info, pushT);
								}	
							}
						}
					} catch (Throwable e) {
					} finally {
						mIsCheckPushBind = false;
					}
				}
			});
		}
	}
	
	
	
	/**
	 * 保存绑定成功标志 标识绑定成功.
	 * tag：标识绑定成功tag
	 */
	private static void saveBindSuccInfo(int pushType, String tag){
		// An empty tag is ignored, so the stored token is never cleared through this path.
		if (!TextUtils.isEmpty(tag)) {
			SettingsManager.getInstance().putString(KEY_TOKEN + pushType, tag);
		}
	}
	/**
	 * 获取所在平台的推送类型.
	 * 
	 * @return int
	 */
	public static final int getSupportPushType() {
		// Returns 1 when DeviceUtils.isXiaomiDevice reports true and -1 otherwise.
		if(DeviceUtils.isXiaomiDevice()){
			return 1;
		}
		return -1;
	}
	
	private void resetBindSuccInfo(int pushType){
		 // Writing "" instead of removing the key makes checkPushBind treat the type as unbound
		 // until the new bind succeeds.
		 SettingsManager.getInstance().putString(KEY_TOKEN + pushType, "");
	}
	
	
	private static void retryBindToken(String bindInfo, final int pushType){
		if (!TextUtils.isEmpty(bindInfo)) {
			// pushId:xxx;pushType:xxx;pushSDK:xxx
			String[] bindInfos = bindInfo.split(";");
			final HashMap<String, String> prarms = new HashMap<String, String>();
			if (bindInfos != null && bindInfos.length >= 3) {
				for (String bin : bindInfos) {
					String[] binInfos = bin.split(":");
					if (binInfos != null && binInfos.length >= 2) {
						prarms.put(binInfos[0], binInfos[1]);
					}
				}
			}
			// Both pushId and pushType must have been parsed; the user token is then added fresh
			// rather than taken from the cache.
			if (prarms.size() > 0 && prarms.get("pushId") != null
					&& prarms.get("pushType") != null) {
				final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
				prarms.put("_token", NumberFormatUtil.format(SettingsManager.getInstance().getString("kgUserToken", null)));
				final ParamsStringRequest request = new ParamsStringRequest(ApiUrls.PUSH_BIND, prarms, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CardParser.isSuccess(response)) {
							// Saved under the client type that checkPushBind reads, not the cached
							// server-side pushType.
							saveBindSuccInfo(pushType,prarms.get("pushId"));
							Logger2.debug("Push","retry bind succ="+response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.debug("Push","retry bind error="+error);
					}
				});
				request.setRetryPolicy(new DefaultRetryPolicy(5000, 10, 1f));
				request.setTag("Push" + prarms.get("pushType"));
				queue.add(request);
			}
		}
	}

	
    /**
	 * 启动信息推送.
	 */
	public static void dispatch(Activity activity, Intent intent) {
		// Local pushes carry plain "video" and "content" extras, while remote pushes carry a
		// VideoPushMsg under "key1"; an intent with neither opens nothing.
		onCreate();
		if(intent != null){
			if("action_local_message_push".equals(intent.getAction())){ // 本地消息推送
				String videoId = intent.getStringExtra("video");
				String contentId = intent.getStringExtra("content");
				// A local push with no video id still reports the click, but opens no player.
				if (!TextUtils.isEmpty(videoId)) {
					CardEventHandler.createVideoModel(activity, true, getWrappedVideoItem(videoId, contentId));
				}
				StatisticsManager.getInstance().reportLocalPushClick();
			}else{
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					Serializable msg = bundle.getSerializable("key1");
					if(null != msg && msg instanceof VideoPushMsg){
						Logger2.info("Push","jump to player");
						final VideoPushMsg pushMsg = (VideoPushMsg) msg;
						// When the push client's isVisible is false, both flags are set so that
						// leaving the player returns to the main screen.
						PlayerExtrasBusiness.returnToMainPending = !PushClient.shared().isVisible();
						PlayerExtrasBusiness.playerExitPending = PlayerExtrasBusiness.returnToMainPending;
						Logger2.debug("PushView", "dispatch : " + pushMsg.messageId);
						
						CardEventHandler.createVideoModel(activity, true, getWrappedVideoItem(pushMsg));
						PushClient.shared().onClickMsg(pushMsg.from, pushMsg.msgId);
						
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("msgId", pushMsg.messageId);
						data.put("videoId", pushMsg.videoId);
						data.put("from", pushMsg.from);
						data.put("isMiDev", DeviceUtils.isXiaomiDevice() ? 1 : 0);
						StatisticsManager.getInstance().reportEvent("push_click_notify", data);
						// Resets the last local-message fetch time to 0 before starting
						// LocalMessageService, unless AppHelper reports local messages disabled.
						startLocalMessageService(activity);
					}
				}
			}
		}
	}
	
	/**
	 * The video id fills both the id and the URL, and the position is fixed at 10; the String
	 * overload below builds the same Moment.
	 */
	private static Moment getWrappedVideoItem(VideoPushMsg pushMsg){
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setVideoId(pushMsg.videoId);
		videoInfo.setUrl(pushMsg.videoId);
		videoInfo.setContentId(pushMsg.contentId);
		videoInfo.setPosition(10);
		
		Moment item = new Moment();
		item.setVideo(videoInfo);
		return item;
	}
	
	private static Moment getWrappedVideoItem(String videoId, String contentId){
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setVideoId(videoId);
		videoInfo.setContentId(contentId);
		videoInfo.setUrl(videoId);
		videoInfo.setPosition(10);
		
		Moment item = new Moment();
		item.setVideo(videoInfo);
		return item;
	}
	
	public static void onCreate(){
		sMainIsCreated = true;
	}
    
	/**
	 * Serializable so it can travel in the "key1" intent extra between showMsg or getIntent and
	 * dispatch.
	 */
	public static class VideoPushMsg implements Serializable{

		public String msgId;
		public String videoId;
		public String title;
		public String content;
		public String messageId;
		public String contentId;
		public int from;
	}

	@Override
	protected int getLoggoResId() {
		// The same resource serves as both the small and the large notification icon.
		return R.mipmap.ic_notification;
	}

	@Override
	public void showMsg(Context context, IMessage msg) {
		if(msg != null){
			// 记录最新的push消息时间戳
			SettingsManager.getInstance().putLong("lastResPushT", System.currentTimeMillis()/1000);
			
			// An immediate jump opens DispatchActivity right away and skips the toggle, time
			// gates, statistics and notification of the other branch.
			if(msg.nowJump() &&
					msg.getShowType() == 1){ //立即跳转
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.setClass(context, DispatchActivity.class);
						VideoPushMsg videoMsg = new VideoPushMsg();
						videoMsg.title = msg.getTitle();
						videoMsg.content = msg.getConetnt();
						videoMsg.msgId = msg.getMsgId();
						videoMsg.videoId = msg.getVId();
						videoMsg.contentId = msg.getContentId();
						videoMsg.messageId = msg.getId();
						videoMsg.from = msg.getType();
						intent.putExtra("key1", videoMsg);
						context.startActivity(intent);
			}else{
					// The "pushToggle" setting defaults to true, so messages show unless the user
					// turned it off.
					if(!SettingsManager.getInstance().getBoolean("pushToggle", true)){
						Logger2.debug("Push","msg notify close >>>:ignore msg");
						return;
					}
					
					//初始化后30分钟内不显示消息
					long firstInit = SettingsManager.getInstance().getLong("f_init_time", -1L); //上次第一次安装初始化时间
					// -1 means no start time was ever recorded and 200 is the marker
					// savePushStartConfig writes on a normal restart; only a real timestamp opens
					// the 30-minute (1,800,000 ms) quiet window. With f_init_time = T, a message
					// arriving at T + 10 minutes is dropped.
					if(firstInit != -1 && firstInit != 200L && (System.currentTimeMillis() - firstInit) <= 30 * 60 * 1000){ //30分钟
						//忽略消息不显示
						Logger2.info("Push","30min inner:no show msg,ignore it");
					}else{
						long nowAppUpdate = SettingsManager.getInstance().getLong("initTime", -1L);
						Logger2.debug("Push","last update time="+nowAppUpdate);
						Logger2.debug("Push","msg send time="+msg.getTime());
						// Drops messages sent more than 300 before "initTime"; with initTime 1000,
						// a message timed 600 is dropped (1000 > 900) and one timed 800 is shown
						// (1000 is not above 1100).
						if(nowAppUpdate >  5 * 60 + msg.getTime()){
							//忽略
							Logger2.debug("Push","client init time >>>msg time:ignore msg");
						}else{
								boolean isPlaying = PushClient.shared().isInPlayerFullScreen();
								
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("msgId", msg.getId());
								data.put("videoId", msg.getVId());
								data.put("time", System.currentTimeMillis());
								data.put("from", msg.getType());
								// 2.全屏播放 3.非全屏
								if(isPlaying){
									data.put("pos", "2");
								}else{
									data.put("pos", "3");
								}
								StatisticsManager.getInstance().reportEvent("push_show_notify", data);

								showMsgNotification(context, msg);	
						}		
					}
			}
		}
	}

	/**
	 * 状态栏显示.
	 */
	public void showMsgNotification(Context context, IMessage msg){
		// Only showType 1 messages are posted; other types are ignored here.
		if (msg != null && msg.getShowType() == 1) {
			Intent intent = getIntent(context, msg);
			
			// The message id's hash serves as both the PendingIntent request code and the
			// notification id, so a repeat of the same message replaces its notification and
			// FLAG_UPDATE_CURRENT refreshes the extras.
			int notifyId = msg.getId().hashCode();
			PendingIntent pintent = PendingIntent.getActivity(context, notifyId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// Priority 2 is NotificationCompat.PRIORITY_MAX and defaults 1 is
			// Notification.DEFAULT_SOUND.
			builder.setSmallIcon(getLoggoResId())
				   .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLoggoResId()))
				   .setPriority(2)
				   .setContentTitle(msg.getTitle())
				   .setTicker(msg.getConetnt())
				   .setContentText(msg.getConetnt())
				   .setDefaults(1)
				   .setAutoCancel(true)
				   .setSound(sound);
			builder.setContentIntent(pintent);
			Notification notification = builder.build();	
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 通知管理器
			notificationManager.notify(notifyId, notification);// 触发通知
			
			// The badge counter grows by one for each notification posted while the app is in the
			// background; foreground notifications leave it unchanged.
			if(!ActivityStateUtil.isAppOnForeground(context)){
				int count = SettingsManager.getInstance().getInt("kg_notification_count", 0) + 1;
				AppHelper.setBadgeCount(context, count);
				SettingsManager.getInstance().putInt("kg_notification_count", count);
			}
		}
	}
	
	public static void savePushStartConfig() {
		// A first install, or a change in the stored client version from 6, records the current
		// time and so starts showMsg's 30-minute quiet window.
		if(SettingsManager.getInstance().getLong("f_init_time", -1L) == -1L){ //第一次安装
			SettingsManager.getInstance().putLong("f_init_time", System.currentTimeMillis());
			SettingsManager.getInstance().putInt("last_client_v", 6);
		}else{
			int nowCode = 6;
			if(nowCode != SettingsManager.getInstance().getInt("last_client_v", -1)){//升级sdk
				SettingsManager.getInstance().putLong("f_init_time", System.currentTimeMillis());
				SettingsManager.getInstance().putInt("last_client_v", nowCode);
			}else{//非第一次安装 初始化
				// Any other start writes the 200 marker, which turns the quiet window off.
				SettingsManager.getInstance().putLong("f_init_time", (long)200);
			}
		}
	}
	
	
	@Override
	public void onReceiverMsg(IMessage msg) {
		// Only reports arrival as "push_arrive"; showing the message is left to showMsg.
		if(msg != null){
			 Logger2.info("Push","onReceiverMsg@@"+msg.getConetnt());
			 Logger2.info("Push","contentId@@"+msg.getContentId());
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("msgId", msg.getId());
			data.put("videoId", msg.getVId());
			data.put("time", System.currentTimeMillis());
			data.put("from", msg.getType());
			
			StatisticsManager.getInstance().reportEvent("push_arrive", data);
		}
	}
	
	@Override
	public synchronized void onRegisterSuccess(int pushType, String pushId) {
		String oldId = SettingsManager.getInstance().getString(KEY_TOKEN + pushType, null);
		// A rebind happens only when the pushId is new or no bind has succeeded; a repeat of the
		// same stored id sends nothing.
		if(TextUtils.isEmpty(oldId) || !TextUtils.equals(oldId, pushId)){
			resetBindSuccInfo(pushType);
			bindToken(pushType,pushId);
		}
	}
	
	@Override
	protected Intent getIntent(Context context, IMessage msg) {
		Intent intent = null;
		// Messages with showType 1 open DispatchActivity with a VideoPushMsg built the same way as
		// in showMsg; anything else opens WelcomeActivity.
		if(msg != null && msg.getShowType() == 1){
			Logger2.info("Push", "getIntent===");
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// FLAG_INCLUDE_STOPPED_PACKAGES is applied only from API 12 (HONEYCOMB_MR1) onward.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			intent.setClass(context, DispatchActivity.class);
			VideoPushMsg videoMsg = new VideoPushMsg();
			videoMsg.title = msg.getTitle();
			videoMsg.content = msg.getConetnt();
			videoMsg.msgId = msg.getMsgId();
			videoMsg.videoId = msg.getVId();
			videoMsg.contentId = msg.getContentId();
			videoMsg.messageId = msg.getId();
			videoMsg.from = msg.getType();
			intent.putExtra("key1", videoMsg);
		}else{ //非通知栏消息时跳转到启动页
			Logger2.info("Push", "msg excep===");
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, WelcomeActivity.class);
		}
		return intent;
	}

	@Override
	public boolean enablePush(int pushType) {
		// Types 1, 3 and 4 are enabled unless their setting is changed, types 5 and 6 are disabled
		// unless set to 1, and every other type, including 2, returns false.
		boolean pushOpen = false;
		Logger2.info("Push", "enablePush#"+pushType);
		if(pushType == 4){
			pushOpen = SettingsManager.getInstance().getInt("kg_umeng_push_open", 1) == 1;
		}else if(pushType == 1){
			pushOpen = SettingsManager.getInstance().getInt("kg_xiaomi_push_open", 1) == 1;
		}else if(pushType == 5){
			pushOpen = SettingsManager.getInstance().getInt("kg_baidu_push_open",0) == 1;
		}else if(pushType == 3){
			pushOpen = SettingsManager.getInstance().getInt("kg_huawei_push_open",1) == 1;
		}else if(pushType == 6){
			pushOpen = SettingsManager.getInstance().getInt("kg_getui_push_open",0) == 1;
		}
		return pushOpen;
	}
	
	private static void startLocalMessageService(Context context){
		if(!AppHelper.isLocalMessageDisabled()){
			SettingsManager.getInstance().putLong("kg_last_get_local_message_time", 0L);
			Intent localMessgaeService = new Intent(context, LocalMessageService.class);
			context.startService(localMessgaeService);
		}
	}
}
