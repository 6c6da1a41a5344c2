/*
 * Event payload that pairs a page fragment, a hot-page fragment, a page data model and a source
 * code. The only constructor sets the command to CMD_LOAD_DATA and never assigns extra, so every
 * instance reports that command with an extra of 0.
 */
package com.kg.v1.eventbus;

import com.mirovex.v1.model.PageDataModel;
import com.kg.v1.hot.HotBasePageFragment;
import com.kg.v1.index.base.IBasePageFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BasePageEvent {

    /**
     * Source codes run from 0x1000 to 0x1004, which keeps them apart from the command codes (0x10,
     * 0x11) and the extra codes (0x100, 0x101).
     */
    public static final int FROM_RECOMMEND = 0x1000;
    public static final int FROM_SUBSCRIBLE = 0x1001;
    public static final int FROM_HOT = 0x1002;
    public static final int FROM_MINE = 0x1003;
    public static final int FROM_FRIEND = 0x1004;

    public static final int CMD_LOAD_DATA = 0x10;
    public static final int CMD_PLAYER_VIEW_STATUS_CHANGE = 0x11;

    public static final int EXTRA_NO_ANIM = 0x100;
    public static final int EXTRA_WITH_ANIM = 0x101;

    /**
     * FromDef has SOURCE retention, so it is dropped at compile time and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromDef{}

    private IBasePageFragment basePageFragment;
    private HotBasePageFragment hotBasePageFragment;
    private PageDataModel pageDataModel;
    private int cmd;
    private int extra;
    private int from;

    /**
     * The command is always CMD_LOAD_DATA here, and the from value is stored without any check
     * against the FROM_ constants.
     */
    public BasePageEvent(IBasePageFragment basePageFragment, HotBasePageFragment hotBasePageFragment, PageDataModel pageDataModel, int from) {
        this.basePageFragment = basePageFragment;
        this.hotBasePageFragment = hotBasePageFragment;
        this.pageDataModel = pageDataModel;
        this.cmd = CMD_LOAD_DATA;
        this.from = from;
    }

    public IBasePageFragment getBasePageFragment() {
        return basePageFragment;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * Always returns 0 for this class, which matches neither EXTRA_NO_ANIM nor EXTRA_WITH_ANIM.
     */
    public int getExtra() {
        return extra;
    }

    public int getFrom() {
        return from;
    }

    public HotBasePageFragment getHotBasePageFragment() {
        return hotBasePageFragment;
    }

    public PageDataModel getPageDataModel() {
        return pageDataModel;
    }

}
