// Stands in for WiEngine's audio: no sound device; it records what it is asked to play and stop,
// for the tests.
package com.wiyun.engine.sound;

import java.util.ArrayList;
import java.util.List;

public final class AudioManager {
    private static final List<Integer> played = new ArrayList<>();
    private static final List<Integer> stopped = new ArrayList<>();
    private static int backgroundMusic;

    private AudioManager() {
    }

    /**
     * Nothing is loaded in this stub; WiEngine loads the effect ahead so that a later playEffect
     * needs no loading.
     */
    public static void preloadEffect(int resId, int format) {
    }

    /** loops -1 plays forever. */
    public static synchronized void playBackgroundMusic(int resId, int format, int loops) {
        backgroundMusic = resId;
    }

    public static synchronized void stopBackgroundMusic() {
        backgroundMusic = 0;
    }

    public static synchronized void playEffect(int resId) {
        played.add(resId);
    }

    public static synchronized void stopEffect(int resId) {
        stopped.add(resId);
    }

    /** The raw id of the music playing, 0 when none. */
    public static synchronized int getBackgroundMusic() {
        return backgroundMusic;
    }

    public static synchronized List<Integer> getPlayedEffects() {
        return new ArrayList<>(played);
    }

    public static synchronized List<Integer> getStoppedEffects() {
        return new ArrayList<>(stopped);
    }
}
