/*
 * Common base for player implementations: it keeps the host activity, the play style and the outer
 * config. On setMediator it builds a colleague that answers the mediator's data requests with
 * getProvider and passes the mediator's events to onEventMessage. Subclasses implement those two
 * methods and the remaining PlayerImpl methods.
 */
package com.daldevik.module.primaryplayer;

import android.app.Activity;

import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;

/**
 * 播放器实现的基类：持有宿主、播放类型与外层配置，并把中介者的事件与数据请求转给子类
 */
public abstract class PlayerModuleBase implements PlayerImpl {

    protected Activity activity;
    protected PlayStyle playStyle;
    protected PlayerModuleConfig playDataHolder;
    protected MediatorColleague designBridge;

    public PlayerModuleBase(Activity activity, PlayStyle playStyle, PlayerModuleConfig config) {
        this.activity = activity;
        this.playStyle = playStyle;
        this.playDataHolder = config;
    }

    @Override
    public void setMediator(Mediator mediator) {
        // Each call builds a new colleague that replaces the earlier one; until the first call
        // designBridge is null.
        designBridge = new MediatorColleague(mediator) {
            @Override
            protected Object provide(ProviderType providerType) {
                return getProvider(providerType);
            }

            @Override
            protected void onEvent(EventMessageType msgType, EventMessage eventMessage) {
                onEventMessage(msgType, eventMessage);
            }
        };
    }

    protected abstract Object getProvider(ProviderType type);

    protected abstract void onEventMessage(EventMessageType messageType, EventMessage message);
}
