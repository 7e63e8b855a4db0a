package com.valvonex.sdk.ad;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractAdRenderer implements AdRenderer {

    /**
     * Every access to the list synchronizes on the list itself.
     */
    private List<AdRendererListener> listenerList = new ArrayList<>();

    public AbstractAdRenderer(AdRendererListener listener) {
        // A null listener is accepted and skipped in onEvent.
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    /**
     * Add an AdRendererListener to receive callbacks.
     *
     * @param listener AdRendererListener to add to the listener list
     */
    @Override
    public void addListener(AdRendererListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    /**
     * Notify all non-null listeners of an AdRenderer event.
     *
     * @param event AdRendererEvent
     */
    protected void onEvent(final AdRendererEvent event) {
        // Callbacks run while the lock is held. A listener must not add listeners from inside
        // onEvent, because the list is being iterated and adding would throw
        // ConcurrentModificationException.
        synchronized (listenerList) {
            for (AdRendererListener listener : listenerList) {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        }
    }

    /**
     * Destroy this object. All listeners are cleared.
     */
    public void destroy() {
        // clear the listeners after a short delay
        final Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    listenerList.clear();
                }
                t.cancel();
            }
        };
        // Events raised within 500 ms of destroy still reach the listeners. Each call to destroy
        // creates a new Timer, whose thread ends once the listeners are cleared.
        t.schedule(tt, 500L);
    }
}
