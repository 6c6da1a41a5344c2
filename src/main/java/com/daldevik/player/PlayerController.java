/*
 * Drives playback: playModel turns a VideoModel into PerVideoData, PlayModeJudge picks a mode,
 * PlayTaskFactory builds and runs a task, and on success DecodeTypeChooser picks the engine and
 * doPlay puts a fresh video view into the container. playUrl skips judging and resolving and plays
 * a known URL, but still reads the video type and headers from the PerVideoData of the last
 * playModel. The cancelled flag makes callbacks after cancel() or reset() return without effect
 * until the next playModel clears it.
 */
package com.daldevik.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.daldevik.player.playimpl.VideoPlayerControl;
import com.daldevik.player.playmode.PlayMode;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.VrRenderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.log.Logger2;

/**
 * 播放逻辑伪代码：
 * - playModel(model)
 *      - new PerVideoData()：创建封装好的播放数据
 *      - 进行播放模式的选择
 *      - 播放模式的选择的结果在 onPlayModeJudged
 *      - 选择播放模式之后，根据播放模式创建播放任务PlayMode，并执行，执行结果在onPlaySuccess
 *      - 根据播放任务的播放结果，播放使用的内核，选择出来播放窗口
 *      - 回调结果外面
 * - playUrl(url,DecodeType)
 *      - 播放
 *      - 回调
 * - reset()
 */
public class PlayerController {

	private final String logTag = "PlayerController";

	private PerVideoData perVideoData;
	// 播放内核的类型
	private DecodeType decodeType;
	//voide-render 渲染类型
	private VrRenderType renderType;
	private Context context;
	//播放的根容器
	private ViewGroup container;

	private PlayModeJudge playModeJudge;
	private PlayMode playTask;
	private DecodeTypeChooser decodeChooser;

	//事件回调
	private ControllerListener controllerListener;

	//进行播放模式的选择
	private PlayModeJudge.PlayModeCallback playModeCallback;
	//播放任务回调：包含正常播放结果，异常播放结果
	private PlayListener playListener;

	private boolean cancelled = false;


	/**
	 * Returns null only when there is no PerVideoData, for example playUrl before any playModel or
	 * after reset. Otherwise it replaces whatever the container held with a new view from
	 * PlayerFactory, which forces the system view for friend videos.
	 */
	private VideoPlayerControl doPlay(final String playUrl) {
		// 准备
		VideoPlayerControl absVideoView;
		if (perVideoData == null) return null;

		if (Logger2.isDebugEnabled()) {
			Logger2.debug(logTag, "playerControlLogic", "doPlay mDecodeType = " + decodeType + "; uri = " + playUrl);
		}
		//每次播放前要清空播放窗口
		container.removeAllViews();
		//创建播放窗口
		absVideoView = PlayerFactory.create(context, decodeType, playUrl, perVideoData.getVideoType() == VideoType.FriendVideo);
		//将窗口添加到根容器中
		container.addView(absVideoView.getVideoView());
		// reset render type
		if (renderType != null) {
			// A render type from setRenderType applies to the next view only and is then cleared.
			absVideoView.setVrRenderType(renderType);
			//清空
			renderType = null;
		}
		StatisticsManager.getInstance().onSetUriToVideoView();
		// Friend videos get an extra command on the view before the path is set.
		if (perVideoData.getVideoType() == VideoType.FriendVideo) {
			absVideoView.handleCommand(259, null);
		}

		absVideoView.setVideoPath(playUrl, perVideoData.getHeaders());
		return absVideoView;
	}

	private void notifyError(String msg){
		if (controllerListener !=null){
			controllerListener.onError(msg);
		}
	}

	/**
	 * The container must not be null, because every doPlay clears it and adds the new view.
	 */
	public PlayerController(Context context, ViewGroup container){
		this.context = context;
		this.container = container;
		initComponents();
	}

	private void initComponents(){
		playModeJudge = new PlayModeJudge();
		playModeCallback = new PlayModeCallbackImpl();
		playListener = new PlayListenerImpl();
		decodeChooser = new DecodeTypeChooser();
	}

	/**
	 * cancelled is set before the task is cancelled, so a callback fired while cancelling is
	 * dropped.
	 */
	public void cancel() {
		cancelled = true;
		if (playTask != null) {
			playTask.cancel();
		}
	}

	public void setListener(ControllerListener listener) {
		this.controllerListener = listener;
	}

	public void setDecodeType(DecodeType decodeType) {
		this.decodeType = decodeType;
	}

	public void setRenderType(VrRenderType renderType) {
		this.renderType = renderType;
	}

	/**
	 * A null model only reports an error, but the earlier task has still been cancelled first.
	 */
	public void playModel(VideoModel videoModel, boolean mobileNetwork) {
		//停止或者取消之前的播放任务
		if (playTask != null) {
			playTask.cancel();
		}
		if (videoModel == null) {
			notifyError(context.getString(R.string.play_tip_error_because_params));
		} else {
			cancelled = false;
			perVideoData = new PerVideoData();
			// The model field used as play URL depends on type: online takes videoId, or key when
			// that is empty; local tries videoId, then key, then localPath; friend tries videoId,
			// then localPath; other types use localPath.
			if (videoModel.getVideoType() == VideoType.OnlineVideo) {
				if (TextUtils.isEmpty(videoModel.getVideoId()))
					perVideoData.setPlayUrl(videoModel.getKey());
				else
					perVideoData.setPlayUrl(videoModel.getVideoId());
			} else if(videoModel.getVideoType() == VideoType.LocalVideo) {
				if (!TextUtils.isEmpty(videoModel.getVideoId())) {
					perVideoData.setPlayUrl(videoModel.getVideoId());
				} else if (!TextUtils.isEmpty(videoModel.getKey())) {
					perVideoData.setPlayUrl(videoModel.getKey());
				} else {
					perVideoData.setPlayUrl(videoModel.getLocalPath());
				}
			}else if (videoModel.getVideoType() == VideoType.FriendVideo){//如果是朋友畅享
				if (!TextUtils.isEmpty(videoModel.getVideoId())) {
					perVideoData.setPlayUrl(videoModel.getVideoId());
				} else {
					perVideoData.setPlayUrl(videoModel.getLocalPath());
				}
			 } else {
				perVideoData.setPlayUrl(videoModel.getLocalPath());
			}
			// The remaining fields are copied as they stand: fileName into videoId, shareUrl into
			// localPath, key into fallbackUrl and isMuted into forceSystem.
			perVideoData.setVideoId(videoModel.getFileName());
			perVideoData.setLocalPath(videoModel.getShareUrl());
			perVideoData.setFallbackUrl(videoModel.getKey());
			perVideoData.setVideoType(videoModel.getVideoType());
			perVideoData.setForceSystem(videoModel.isMuted());
			//播放器种类选择
			playModeJudge.judge(playModeCallback, perVideoData, mobileNetwork);
		}
	}

	/**
	 * 这个方法已经知道了播放内核，直接播放
	 */
	public void playUrl(String url, DecodeType decodeType) {
		// A null engine or an empty URL throws instead of being reported through the listener.
		if (decodeType == null || TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("params illegal");
		}
		// Clearing renderType means a pending render type is dropped and never applied to this
		// view.
		renderType = null;
		this.decodeType = decodeType;
		VideoPlayerControl absVideoView = doPlay(url);
		if (absVideoView == null) {
			if (controllerListener != null) {
				controllerListener.onError("absVideoView is empty");
			}
		} else {
			if (controllerListener != null) {
				// This path reports through onViewCreated; the resolve path uses onViewResolved
				// instead.
				controllerListener.onViewCreated(absVideoView, 1);
			}
		}
	}

	/**
	 * Clears engine and data, so a following playUrl gets no view and reports an error until
	 * playModel runs again.
	 */
	public void reset() {
		decodeType = null;
		perVideoData = null;
		cancel();
	}

	public DecodeType getDecodeType() {
		return decodeType;
	}

	public boolean hasVideoData() {
		return perVideoData != null;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public static interface ControllerListener {
		public void onViewCreated(VideoPlayerControl absVideoView, int type);

		public void onViewResolved(VideoPlayerControl absVideoView, ResolveResult result);

		public void onError(String msg);
	}

	/**
	 * Runs synchronously inside judge, so the task is created and its execute called before
	 * playModel returns.
	 */
	private class PlayModeCallbackImpl implements PlayModeJudge.PlayModeCallback {
		@Override
		public void onPlayModeJudged(PlayModeEnum result, boolean mobileNetwork) {
			if (Logger2.isDebugEnabled()) {
				Logger2.debug(logTag, "playModeJudge", "result = " + result + ", cancel = " + cancelled);
			}
			// Drop the result if cancel() ran since playModel.
			if (cancelled) return;

			if (result == null) {
				notifyError(context.getString(R.string.play_tip_error_because_play_mode));
			} else {
				//播放任务选择
				playTask = PlayTaskFactory.createTask(context.getApplicationContext(), result, playListener, mobileNetwork);
				if (playTask == null) {
					notifyError(context.getString(R.string.play_tip_error_because_task));
				} else {
					playTask.execute(perVideoData);
				}
			}
		}
	}

	private class PlayListenerImpl implements PlayListener {
		@Override
		public void onPlayStart(PerVideoData perVideoData) {
		}

		@Override
		public void onPlaySuccess(PerVideoData perVideoData, ResolveResult result) {
			// A result counts as a failure when errorCode is non-zero or the URI is empty, even
			// though it arrived through onPlaySuccess.
			if (cancelled) return;
			//解析出来的播放地址
			if(result.getErrorCode() != 0 || TextUtils.isEmpty(result.getUri())){
				notifyError(result.getErrorMessage());
				return;
			}
			// The engine is chosen per result and overwrites any value set earlier with
			// setDecodeType.
			decodeType = decodeChooser.resolveDecodeType(perVideoData, result);
			VideoPlayerControl absVideoView = doPlay(result.getUri());
			if (absVideoView == null) {
			     if (controllerListener != null) {
				    controllerListener.onError("absVideoView is empty");
			     }
		    } else {
			if (controllerListener != null) {
				  controllerListener.onViewResolved(absVideoView, result);
			}
		}
	}

	@Override
	public void onPlayStop(PerVideoData perVideoData) {
	}

	@Override
	public void onPlayError(PerVideoData perVideoData, ResolveResult result) {
		// Unlike onPlaySuccess, this reports the error even when cancelled is set.
		notifyError(result.getErrorMessage());
	}
}
}
