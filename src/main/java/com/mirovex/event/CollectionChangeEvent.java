package com.mirovex.event;

import java.util.List;

/**
 * A video was added to or removed from the favourites (one videoId), or several were removed at once
 * (videoIds). source tells who posted it; 1 is the player's details page.
 */
public class CollectionChangeEvent {
    private final boolean favorite;
    private String videoId;
    private List<String> videoIds;
    public int source;

    public CollectionChangeEvent(boolean favorite, String videoId) {
        this.favorite = favorite;
        this.videoId = videoId;
    }

    public CollectionChangeEvent(boolean favorite, List<String> videoIds) {
        this.favorite = favorite;
        this.videoIds = videoIds;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getVideoId() {
        return videoId;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }
}
