package com.kg.v1.player;

/**
 * 命令回调定义
 */
public interface PlayerCommandCallback {
    /**
     * 单个命令回调
     *
     * @param cmdId 命令编号
     */
    public int simpleCommand(int cmdId);
}
