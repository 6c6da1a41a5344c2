/*
 * Runs native playback inside a root view: initView inflates a layout with a PlayerController in
 * one container and a PlayerUiLogicManager controller in another, and links them through callback
 * objects. playVideo is the main entry point: it stops the current play, derives retryState from
 * 播放命令, sets the current video and checks the network. It then either re-attaches a video view
 * that transferToRemote parked in static fields, or plays the model or a resolved backup URL.
 * Player errors, timeouts and controller commands flow into retryOnError, which picks a retry by
 * video type and allows it only while retryState is 0. release nulls the core, the controller and
 * the data holder, and the methods that check controllerFragment for null do nothing afterwards.
 */
package com.daldevik.module.primaryplayer;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.app.AppContext;
import com.daldevik.fragment.PlayerUiLogicManager;
import com.daldevik.player.PlayerController;
import com.daldevik.player.ResolveResult;
import com.daldevik.player.playimpl.VideoPlayerControl;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.PlayDataCenter;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.daldevik.simpleplayer.VrRenderType;
import com.kg.helper.AppHelper;
import com.kg.v1.MainActivity;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.logic.PlayerState;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

public class NativePlayerModule extends PlayerModuleBase{
	/**
	 * Static, so a view saved by one module's transferToRemote is taken up and cleared by the next
	 * playVideo of any instance; while it is non-null, isRemotePlaying reports true.
	 */
	private static VideoPlayerControl remoteVideoView; //遥控
	/**
	 * The decode type and resolve result saved together with the remote view, and restored on the
	 * player when that view is re-attached.
	 */
	private static DecodeType remoteDecodeType;
	private static ResolveResult remoteSource;

	private PlayerController playerCore;
	private PlayerViewCallback playerViewCallback;
	private PlayerUiLogicManager controllerFragment;
	private PlaybackListenerStub eventListener;
	/**
	 * playVideo sets this from 播放命令, and retryOnError sets it to 1 or 2 before retrying;
	 * retryOnError refuses to run while it is not 0, and isUsingMediaUrl reports whether it is 1.
	 */
	private int retryState = 0; //是否重试播放过，(0，未重试，1=已重试，2=地址已经切换)

	public NativePlayerModule(Activity activity, PlayStyle playStyle, PlayerModuleConfig config) {
		super(activity, playStyle, config);
	}

	/**
	 * Shows an error message or other status tip on the controller
     */
	private void showTipLayer(final int code, final UiPlayerTipLayer.TipLayerType layerType, final String tipText, final int retryTimes, boolean cancelable) {
		// controllerFragment is null before initView and after release, so tips are dropped then.
		if (null != controllerFragment) {
			controllerFragment.showTip(code, layerType, tipText, retryTimes, cancelable);
		}
	}

	/**
	 * Play video with specified {@link DecodeType}
     */
	private void startPlay(DecodeType decodeType) {
		// Only the VR decode type turns normal render mode off.
		playDataHolder.setNormalRenderMode(decodeType != DecodeType.VR);
		showTip(UiPlayerTipLayer.TipLayerType.Loading, null, false);
		// The URI is read before stopping so the same resolved address is replayed with the new
		// decode type; this needs the player info to be set already.
		final String originUri = playDataHolder.getPlayDataCenter().getPlayerInfo().getUri();
		// Reason 0 lets the controller run onStopPlay before it is started again in mode 0.
		stopPlay(0);
		controllerFragment.startPlayer(0);
		playerCore.playUrl(originUri, decodeType);
	}

	/**
	 * Shows a loading or text tip in player's architecture
     */
	private void showTip(final UiPlayerTipLayer.TipLayerType layerType, final String text, final boolean useAlphaBg) {
		showTipLayer(0, layerType, text, 0, useAlphaBg);
	}

	/**
	 * Change playing mode to VR, target for {@link VrRenderType}
	 * @param renderType Stuff for {@link VrRenderType}
     */
	private void playVr(VrRenderType renderType) {
		// The render type is set before the restart so the new VR decode uses it.
		playerCore.setRenderType(renderType);
		startPlay(DecodeType.VR);
	}

	/**
	 * Shows a tip with retry button
     */
	private void showErrorRetry(final String text) {
		showTip(UiPlayerTipLayer.TipLayerType.ErrorRetry, text, false);
	}

	/**
	 * Change play uri; state 1281 restarts the player as a retry
     */
	private void changeUriPlay(final String uri, final int state) {
		if (Logger2.isEnabled()) {
			Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "change uri play " + uri);
		}
		if (state == 1281) { //重试
			showTip(UiPlayerTipLayer.TipLayerType.Loading, null, false);
		}
		// Keeps the current decode type; when none is set, Soft is used if AppContext.enabled is
		// true and System otherwise.
		final DecodeType decodeType = playerCore.getDecodeType();
		DecodeType useDecodeType = null==decodeType ? AppContext.enabled ? DecodeType.Soft :DecodeType.System : decodeType;
		if (state == 1281) { //重试
			// Reason 1 skips the controller's onStopPlay so its state survives the retry, and the
			// controller restarts in mode 1; other states do not stop the player here.
			stopPlay(1);
			controllerFragment.startPlayer(1);
		}
		playerCore.playUrl(uri, useDecodeType);
	}

	/**
	 * Resolve download video info from source values(key)
     */
	private boolean resolveUriFromSource(final VideoModel videoModel) {
		boolean isSuc = false;
		// Works only when the model has no video id but has a key; the first download path becomes
		// the video id and the second the resume position.
		if (TextUtils.isEmpty(videoModel.getVideoId()) && !TextUtils.isEmpty(videoModel.getKey())) {
			final String[] values = AppHelper.getDownloadPaths(videoModel.getKey());
			// For example, a result whose second entry is "1500" sets resume position 1500; a
			// non-numeric entry leaves -100; fewer than two entries leave the model unchanged and
			// return false.
			if (null != values && values.length >= 2) {
				videoModel.setVideoId(values[0]);
				final String pos = values[1];
				int seekPos = -100;
				try {
					seekPos = Integer.parseInt(pos);
				} catch (final NumberFormatException e) {
				}
				videoModel.setResumePosition(seekPos);
				isSuc = true;
			}
		}
		return isSuc;
	}

	/**
	 * Stop current player play; reason 1 keeps the controller state for a retry
     */
	private void stopPlay(final int reason) {
		if (Logger2.isEnabled()) {
			Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "stop play");
		}
		if (null != playerCore) {
			playerCore.cancel();
		}
		// Any reason other than 1 also tells the controller that play stopped.
		if (reason != 1 && null != controllerFragment) {
			controllerFragment.onStopPlay();
		}
	}

	/**
	 * Provide VR render type
	 * @param renderType null switches back to system decoding.
     */
	private void changeRenderType(final VrRenderType renderType) {
		// While decoding VR, a null render type leaves VR by zeroing the duration and restarting
		// with System decoding, and a non-null one only retargets the live player; outside VR, any
		// type, even null, starts VR decoding.
		if (DecodeType.VR == playerCore.getDecodeType()) {
			if (null == renderType) {
				playDataHolder.getPlayDataCenter().getPlayingVideo().setDuration(0);
				startPlay(DecodeType.System);
			} else {
				controllerFragment.getPlayer().setVrRenderType(renderType);
			}
		} else {
			playVr(renderType);
		}
	}

	/**
	 * Switch video code rate
     */
	private void switchCodeRate(final String uri) {
		// This loading tip uses the alpha background.
		showTip(UiPlayerTipLayer.TipLayerType.Loading, null, true);
		final PlayDataCenter playerCenter = playDataHolder.getPlayDataCenter();
		final VideoModel playingVideo = playerCenter.getPlayingVideo();
		// The new address is stored both as the local path and as the player info URI, so a later
		// decode change through startPlay replays this rate.
		playingVideo.setLocalPath(uri);
		final ResolveResult playerInfo = playerCenter.getPlayerInfo();
		playerInfo.setUri(uri);
		playerCenter.getPlayingVideo().setLocalPath(uri);
		stopPlay(0);
		controllerFragment.startPlayer(0);
		playerCore.playModel(playingVideo, false);
	}

	@Override
	public int handleCommand(int message_code) {
		// Query codes answer 1 for yes and 0 otherwise; action codes return 0, and unknown codes
		// also return 0.
		switch (message_code) {
			case 256:
				setPanelVisible(true);
				return 0;
			case 257:
				setPanelVisible(false);
				return 0;
			case 258:
				if (controllerFragment.isRemotePlay()) {
					return 1;
				}
				break;
			case 259:
				// Code 259 forwards command 258 to the player and returns 1 only when the player
				// answers 1.
				if (controllerFragment.getPlayer() != null && 1 == controllerFragment.getPlayer().handleCommand(258, null)) {
					return 1;
				}
				break;
			case 260:
				if (null != controllerFragment && controllerFragment.isControllerShowing()) {
					return 1;
				}
				break;
			case 261:
				if (null != controllerFragment) {
					controllerFragment.onPlayStateChanged(true);
					return 0;
				}
				break;
			case 262:
				if (null != controllerFragment) {
					controllerFragment.onPlayStateChanged(false);
					return 0;
				}
				break;
			case 263:
				if (null != controllerFragment && null != controllerFragment.getPlayer()) {
					return 1;
				}
				break;
			case 264:
				PlayerState playerState = null;
				if (null != controllerFragment) {
					playerState = controllerFragment.getPlayStatus();
				}
				// Returns 1 only when a state exists and reports released.
				if (null != playerState && playerState.isReleased()) {
					return 1;
				}
				break;
			case 265:
				if (null != controllerFragment) {
					// The WaitingPlay tip is shown before playback is paused.
					controllerFragment.showTipLayer(UiPlayerTipLayer.TipLayerType.WaitingPlay, null, true);
					controllerFragment.pausePlayback();
					return 0;
				}
				break;
			case 266:
				if (null != controllerFragment) {
					controllerFragment.startPlayback();
				}
				break;
			case 267:
				if (null != controllerFragment) {
					controllerFragment.pausePlayback();
					return 0;
				}
				break;
			default:
				break;
		}
		return 0;
	}

	@Override
	protected Object getProvider(ProviderType type) {
		// play_controller yields the PlayerController and play_style yields the PlayStyle; any
		// other type yields null.
		return ProviderType.play_controller == type ? playerCore : ProviderType.play_style == type ? playStyle : null;
	}

	@Override
	protected void onEventMessage(EventMessageType messageType, EventMessage message) {
		switch (messageType) {
			case user_playPrevious:
				showPlayPreviousTip();
				break;
			case user_playNext:
				// Next play goes through handleCompletion, so it continues only if the data holder
				// answers request 134 with 1.
				handleCompletion();
				break;
			case user_changePlayDecode:
				startPlay(message.getDecodeType());
				break;
			case user_changeVrRenderType:
				changeRenderType(message.getVrRenderType());
				break;
			case user_changeCodeRate:
				// The message title carries the new URI for the code rate switch.
				switchCodeRate(message.getTitle());
				break;
			default:
				break;
		}
	}

	@Override
	public void initView(ViewGroup rootView, PolyOuterWebPlayView webPlayView) {
		// Existing children are removed first, so the container lookups below find only views of
		// the newly inflated layout.
		rootView.removeAllViews();
		LayoutInflater.from(activity).inflate(R.layout.acos_player_native_view, rootView);

		ViewGroup playFragmentContainer = (ViewGroup) rootView.findViewById(R.id.player_fragment_container);
		playerCore = new PlayerController(activity, playFragmentContainer);
		playerViewCallback = new PlayerViewCallback();
		// PlayerController reports view creation, resolution and errors to PlayerViewCallback.
		playerCore.setListener(playerViewCallback);
		eventListener = new PlaybackListenerStub();

		ViewGroup controllerFragmentContainer = (ViewGroup) rootView.findViewById(R.id.player_fragment_controller_ui_container);
		controllerFragment = new PlayerUiLogicManager(activity, playStyle);
		// The controller gets the mediator, its container, the UI callback and the player listener
		// before it is shown.
		controllerFragment.setDesignHub(designBridge.getMediator());
		controllerFragment.attachTo(controllerFragmentContainer);
		controllerFragment.setUiCallback(new ControllerEventHandler());
		controllerFragment.setPlayerListener(eventListener);

		controllerFragment.onUiShown();
		showController();
	}

	@Override
	public void playVideo(VideoModel videoModel, int 播放命令, boolean 播放与否) {
		// controllerFragment is null before initView or after release, so the command is ignored.
		if (null == controllerFragment) {
			if (Logger2.isEnabled()) {
				Logger2.warn("PlayerModuleNativeImpl",
						"playerControlLogic", "activity not init ok or activity has destroy, " +
								"so we should ignore execute play command");
			}
			return;
		}
		// The flag is read before stopPlay; when 播放命令 is -1 and it was true on entry, it is set
		// true again.
		boolean flagB = PlayerModuleFacade.sNetworkPlayFlag;
		final PlayDataCenter playDataCenter = playDataHolder.getPlayDataCenter();
		stopPlay(0);
		if (-1 == 播放命令) {
			if (flagB) PlayerModuleFacade.sNetworkPlayFlag = true;
		}
		// For 播放命令 2: no player info gives 0, the first retry gives 1, and a further one gives 2
		// and clears the info so the address is resolved again. 3 gives 1 and keeps the info; any
		// other value gives 0 and clears it.
		if (2 == 播放命令) {
			if (playDataCenter.getPlayerInfo() == null) {
				retryState = 0;
			} else if (retryState == 0) {
				retryState = 1;
			} else {
				retryState = 2;
				playDataCenter.setPlayerInfo((ResolveResult) null);
			}
		} else if (3 == 播放命令) {
			retryState = 1;
		} else {
			retryState = 0;
			playDataCenter.setPlayerInfo((ResolveResult) null);
		}
		// A null model keeps the current video; the retry paths pass null.
		if (null != videoModel) {
			playDataCenter.setCurrentVideo(videoModel);
		}
		// Without a video, the Default style opens MainActivity and finishes this activity; a
		// toast is shown in every style.
		if (null == playDataCenter.getPlayingVideo()) {
			if (playStyle == PlayStyle.Default) {
				activity.startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			}
			retryState = 0;
			ToastManager.getInstance().show(activity, "播放数据异常");
			return;
		} else {
			final VideoModel video = playDataCenter.getPlayingVideo();
			// On retries an empty id is resolved again from the key and a present one is cleared,
			// so with a key, consecutive retries alternate between the key-derived id and none.
			if (2 == 播放命令 || 3 == 播放命令) {
				//第二次重试时，video id就是重试时由下载id组成的，id参数用后即删除
				if (!TextUtils.isEmpty(video.getVideoId())) {
					video.setVideoId(null);
					video.setResumePosition(-100);
				} else {
					resolveUriFromSource(video);
				}
			} else {
				resolveUriFromSource(video);
			}
			controllerFragment.refreshPlayData();
		}

		// A parked remote view overrides a refused network check.
		boolean isAllowed = controllerFragment.checkNetworkForPlay(true);
		if (!isAllowed && isRemotePlaying()) { //遥控直接使用WIFI
			isAllowed = true;
		}
		if (isAllowed) {
			showTip(UiPlayerTipLayer.TipLayerType.Loading, null, true);
			// The controller starts in mode 2 when a remote view is waiting, and mode 0 otherwise.
			controllerFragment.startPlayer(isRemotePlaying() ? 2 : 0);

			// Re-attaches the parked view: it restores the saved decode type and player info,
			// detaches the view from its old parent, moves it into this player's container and
			// binds it with retry -1. The statics are then cleared so this happens only once.
			if (null != remoteVideoView) {
				if (Logger2.isEnabled()) {
					Logger2.warn("remotePlay", "playerControlLogic", "execute play for remote");
				}
				playerCore.setDecodeType(remoteDecodeType);
				playDataHolder.getPlayDataCenter().setPlayerInfo(remoteSource);
				ViewGroup container = playerCore.getContainer();
				container.removeAllViews();
				if (null != remoteVideoView.getVideoView().getParent()) {
					((ViewGroup) remoteVideoView.getVideoView().getParent()).removeAllViews();
				}
				container.addView(remoteVideoView.getVideoView());
				playerViewCallback.onViewCreated(remoteVideoView, -1);
				controllerFragment.setIgnoreOperation(false);
				controllerFragment.onPrepared();
				remoteDecodeType = null;
				remoteVideoView = null;
				remoteSource = null;
			} else {
				if (Logger2.isEnabled()) {
					Logger2.debug("remotePlay", "playerControlLogic", "execute play for normal from = " + 播放命令 + "; haveRetryPlay = " + retryState);
				}
				controllerFragment.setIgnoreOperation(false);
				// The backup media URL is used only while retryState is 1; otherwise the model is
				// resolved again, and a state of 2 is reset to 0 so a later error may retry again.
				String uri = 1 == retryState && null != playDataCenter.getPlayerInfo() ? playDataCenter.getPlayerInfo().getMediaUrl() : null;
				if (TextUtils.isEmpty(uri)) {
					if (retryState == 2) {
						retryState = 0;
					}
					if (Logger2.isEnabled()) {
						Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "normal play road；" +
								" haveRetryPlay = " + retryState);
					}
					playerCore.playModel(playDataCenter.getPlayingVideo(), 播放与否);
				} else {
					// State 1280 is not the retry state, so changeUriPlay neither stops nor
					// restarts the player; that was already done above.
					changeUriPlay(uri, 1280);
				}
				afterPlayStart();
			}
		} else {
			Logger2.warn("PlayerModuleNativeImpl", "current network status not allow to play");
			// On a refusal the controller shows its network tip and the network play flag is
			// cleared.
			controllerFragment.checkNetworkTip();
			PlayerModuleFacade.sNetworkPlayFlag = false;
		}
	}

	@Override
	public void onVisibilityChanged(boolean isShow) {
		// Playback stops on every visibility change, whether shown or hidden.
		stopPlay(0);
	}

	public static boolean isRemotePlaying() {
		return null != remoteVideoView;
	}

	@Override
	public void onAttach() {
		if (null == playDataHolder.getPlayDataCenter().getPlayingVideo()) {
			// A missing video shows a retry tip before the controller resumes.
			showErrorRetry(":(");
		}
		controllerFragment.onResume();
	}

	@Override
	public void onStart() {
		if (null != controllerFragment) {
			controllerFragment.onHostResume();
		}
	}

	@Override
	public void onPause() {
		if (null != controllerFragment) {
			controllerFragment.onHostPause();
		}
	}

	@Override
	public void onStop() {
		if (null != controllerFragment) {
			controllerFragment.onPause();
		}
	}

	@Override
	public void onRelease() {
		if (null != controllerFragment) {
			controllerFragment.onConfigurationChanged();
		}
	}

	@Override
	public void release() {
		// Stops and resets the player and releases the controller before dropping references;
		// afterwards the methods guarded on controllerFragment do nothing.
		stopPlay(0);
		if (null != playerCore) playerCore.reset();
		if (null != controllerFragment) controllerFragment.release();
		controllerFragment = null;
		playerCore = null;
		playDataHolder = null;
		eventListener = null;
	}

	@Override
	public void showController() {
		if (null != controllerFragment) {
			controllerFragment.showController(true);
		}
	}

	@Override
	public boolean isControllerShowing() {
		return null != controllerFragment && controllerFragment.isControllerShowing();
	}

	@Override
	public boolean isFloating() {
		return false;
	}

	@Override
	public void transferToRemote() {
		// The current player is kept in the static field only if it reports it can be transferred;
		// otherwise the field is cleared again so isRemotePlaying stays false.
		remoteVideoView = controllerFragment.getPlayer();
		if (null != remoteVideoView && remoteVideoView.isRemoteTransferable()) {
			if (Logger2.isEnabled()) {
				Log.w("remotePlay", "remoteTransferVideoView ok");
			}
			final PlayDataCenter center = playDataHolder.getPlayDataCenter();
			// The position reached is stored as the resume position; the decode type and player
			// info are saved for playVideo to restore.
			center.getPlayingVideo().setResumePosition(remoteVideoView.getCurrentPosition());
			controllerFragment.pausePlayback();
			remoteDecodeType = playerCore.getDecodeType();
			remoteSource = center.getPlayerInfo();
			// The controller ignores operations while the view is away; playVideo turns this off
			// again on re-attach.
			controllerFragment.setIgnoreOperation(true);
			remoteVideoView.handleCommand(256, null);
			((ViewGroup) remoteVideoView.getVideoView().getParent()).removeAllViews();
			// After sending command 256, the view leaves its parent and the controller drops the
			// player.
			controllerFragment.onDetachPlayer();
		} else {
			if (Logger2.isEnabled()) {
				Log.w("remotePlay", "remoteTransferVideoView ignore");
			}
			remoteVideoView = null;
		}
	}

	@Override
	public boolean canPlayOnNetwork(NetWorkTypeUtils.NetworkStatus status) {
		// The answer comes from the controller's onNetworkChange, and is false when there is no
		// controller.
		return null != controllerFragment && controllerFragment.onNetworkChange();
	}

	//播放事件 -------------------------- 开始 --------------------------
	private class PlaybackListenerStub implements PlaybackListener {

	}
	//播放事件 -------------------------- 结束 --------------------------

	//播放View与回调 -------------------------- 开始 --------------------------
	private class PlayerViewCallback implements PlayerController.ControllerListener {
		@Override
		public void onViewCreated(VideoPlayerControl video, int retry) {
			// Binds the new view with its retry count and notifies event 1.
			controllerFragment.bindPlayer(video, retry);
			playDataHolder.notifyEvent(1);
		}

		@Override
		public void onViewResolved(VideoPlayerControl video, ResolveResult result) {
			// The resolved result becomes the player info that retries later read for the media
			// URL and URI.
			playDataHolder.getPlayDataCenter().setPlayerInfo(result);
			controllerFragment.bindPlayer(video, 0);
			playDataHolder.notifyEvent(1);
		}

		@Override
		public void onError(String errorMessage) {
			// Records error code -457 and has the controller report the error; this path shows the
			// retry tip rather than calling retryOnError.
			StatisticsManager.getInstance().setErrorCode(-457);
			if (null != controllerFragment) {
				controllerFragment.reportPlayError();
			}
			showErrorRetry(errorMessage);
		}
	}
	//播放View与回调 -------------------------- 结束 --------------------------

	//控制面板的回调 -------------------------- 开始 --------------------------
	private class ControllerEventHandler implements ControllerCallback {
		@Override
		public boolean isControlVisible() {
			// True only when a data holder exists and answers request 137 with 1.
			return null != playDataHolder && 1 == playDataHolder.request(137);
		}

		@Override
		public boolean handleCommand(int fromServer, String uriStr) {
			// Controller commands with a code and an optional URI are treated as retry requests.
			return retryOnError(fromServer, uriStr);
		}

		@Override
		public int onPlayComplete() {
			if (Logger2.isEnabled()) {
				Logger2.verbose("PlayerModuleNativeImpl", "onPlayComplete mPlayStyle == " + playStyle);
			}
				// The completion tip is shown in every play style before request 136 is sent.
				showTip(UiPlayerTipLayer.TipLayerType.PlayCompletion, activity.getString(R.string.play_tip_completion), false);

			playDataHolder.request(136);
			return 0;
		}

		@Override
		public void onNetworkBlocked() {
			// Cancels the player, then stopPlay(0) cancels it again and notifies the controller.
			if (null != playerCore) {
				playerCore.cancel();
			}
			stopPlay(0);
		}

		@Override
		public void onPrepared() {
			playDataHolder.notifyEvent(2);
		}

		@Override
		public boolean isUsingMediaUrl() {
			// True while playing the backup media URL after a retry.
			return 1 == retryState;
		}

		@Override
		public void onPlayTimeout() {
			// A timeout retries with code -1; when no retry starts, the timeout tip is shown.
			if (!retryOnError(-1, null)) {
				showTip(UiPlayerTipLayer.TipLayerType.ErrorRetry, activity.getResources().getString(R.string.tip_video_view_loading_time_out), false);
			}
		}

	}
	//控制面板的回调 -------------------------- 结束 --------------------------

	private void afterPlayStart() {
	}

	/**
	 * Retries playback after an error: online videos switch to the backup address, local videos
	 * play again, friend videos try the local path, then the backup address, then fetch the address again.
	 *
	 * @param errno  - 错误码 int
	 * @param uriStr - 可能是其他地址 String
	 * @return true if a retry was started
	 */
	public boolean retryOnError(final int errno, final String uriStr) {
		if (Logger2.isEnabled()) {
			Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic",
					"error retry from = " + errno + "; haveRetryPlay = " + retryState + " ,params = " + uriStr);
		}
		// Retries only when data, state, player and video data all exist, the player is not in
		// error, no retry is active and the network is not OFF; otherwise play stops and event 3
		// is sent.
		final PlayDataCenter currentPlay = null != playDataHolder ? playDataHolder.getPlayDataCenter() : null;
		final PlayerState playerState = null != controllerFragment ? controllerFragment.getPlayStatus() : null;
		final VideoModel videoDataModel = null != currentPlay ? currentPlay.getPlayingVideo() : null;
		if (null == currentPlay || null == videoDataModel || null == playerState || playerState.isError()
				|| retryState != 0 || null == playerCore || !playerCore.hasVideoData()
				|| NetWorkTypeUtils.getNetworkStatus(AppContext.getContext()) == NetWorkTypeUtils.NetworkStatus.OFF) {
			stopPlay(0);
			if (null != playDataHolder) playDataHolder.notifyEvent(3);
			if (Logger2.isEnabled()) {
				Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic not allow retry");
			}
			return false;
		}
		// Set by any branch that started a retry; when it stays false, play stops and event 3 is
		// sent below.
		boolean retried = false;
		//在线视频遵循以下策略
		if (videoDataModel.getVideoType() == VideoType.OnlineVideo) {
			//ts切换mp4播放
			if (PlayerExtrasBusiness.isTsCacheEnabled() && errno == 1027) {
				// Code 1027 with the ts cache on replays the video with 播放命令 0, which clears the
				// player info so the address is resolved again.
				if (Logger2.isEnabled()) {
					Logger2.info("PlayerModuleNativeImpl", "ts 重新请求播放地址 from = " + errno);
				}
				retryState = 2;
				playVideo(videoDataModel, 0, true);
				return true;
			} else if (PlayerExtrasBusiness.isTsCacheEnabled() && errno == 1028) {
				if (Logger2.isEnabled()) {
					Logger2.info("PlayerModuleNativeImpl", "ts local server deliver uri = " + uriStr);
				}
				// The delivered URI must start with http and contain .mp4, ignoring case;
				// otherwise the address is fetched again as for 1027. A valid one becomes the
				// media URL and falls through to the backup retry below.
				if (TextUtils.isEmpty(uriStr) || !uriStr.toLowerCase().startsWith("http") || !uriStr.toLowerCase().contains(".mp4")) {
					//非法地址或者非mp4视频
					if (Logger2.isEnabled()) {
						Logger2.info("PlayerModuleNativeImpl", "切换mp4播放地址不合法，ts 重新请求播放地址 from = " + errno);
					}
					retryState = 2;
					playVideo(videoDataModel, 0, true);
					return true;
				} else {
					if (Logger2.isEnabled()) {
						Logger2.info("PlayerModuleNativeImpl", "切换mp4播放地址合法，ts 使用mp4播放地址from = " + errno);
					}
					currentPlay.getPlayerInfo().setMediaUrl(uriStr);
				}
			}
			//在线重试的同时，获取备用播放地址，同时重试
			String uri = null != currentPlay.getPlayerInfo() ? currentPlay.getPlayerInfo().getMediaUrl() : null;
			// Uses the backup media URL; for a timeout (-1) with no backup, the original URI is
			// used instead.
			if (Logger2.isEnabled()) {
				Logger2.info("PlayerModuleNativeImpl", "在线视频，取备用地址重试 uri = " + uri);
			}
			if (-1 == errno && TextUtils.isEmpty(uri)) {
				uri = null != currentPlay.getPlayerInfo() ? currentPlay.getPlayerInfo().getUri() : null;
			}
			if(!TextUtils.isEmpty(uri)) {
				StatisticsManager.getInstance().onAutoRetryPlay();
				// retryState is set before changeUriPlay, so further errors are refused and
				// isUsingMediaUrl is true; state 1281 stops with reason 1 and restarts.
				retryState = 1;
				changeUriPlay(uri, 1281);
				retried = true;
			} else if(Logger2.isEnabled()) {
				Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic backup uri is empty,so ignore retry");
			}
		} else if (videoDataModel.getVideoType() == VideoType.LocalVideo) {
			// Local videos retry only with a video id; playVideo with 3 sets retryState 1 and
			// clears that id and the resume position before playing.
			if (currentPlay.getPlayingVideo().hasVideoId()) {
				playVideo(null, 3, false);
				retried = true;
			} else if(Logger2.isEnabled()) {
				Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic local video,so ignore retry");
			}
		} else if (videoDataModel.getVideoType() == VideoType.FriendVideo) { //好友视频优先从缓存中读取，缓存失败，读取备用链接，备用链接失败，进入在线点播流程，在线点播流程点播失败，进入错误分析
			// Friend videos retry only on code -1 or 0, in order: the key-derived id played as a
			// URL and stored as the media URL, then an existing media URL, then a full re-resolve
			// after clearing local path, file name and id.
			if (-1 == errno || 0 == errno) {
				if (TextUtils.isEmpty(videoDataModel.getVideoId()) && resolveUriFromSource(videoDataModel)) {
					if (Logger2.isEnabled()) {
						Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic friend to local path");
					}
					StatisticsManager.getInstance().onAutoRetryPlay();
					retryState = 1;
					if (null != currentPlay.getPlayerInfo()) currentPlay.getPlayerInfo().setMediaUrl(videoDataModel.getVideoId());
					changeUriPlay(videoDataModel.getVideoId(), 1281);
					retried = true;
				} else if (null != currentPlay.getPlayerInfo() && !TextUtils.isEmpty(currentPlay.getPlayerInfo().getMediaUrl())) {
					if (Logger2.isEnabled()) {
						Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic friend to backup path");
					}
					StatisticsManager.getInstance().onAutoRetryPlay();
					retryState = 1;
					changeUriPlay(currentPlay.getPlayerInfo().getMediaUrl(), 1281);
					retried = true;
				} else {
					if (Logger2.isEnabled()) {
						Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic friend to online re get path");
					}
					videoDataModel.setLocalPath(null);
					videoDataModel.setFileName(null);
					videoDataModel.setVideoId(null);
					StatisticsManager.getInstance().onAutoRetryPlay();
					retryState = 1;
					retryFriendsPlay();
					retried = true;
				}
			} else if(Logger2.isEnabled()) {
				Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic friends not is timeout,so ignore retry");
			}
		} else { //默认直接提示重试
			// Other video types never retry.
			if (Logger2.isEnabled()) {
				Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic unsupported video type " + videoDataModel.getVideoType() + ",so ignore retry");
			}
		}
		if (Logger2.isEnabled()) {
			Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic retry = " + retried);
		}
		if (retried) return true;
		// Failed branches end as the early refusal does: play stops and event 3 is sent.
		stopPlay(0);
		if (null != playDataHolder) {
			playDataHolder.notifyEvent(3);
		}
		if (Logger2.isEnabled()) {
			Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retryLogic not allow retry");
		}
		return false;
	}

	/**
	 * 控制面板状态的设置
	 */
	private void setPanelVisible(final boolean showP) {
	}

	/**
	 * 播放控制器结束事件
	 *
	 * @return false when auto play next is not supported and the completion tip is shown
	 */
	private boolean handleCompletion() {
		// An answer of 1 to request 134 means the data holder goes on to the next video; otherwise
		// the completion tip stays.
		stopPlay(0);
		final boolean isAutoPlayNext = 1 == playDataHolder.request(134);
		if (!isAutoPlayNext) {
			showTip(UiPlayerTipLayer.TipLayerType.PlayCompletion, activity.getString(R.string.play_tip_completion), false);
			return false;
		}
		return true;
	}

	//播放上一个地址
	private void showPlayPreviousTip() {
		stopPlay(0);
		// When request 135 is not answered with 1, a plain text tip with the completion string is
		// shown.
		final boolean supportNext = 1 == playDataHolder.request(135);
		if (!supportNext) {
			//显示没有视频文本
			showTip(UiPlayerTipLayer.TipLayerType.SimpleText, activity.getString(R.string.play_tip_completion), false);
		}
	}

	/**
	 * 好友重试单独处理
	 */
	private void retryFriendsPlay() {
		final PlayDataCenter playerCenter = playDataHolder.getPlayDataCenter();
		final VideoModel video = playerCenter.getPlayingVideo();
		if (Logger2.isEnabled()) Logger2.debug("PlayerModuleNativeImpl", "playerControlLogic", "retry friends play");
		showTip(UiPlayerTipLayer.TipLayerType.Loading, null, false);
		// As in changeUriPlay's retry, reason 1 keeps the controller's state; the model is played
		// again with its cleared fields, so its address is resolved anew.
		stopPlay(1);
		controllerFragment.startPlayer(1);
		playerCore.playModel(video, false);
	}

	@Override
	public void notifyPlayerPause() {
		if (null != controllerFragment && null != controllerFragment.getPlayer()) {
			// Sends the player command 256, the same command transferToRemote sends before parking
			// the view.
			controllerFragment.getPlayer().handleCommand(256, null);
		}
	}
}
