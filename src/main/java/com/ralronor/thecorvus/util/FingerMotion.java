package com.ralronor.thecorvus.util;

/**
 * Pure per-finger posing for the hands. Array results are
 * {@code [spread, rotationY, curlPrimary, curlSecondary]}, with the second
 * hand's signs mirrored internally. Finger 3 is the thumb.
 */
public final class FingerMotion {
    private FingerMotion() {
    }

    /** Supporting pose: fingers nearly flat, thumb lightly curled. */
    public static float[] support(int hand, int finger) {
        // The second hand mirrors by flipping the sign.
        var sign = hand == 0 ? 1 : -1;

        if (finger == 3) {
            // Keep the thumb secondary to the grasping fingers.
            return new float[]{
                    0,
                    0,
                    -sign * 0.30f,
                    sign * 0.10f
            };
        }

        return new float[]{
                finger == 4 ? -0.035f : (finger - 1) * 0.018f,
                0,
                0,
                0
        };
    }

    /** Knocking pose: fingers curled tight, thumb only lightly. */
    public static float[] knock(int hand, int finger) {
        var sign = hand == 0 ? 1 : -1;

        if (finger == 3) {
            // Thumb stays a secondary companion to the curled fingers.
            return new float[]{
                    0,
                    0,
                    sign * 0.18f,
                    sign * 0.40f
            };
        }

        // Tighter spread steps (0.012) than the support pose, with a deep curl on both joints.
        return new float[]{(finger - 1) * 0.012f, 0, sign * 1.85f, sign * 2.00f};
    }

    /** Distal phalanx bend while knocking; much smaller for the thumb. */
    public static float knockDistal(int hand, int finger) {
        return (hand == 0 ? 1 : -1) * (finger == 3 ? 0.25f : 1.15f);
    }

    /** Thumb base angle while knocking. */
    public static float knockThumbBase() {
        return -0.90f;
    }

    /** Flat pressed support against a wall. */
    public static float[] wall(int hand, int finger) {
        var sign = hand == 0 ? 1 : -1;

        return new float[]{
                (finger - 1) * 0.055f,
                finger == 3 ? sign * 0.12f : 0,
                sign * (finger == 3 ? -0.08f : 0.06f),
                sign * 0.10f
        };
    }

    /**
     * Thumb splay derived from the curl amount: widest when flat, narrowing
     * as the grip closes.
     */
    public static float thumbSplay(float curl) {
        // Curl 0 gives 0.31 and curl 0.52 gives 0.0465. The 0.9 cap holds the minimum at 0.031
        // once |curl| ≥ about 0.55.
        return 0.31f * (1 - Math.min(0.9f, Math.abs(curl) / 0.52f * 0.85f));
    }

    /**
     * Idle stirring: slow sine drifts in spread and curl, phased per finger
     * and hand so no two move in unison; the curl deepens and speeds up while
     * {@code alerted}. Returns [spread, rotationY, curlPrimary, curlSecondary].
     */
    public static float[] idle(int hand, int finger, float age, boolean alerted) {
        var mirror = hand == 0 ? 1.0 : -1.0;
        var speed = alerted ? 0.12 : 0.045;
        // Curl swings between 0.07 and 0.29 at rest, and between 0.23 and 0.45 when alerted.
        var curl = (alerted ? 0.34 : 0.18)
                + 0.11 * Math.sin(age * speed + finger * 1.1 + hand * 1.7);
        var thumb = finger == 3;

        return new float[]{
                (float) (0.035 * Math.sin(age * 0.06 + finger)),
                (float) (thumb ? mirror * 0.08 : 0),
                (float) (mirror * (thumb ? -0.52 : 0.95) * curl),
                (float) (mirror * (thumb ? -0.7 : 1.25) * curl)
        };
    }

    /**
     * Finisher grip pose: one smooth function of the tick drives curl, regrip
     * and fanning. Returns [spread, rotationY, base, tip].
     */
    public static float[] pose(int hand, int finger, float tick) {
        var thumb = finger == 3;
        var mirror = hand == 0 ? 1.0 : -1.0;
        // Finger 0 closes over ticks 4 to 16, and each later finger starts 1.2 ticks after the one
        // before; finger 4 closes over 8.8 to 20.8.
        var clench = FinisherSequence.smooth(
                (tick - (4.0f + finger * 1.2f)) / 12);
        // Only the first hand loosens and re-takes its grip during the regrip.
        var dominant = hand == 0;
        // Peaks halfway through the regrip, where sin(π/2) = 1 shrinks base to 6% of its value.
        var relief = dominant ? Math.sin(Math.PI
                * HeldBodyRig.regrip(tick)) : 0;
        var retake = dominant ? HeldBodyRig.regrip(tick) : 0;
        // Opens over ticks 124 to 140, after which base settles at 0.22.
        var dropOpen = FinisherSequence.smooth((tick - 124) / 16);
        // Slow, irregular readjustment of the held weight.
        var restless = 0.065 * Math.sin(tick * 0.21 + finger * 0.9
                + hand * 0.7)
                + 0.025 * Math.sin(tick * 0.47 - finger);
        var deliberate = 0.14 * FinisherSequence.lift(tick)
                + 0.10 * FinisherSequence.pullBlend(tick);

        var base = (0.12 + clench * (0.78 - 0.17 * retake) + restless
                + deliberate) * (1 - 0.94 * relief) * (1 - dropOpen)
                + 0.22 * dropOpen;
        // Keeps the curl between 0 and 1.14 despite the added restlessness.
        base = Math.max(0, Math.min(1.14, base));

        var tip = mirror * (thumb ? -0.7 : 1.25) * base;
        var baseAngle = mirror * (thumb ? -0.52 : 0.95) * base;
        var fan = (finger - 1) * (0.025 + 0.10 * (1 - clench))
                * (1 - 0.8 * dropOpen);
        var twist = fan
                + 0.025 * Math.sin(tick * 0.18 + finger * 1.4)
                * (1 - dropOpen);

        // The thumb yaws into the palm as the grip closes and levels out on
        // release.
        var pad = thumb
                ? mirror * (0.06 + 0.18 * base) * (1 - dropOpen)
                : mirror * fan * 0.35;

        return new float[]{(float) twist, (float) pad, (float) baseAngle, (float) tip};
    }
}
