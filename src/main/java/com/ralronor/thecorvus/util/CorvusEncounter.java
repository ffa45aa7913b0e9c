/*
 * Tracks one Corvus's reactions to being seen. gaze debounces repeated sightings into single
 * triggers. react picks a Reaction from a percent roll and the past count of detections and
 * frights. provoke, avoids and hostile write and read timed windows that use the same clock as
 * now.
 */
package com.ralronor.thecorvus.util;

/** Reaction state for a single Corvus. */
public final class CorvusEncounter {
    public enum Reaction {
        FREEZE, FLEE, RAGE, DECEIVE
    }

    public int detections;
    public int frights;
    private int looking;
    private int away = 6;
    public long lastReaction;
    public long avoidUntil;
    public long returnAt;
    public long hostileUntil;
    private boolean latched;

    public boolean gaze(boolean visible) {
        if (visible) {
            away = 0;
            // Fires once after four visible calls in a row. Six non-visible calls in a row must
            // clear the latch before it can fire again.
            if (++looking >= 4 && !latched) {
                latched = true;
                return true;
            }
        } else {
            looking = 0;
            if (++away >= 6) {
                latched = false;
            }
        }
        return false;
    }

    public Reaction react(int percentRoll, long now) {
        lastReaction = now;
        detections++;
        if (detections == 1) {
            return Reaction.FREEZE;
        }
        // Each fright adds 3, capped at 12, shrinking FLEE and growing DECEIVE. With two frights,
        // rolls 15 to 43 give FLEE, 44 to 73 give RAGE, and 74 up give DECEIVE.
        int cautious = Math.min(12, frights * 3);
        Reaction reaction = percentRoll < 15 ? Reaction.FREEZE
                : percentRoll < 50 - cautious ? Reaction.FLEE : percentRoll < 80 - cautious ? Reaction.RAGE : Reaction.DECEIVE;
        if (reaction == Reaction.FLEE) {
            frights++;
            avoidUntil = now + 1200;
        }
        return reaction;
    }

    public void provoke(long now) {
        lastReaction = now;
        hostileUntil = now + 600;
    }

    public boolean hostile(long now) {
        // Avoidance overrides hostility while both windows are open.
        return now < hostileUntil && !avoids(now);
    }

    public boolean avoids(long now) {
        return now < avoidUntil;
    }
}
