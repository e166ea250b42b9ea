package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI sound of the phone (a device API that no served package provides).
 * It plays nothing: it keeps the state a real tone would have, playing for a time that grows with
 * the tone data and the loop count (0 loops plays until stopped), so that callers asking
 * getState() see it play and end.
 */
public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    /** Length of one pass through the tone, in ms. */
    private final long passLength;
    /** When the current play ends; 0 when stopped, Long.MAX_VALUE for endless loops. */
    private long endTime;

    public Sound(byte[] data, int type) {
        passLength = 20L * data.length;
    }

    public void play(int loops) {
        endTime = loops == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + passLength * loops;
    }

    public void stop() {
        endTime = 0;
    }

    public void release() {
        endTime = 0;
    }

    public int getState() {
        return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
