/*
 * Base for a participant that registers with its mediator as soon as it is built, sends events and
 * provider queries through it, and answers others by overriding onEvent and provide.
 */
package com.kg.v1.player.design;

public abstract class MediatorColleague {

    private final Mediator mediator;

    public MediatorColleague(Mediator mediator) {
        this.mediator = mediator;
        this.mediator.register(this);
    }

    public void detach() {
        this.mediator.unregister(this);
    }

    /**
     * Returning null means this colleague has nothing for the type, so the lookup moves on to the
     * next colleague.
     */
    protected Object provide(ProviderType providerType) {
        return null;
    }

    public Object queryProvider(ProviderType providerType) {
        return mediator.findProvider(this, providerType);
    }

    protected abstract void onEvent(EventMessageType msgType, EventMessage eventMessage);

    public void sendEvent(EventMessageType msgType, EventMessage eventMessage) {
        mediator.dispatch(this, msgType, eventMessage);
    }

    public Mediator getMediator() {
        return mediator;
    }
}
