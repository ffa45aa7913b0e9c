/*
 * Gates a voice line by a single expiry time: start refuses while the previous line runs unless
 * interrupting, and hold sets the expiry unconditionally.
 */
package com.ralronor.thecorvus.util;

public final class VoiceGate {
    private long until = Long.MIN_VALUE;

    public boolean start(long now, int duration, boolean interrupt) {
        if (!interrupt && now < until) return false;
        // A duration of zero or less still blocks for one unit.
        until = now + Math.max(1, duration);
        return true;
    }

    public void hold(long now, int duration) {
        until = now + Math.max(1, duration);
    }
}
