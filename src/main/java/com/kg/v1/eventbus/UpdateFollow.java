/*
 * Follow-change event: follow holds FOLLOW or UN_FOLLOW, and one constructor sets a single uid
 * while the other sets a list of uids, leaving the other field null. source and animtorHolder can
 * only be set after construction, since no constructor takes them; until then source stays 0,
 * which matches no SOURCE_ constant.
 */
package com.kg.v1.eventbus;

import com.kg.v1.animation.AdFlyAnimator;

import java.util.List;

public class UpdateFollow {

    public static final int SOURCE_HOME = 0x01;
    public static final int SOURCE_HOME_RECOMMED = 0x02;
    public static final int SOURCE_MORE_RECOMMEND = 0x03;
    public static final int SOURCE_DETAIL = 0x04;
    public static final int SOURCE_PLAY_DETAIL = 0x05;
    public static final int SOURCE_FOLLOW_USER = 0x06;
    public static final int SOURCE_FRIENDS = 0x07;

    public static final int FOLLOW = 0x1;
    public static final int UN_FOLLOW = 0x2;
    public int follow;
    public String uid;
    public List<String> uids;
    public AdFlyAnimator animtorHolder;
    public int source;

    public UpdateFollow(int follow, String uid) {
        this.follow = follow;
        this.uid = uid;
    }

    public UpdateFollow(int follow, List<String> uids) {
        this.follow = follow;
        this.uids = uids;
    }
}
