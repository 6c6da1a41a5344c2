/*
 * Holds playback state for the player: an ordered video list with a cursor index, the current
 * video plus an override that takes priority, resolved player info, related recommendations and a
 * bounded watch history. provide returns this object for ProviderType.play_PlayData and null for
 * any other type. setCurrentVideo and setVideoList both re-derive index from the list, so
 * next/previous navigation starts from wherever the current video sits. getPlayingVideo prefers
 * the override, and the playability check, the title and the history lookups all read through it.
 */
package com.daldevik.simpleplayer;

import android.text.TextUtils;

import com.lanveto.player.R;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.Moment;
import com.daldevik.player.ResolveResult;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.briledex.v1.log.Logger2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlayDataCenter extends MediatorColleague {
    
    /**
     * Cap on history entries; addToHistory drops the oldest entry once the list already holds this
     * many.
     */
    private final int historyLimit = 8;
    
    private List<VideoModel> videoList = new LinkedList<>();
    private VideoModel currentVideo;
    /**
     * Position of currentVideo in videoList, or -1 when there is none; indexOf also gives -1 when
     * the current video is not in the list.
     */
    private int index = -1;
    private ResolveResult playerInfo;
    private List<Moment> relatedList; //相关推荐

    // 历史观看
    private List<Moment> history = new LinkedList<>();
    
    /**
     * Cleared each time setCurrentVideo runs.
     */
    private VideoModel overrideVideo; //优先于当前视频播放

    public PlayDataCenter(Mediator manager) {
        super(manager);
    }

    public VideoModel getPlayingVideo() {
        return overrideVideo != null ? overrideVideo : currentVideo;
    }
    
    @Override
    protected Object provide(ProviderType type) {
        return type == ProviderType.play_PlayData ? this : null;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * With clear set, history is emptied even if moment then turns out null. A moment already
     * present by equals is ignored. Eviction runs before the same-id scan, so the list can shrink
     * by two: with 8 entries, one of them sharing the new video id, the oldest and the match are
     * removed, and adding leaves 7.
     */
    public void addToHistory(Moment moment, boolean clear) {
        if(clear) {
            clearHistory();
        }
        if (moment == null || history.contains(moment)) {
            return;
        }
        if (history.size() >= historyLimit) {
            history.remove(0);
        }
        
        //去除播放过的重复视频
        Iterator<Moment> iterator = history.iterator();
        while(iterator.hasNext()) {
            Moment item = iterator.next();
            // Matches by video id so that a different Moment wrapping the same video replaces the
            // old entry; relies on getVideo() being non-null for every entry and for moment.
            if(TextUtils.equals(item.getVideo().getVideoId(), moment.getVideo().getVideoId())) {
                iterator.remove();
            }
        }
        
        history.add(moment);
    }
    
    public void setPlayerInfo(ResolveResult playerInfo) {
        this.playerInfo = playerInfo;
        // Headers are copied onto the current video only when non-empty and a current video
        // exists. A video set later does not receive them, so setCurrentVideo has to run before
        // setPlayerInfo for the headers to reach it.
        if(playerInfo != null && playerInfo.getHeaders() != null && !playerInfo.getHeaders().isEmpty()) {
            if(currentVideo != null)
                currentVideo.setExtras(playerInfo.getHeaders());
        }
    }
    
    @Override
    protected void onEvent(EventMessageType type, EventMessage data) {}
    
    public void setCurrentVideo(VideoModel video) {
        this.currentVideo = video;
        // Dropping the override makes getPlayingVideo return the new video.
        setOverrideVideo((VideoModel) null);
        
        if(this.currentVideo != null && videoList != null) {
            // Uses VideoModel equality. A video that is not in the list sets index to -1, after
            // which getNextVideo returns the first element. A null video leaves index unchanged.
            index = videoList.indexOf(this.currentVideo);
        }
    }

    /**
     * 保存视频列表
     */
    public void setVideoList(List<VideoModel> videos) {
        // Null input leaves the list and index untouched, while an empty list clears the stored
        // list. Entries are copied into the internal list. A new list is created here after reset
        // has set it to null.
        if(videos != null) {
            if(this.videoList == null) {
                videoList = new LinkedList<>();
            } else {
                videoList.clear();
            }
            
            if(videos != null && !videos.isEmpty()) {
                videoList.addAll(videos);
            }
            if(currentVideo != null && videoList != null) {
                // Re-locates the current video in the new list so navigation continues from it.
                index = videoList.indexOf(currentVideo);
            }
        }
        
    }
    
    public VideoModel getCurrentVideo() {
        return currentVideo;
    }
    
    public void setOverrideVideo(VideoModel video) {
        this.overrideVideo = video;
    }

    public void setRelatedList(List<Moment> list) {
        this.relatedList = list;
    }

    public void setHistory(List<Moment> list) {
        this.history.clear();
        if(list != null && !list.isEmpty()) {
            this.history.addAll(list);
        }
    }

    public boolean isSingleVideoPlay() {
        List<VideoModel> videos = getVideoList();
        // True only when exactly one video is listed and the playing video passes the playability
        // check.
        return isPlayableVideo() && videos != null && videos.size() == 1;
    }
    
    public List<VideoModel> getVideoList() {
        return this.videoList;
    }

    public boolean hasNextVideo() {
        boolean result = false;
        if(videoList != null && !videoList.isEmpty()) {
            Logger2.warn("PlayDataCenter", "hasNextVideo : " + index + " == " + videoList.size());
            // Example: with 5 videos, index 3 gives true and index 4 gives false; index -1 gives
            // true for any non-empty list.
            result = index < (videoList.size() - 1);
        }
        return result;
    }

    public boolean hasPreviousVideo() {
        // Also false at -1, which is the state after reset or when the current video is not in the
        // list.
        return index > 0;
    }

    public VideoModel getNextVideo() {
        VideoModel model = null;
        if (videoList != null) {
            Logger2.debug("PlayDataCenter", "getNextVideo : " + index + " == " + videoList.size());
            // Advances the cursor first and rolls it back when it runs past the end, so a failed
            // call leaves index unchanged. Example: size 3 and index 2 gives 3, which is out of
            // range, so index returns to 2 and the result is null.
            index++;
            if (index >= 0 && index < videoList.size()) {
                model = videoList.get(index);
            } else {
                index--;
            }
        }

        return model;
    }

    public VideoModel getPreviousVideo() {
        VideoModel model = null;
        if (videoList != null) {
            // Same rollback going backwards: index 0 becomes -1, is restored to 0 and null is
            // returned.
            index--;
            if (index >= 0 && index < videoList.size()) {
                model = videoList.get(index);
            } else {
                index++;
            }
        }

        return model;
    }

    public boolean isPlayableVideo() {
        VideoModel currentVideo = getPlayingVideo();
        // Playable means a local video with either no key or a non-empty video id, a friend video
        // with a video id, or any ad video; every other type is not playable.
        return currentVideo != null &&
                ((currentVideo.getVideoType() == VideoType.LocalVideo &&
                        (TextUtils.isEmpty(currentVideo.getKey()) || !TextUtils.isEmpty(currentVideo.getVideoId()))) ||
                        (currentVideo.getVideoType() == VideoType.FriendVideo && !TextUtils.isEmpty(currentVideo.getVideoId())) ||
                        currentVideo.getVideoType() == VideoType.ADVideo);
    }

    public String getCurrentVideoTitle() {
        String title = null;
        VideoModel currentVideo = getPlayingVideo();
        if (currentVideo != null) {
            // The title comes from getCover. Only local videos fall back to the string resource,
            // and the method returns "" rather than null.
            title = currentVideo.getCover();
            if(TextUtils.isEmpty(title) && currentVideo.getVideoType() == VideoType.LocalVideo) {
                title = AppContext.getContext().getString(R.string.local_video);
            }
        }

        return title != null ? title : "";
    }

    public ResolveResult getPlayerInfo() {
        return playerInfo;
    }

    public void reset() {
        if (Logger2.isDebug()) {
            Logger2.debug("PlayDataCenter", "player data center reset");
        }

        currentVideo = null;
        index = -1;
        playerInfo = null;
        relatedList = null;
        if (videoList != null) {
            videoList.clear();
            // videoList becomes null rather than empty, so getVideoList returns null and
            // next/previous return null until setVideoList is called with a non-null list.
            videoList = null;
        }
        history.clear();
    }


    /**
     * Unlike reset, this keeps currentVideo, index and playerInfo, and clears only the list, the
     * related list and the history.
     */
    public void resetForNewIntent() {
        if (Logger2.isDebug()) {
            Logger2.debug("PlayDataCenter", "player data center reset for new intent");
        }

        relatedList = null;
        if (videoList != null) {
            videoList.clear();
            videoList = null;
        }
        history.clear();
    }

    public List<Moment> getRelatedList() {
        return this.relatedList;
    }

    public boolean hasRelatedList() {
        return relatedList != null && !relatedList.isEmpty();
    }

    public void clearHistory() {
        history.clear();
    }

    public List<Moment> getHistory() {
        // Returns the live list, so changes made by callers alter the stored history.
        return history;
    }

    /**
     * Finds the entry whose video id equals the playing video's key and returns the entry after
     * it. Returns null when nothing matches or the match is last, and expects a playing video to
     * be set. Example: for history [A, B, C] with the key equal to B's id, the result is C.
     */
    public Moment getNextHistoryItem() {
        Moment next = null;
        VideoModel currentVideo = getPlayingVideo();
        final int count = history.size();
        for(int i = 0; i < count; i++) {
            Moment vi = history.get(i);
            if(TextUtils.equals(currentVideo.getKey(), vi.getVideo().getVideoId())) {
                int index = i + 1;
                if(index < count) {
                    next = history.get(index);
                }
                break;
            }
        }
        return next;
    }

    /**
     * Mirror of getNextHistoryItem: in the same example the result is A, and a match at position 0
     * gives null.
     */
    public Moment getPreviousHistoryItem() {
        Moment previous = null;
        VideoModel currentVideo = getPlayingVideo();
        final int count = history.size();
        for(int i = 0; i < count; i++) {
            Moment vi = history.get(i);
            if(TextUtils.equals(currentVideo.getKey(), vi.getVideo().getVideoId())) {
                int index = i - 1;
                if (index >= 0) {
                    previous = history.get(index);
                }
                break;
            }
        }
        return previous;
    }
    
}
