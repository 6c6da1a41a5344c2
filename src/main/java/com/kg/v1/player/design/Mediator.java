/*
 * Contract for a hub that holds colleagues, relays events between them and lets one colleague
 * fetch an object that another provides.
 */
package com.kg.v1.player.design;

public interface Mediator {

	public void clear();

	public void register(MediatorColleague colleague);

	public Object findProvider(MediatorColleague sender, ProviderType providerType);

	public void dispatch(MediatorColleague source, EventMessageType msgType, EventMessage eventMessage);

	public void unregister(MediatorColleague colleague);

}
