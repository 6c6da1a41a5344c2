package com.lanmeza.video.ad.entity;

/**
 * Stand-in for the ad SDK's ad kinds (the ad SDK is not served).
 */
public enum AdType {
    IMAGE, VIDEO
}
