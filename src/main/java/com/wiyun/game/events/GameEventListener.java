/*
 * Callback that EventDispatcher calls on its own thread. onEventIndex does nothing unless a
 * listener overrides it.
 */
package com.wiyun.game.events;

public interface GameEventListener {
    void onEvent(GameEvent e);

    default void onEventIndex(int increment) {
    }
}
