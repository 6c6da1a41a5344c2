package com.lanmeza.video.ad.entity;

/**
 * Stand-in for the ad SDK's ad record (the ad SDK is not served): the fields the app reads.
 */
public class AdEntity {
    public String logo;
    public AdType type;
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
