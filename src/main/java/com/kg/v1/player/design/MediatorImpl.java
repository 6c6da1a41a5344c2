/*
 * Holds colleagues in registration order and relays between them: dispatch hands an event to every
 * colleague except its sender, and findProvider asks each non-sender in turn, stopping at the
 * first non-null answer. The copy-on-write list lets a colleague register or unregister while an
 * event or lookup is iterating, because each loop walks a snapshot of the list.
 */
package com.kg.v1.player.design;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.briledex.v1.log.Logger2;

public class MediatorImpl implements Mediator {

    private static final String TAG = "MediatorImpl";
    private final List<MediatorColleague> colleagues;
    private final boolean enabled = true;

    public MediatorImpl() {
        this.colleagues = new CopyOnWriteArrayList<MediatorColleague>();
    }

    public Object findProvider(MediatorColleague sender, ProviderType providerType) {
        Object provider = null;
        Logger2.debug(TAG, "providerType = " + providerType);
        if (providerType == null) {
            return null;
        }

        Iterator<MediatorColleague> iterator = colleagues.iterator();
        while (iterator.hasNext()) {
            MediatorColleague colleague = iterator.next();
            // Skipping the asker keeps a colleague from answering its own query; with A, B and C
            // registered in that order and A asking, B is asked first and C only if B returns
            // null.
            if (colleague != sender) {
                provider = colleague.provide(providerType);
                if (provider != null) {
                    break;
                }
            }
        }
        return provider;
    }

    public void clear() {
        colleagues.clear();
    }

    public void register(MediatorColleague colleague) {
        // Ignores null and duplicates, so one colleague never receives the same event twice.
        if (colleague != null && !colleagues.contains(colleague)) {
            colleagues.add(colleague);
        }
    }

    @Override
    public void dispatch(MediatorColleague source, EventMessageType msgType, EventMessage eventMessage) {
        Logger2.debug(TAG, "msgType = " + msgType);
        if (msgType == null) {
            return;
        }
        for (MediatorColleague colleague : colleagues) {
            if (colleague != source) {
                colleague.onEvent(msgType, eventMessage);
            }
        }
    }

    public void unregister(MediatorColleague colleague) {
        if (colleague != null && colleagues.contains(colleague)) {
            colleagues.remove(colleague);
        }
    }

}
