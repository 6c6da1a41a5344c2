package com.kg.v1.animation;

/**
 * Animation of a followed user's portrait flying to the follow tab; an UpdateFollow event can carry
 * one.
 */
public class AdFlyAnimator {
}
