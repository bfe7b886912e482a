package com.solravia.app.market.os;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event source: listeners hear each event through EventListener.onChanged.
 */
public abstract class AppEvent {
    /**
     * Copy-on-write: notifyListeners walks a snapshot, so an add or remove during a notification
     * never throws and takes effect from the next event.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener added twice still hears each event once.
     */
    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        // Removing a listener that is absent, or null, does nothing.
        listeners.remove(listener);
    }

    /**
     * Tells every listener, on the caller's thread; a listener may remove itself meanwhile.
     */
    protected void notifyListeners(Object event) {
        for (EventListener listener : listeners) {
            listener.onChanged(this, event);
        }
    }
}
