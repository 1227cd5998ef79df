/*
 * Keeps one process-wide listener list behind a single daemon thread. post queues a task that
 * walks the listeners in registration order, so events reach the listeners in the order they were
 * posted. A listener that clears propagate stops the walk. The check runs after each listener, so
 * the listener that cleared it has already run. Being a daemon, the thread does not keep the
 * process alive.
 */
package com.wiyun.game.events;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands every posted event to the registered listeners, in order, on one dispatcher thread, never
 * inside the call that posts it.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final CopyOnWriteArrayList<GameEventListener> listeners = new CopyOnWriteArrayList<GameEventListener>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WiGame Event Dispatcher");
        t.setDaemon(true);
        return t;
    });

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(GameEventListener l) {
        listeners.addIfAbsent(l);
    }

    public void unregister(GameEventListener l) {
        listeners.remove(l);
    }

    public void post(final GameEvent e) {
        // The task reads the listener list when it runs, not when post is called.
        thread.execute(() -> {
            for (GameEventListener l : listeners) {
                // If a listener throws, this event's walk ends; the single-thread executor
                // replaces its thread, so later events are still delivered.
                l.onEvent(e);
                if (!e.propagate) {
                    break;
                }
            }
        });
    }
}
