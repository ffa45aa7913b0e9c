/*
 * Tracks frame rate over time and switches an economical flag with hysteresis: about three seconds
 * of low fps turns it on, and ten seconds of high fps turns it off. Callers feed sample
 * periodically and read economical, and the static helpers map that flag and a squared distance to
 * step and band counts.
 */
package com.ralronor.thecorvus.util;

public final class VisualBudget {
    private long last = Long.MIN_VALUE;
    private double overloaded, recovered;
    private boolean economical;

    public boolean economical() {
        return economical;
    }

    public void reset() {
        last = Long.MIN_VALUE;
        overloaded = recovered = 0;
        economical = false;
    }

    /**
     * The constants treat now as nanoseconds, and a backward clock or a gap over five seconds
     * restarts tracking. Calls less than a second apart are skipped without moving last, so time
     * keeps accumulating until a counted sample, which credits at most one second.
     */
    public void sample(long now, int fps, int frameLimit) {
        if (last == Long.MIN_VALUE) {
            last = now;
            return;
        }
        if (now < last || now - last > 5_000_000_000L) {
            reset();
            last = now;
            return;
        }
        if (now - last < 1_000_000_000L) return;
        double dt = Math.min(1.0, (now - last) / 1_000_000_000.0);
        last = now;
        if (fps <= 0) {
            overloaded = recovered = 0;
            return;
        }
        // Thresholds scale down for low frame caps: with frameLimit 30, low is 22.5 and high is
        // 27.9, while with no cap (260) they are 45 and 55. Readings between the two clear both
        // counters.
        double cap = frameLimit > 0 ? frameLimit : 260;
        double low = Math.min(45, cap * 0.75), high = Math.min(55, cap * 0.93);
        if (fps < low) {
            overloaded += dt;
            recovered = 0;
        } else if (fps >= high) {
            recovered += dt;
            overloaded = 0;
        } else overloaded = recovered = 0;
        if (!economical && overloaded >= 3) {
            economical = true;
            overloaded = 0;
        }
        if (economical && recovered >= 10) {
            economical = false;
            recovered = 0;
        }
    }

    /**
     * Gives three steps within distance 8 (squared 64), or within 4 when reduced, and one step
     * otherwise.
     */
    public static int streamSteps(boolean reduced, double distanceSquared) {
        return distanceSquared < 64 && (!reduced || distanceSquared < 16) ? 3 : 1;
    }

    public static int poolBands(boolean reduced, double distanceSquared) {
        return reduced && distanceSquared >= 144 ? 1 : 2;
    }
}
