/*
 * Event for the hot page built in one of two shapes: a command, extra and source triple, or a
 * fragment with page data. In the second shape cmd is fixed to CMD_LOAD_DATA while extra and from
 * stay 0. In the first, the fragment and page data stay null.
 */
package com.kg.v1.eventbus;

import com.mirovex.v1.model.PageDataModel;
import com.kg.v1.hot.HotBasePageFragment;

public class HotBasePageEvent {

    /**
     * These values equal the matching constants in BasePageEvent, but the two classes share no
     * code or type.
     */
    public static final int FROM_RECOMMEND = 0x1000;
    public static final int FROM_SUBSCRIBLE = 0x1001;

    public static final int CMD_LOAD_DATA = 0x10;
    public static final int CMD_PLAYER_VIEW_STATUS_CHANGE = 0x11;

    public static final int EXTRA_NO_ANIM = 0x100;
    public static final int EXTRA_WITH_ANIM = 0x101;

    private HotBasePageFragment basePageFragment;
    private PageDataModel pageDataModel;
    private int cmd;
    private int extra;
    private int from;

    /**
     * Stores all three ints as given; callers must pass the class's own constants for receivers to
     * match them.
     */
    public HotBasePageEvent(int cmd, int extra, int from){
        this.cmd = cmd;
        this.extra = extra;
        this.from = from;
    }

    public HotBasePageEvent(HotBasePageFragment basePageFragment, PageDataModel pageDataModel) {
        this.basePageFragment = basePageFragment;
        this.pageDataModel = pageDataModel;
        cmd = CMD_LOAD_DATA;
    }

    public HotBasePageFragment getBasePageFragment() {
        return basePageFragment;
    }

    public int getCmd() {
        return cmd;
    }

    public int getExtra() {
        return extra;
    }

    public int getFrom() {
        return from;
    }

    public PageDataModel getPageDataModel() {
        return pageDataModel;
    }
}
