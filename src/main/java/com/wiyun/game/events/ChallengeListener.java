package com.wiyun.game.events;

public interface ChallengeListener {
    void onEvent(GameEvent e);

    default void onEventIndex(int increment) {
    }
}
