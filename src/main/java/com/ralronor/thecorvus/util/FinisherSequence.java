package com.ralronor.thecorvus.util;

/**
 * Timeline of the finisher, 268 ticks long. Every phase is a pure function of
 * the tick; the held body's geometry comes from {@link HeldBodyRig}.
 */
public final class FinisherSequence {
    private FinisherSequence() {
    }

    public static final int FALL_END = 10;
    public static final int BRACE_END = 14;
    /** Length of the capture blend. */
    public static final int CAPTURE_TICKS = 18;
    /** End of the flip blend, which starts at {@link #CAPTURE_TICKS}. */
    public static final int FLIP_END = 32;
    /** Length of the grab blend; the slam cycles start here. */
    public static final int GRAB_TICKS = 34;
    /** Slam cycle: windup, impact, contact bounce. */
    public static final int CYCLE_TICKS = 16;
    /** Tick within a cycle at which the impact lands. */
    public static final int IMPACT_OFFSET = 14;
    public static final int SLAMS = 3;
    /** The lie blend runs from here to {@link #LAY_END}. */
    public static final int LAY_START = 84;
    public static final int REGRIP_END = 94;
    public static final int LAY_END = 108;
    /** The pull blend runs from here to {@link #TEAR_TICK}. */
    public static final int PULL_START = 108;
    /** The tear blend runs from here to {@link #THROW_TICK}. */
    public static final int TEAR_TICK = 120;
    public static final int THROW_TICK = 128;
    public static final int DURATION = 268;

    /** Halves the body is built from. */
    public static final int BODY_PARTS = 2;
    public static final double HOLD_DISTANCE = 1.3;

    /**
     * Lift during the slam cycles: eases up over ten ticks, drops back to the
     * impact, and is zero before the first and after the last slam.
     */
    public static float lift(float tick) {
        if (tick < GRAB_TICKS) {
            return 0;
        }
        // Position within the current 16-tick slam cycle.
        var phase = (tick - GRAB_TICKS) % CYCLE_TICKS;

        // Three cycles starting at 34 end at tick 82.
        if (tick >= GRAB_TICKS + SLAMS * CYCLE_TICKS) {
            return 0;
        }

        // Rises over the first ten ticks of each cycle.
        if (phase < 10) {
            return smooth(phase / 10f);
        }

        if (phase < IMPACT_OFFSET) {
            var t = (phase - 10) / 4f;

            // A cubic fall from 1 at t = 0 to 0 at t = 1, reaching the ground on the impact tick.
            return 1 - 2 * t * t + t * t * t;
        }

        return 0;
    }

    /** Clamped smootherstep shared by all phases. */
    public static float smooth(float value) {
        var t = Math.max(0, Math.min(1, value));

        // 6t⁵ − 15t⁴ + 10t³. The outer clamp holds rounding inside 0..1.
        return Math.max(0, Math.min(1, t * t * t * (t * (t * 6 - 15) + 10)));
    }

    public static float grabBlend(float tick) {
        return smooth(tick / GRAB_TICKS);
    }

    public static float captureBlend(float tick) {
        return smooth(tick / CAPTURE_TICKS);
    }

    public static float flipBlend(float tick) {
        // Blends over 14 ticks, from 18 to 32.
        return smooth((tick - CAPTURE_TICKS) / (FLIP_END - CAPTURE_TICKS));
    }

    public static float monsterDip(float tick) {
        return HeldBodyRig.dip(tick);
    }

    /** The waist's height from the held body's rig. */
    public static double waistHeight(float tick) {
        return HeldBodyRig.waist(tick)[1];
    }

    public static double headBottom(float tick) {
        return HeldBodyRig.headBottom(tick);
    }

    public static double[] grip(int hand, float tick) {
        return HeldBodyRig.grip(hand, tick);
    }

    public static float lieBlend(float tick) {
        // Blends over 24 ticks, from 84 to 108.
        return smooth((tick - LAY_START) / (LAY_END - LAY_START));
    }

    public static float pullBlend(float tick) {
        return smooth((tick - PULL_START) / (TEAR_TICK - PULL_START));
    }

    public static float tearBlend(float tick) {
        return smooth((tick - TEAR_TICK) / (THROW_TICK - TEAR_TICK));
    }

    /**
     * True once, after the throw has had eight ticks, both body parts have
     * landed.
     */
    public static boolean hasLanded(int tick, int landed, int parts) {
        // The earliest possible landing tick is 136.
        return tick >= THROW_TICK + 8 && parts == BODY_PARTS && landed == parts;
    }

    public static float partRoll(int part, float tick) {
        return HeldBodyRig.roll(part, tick);
    }

    /** Centre of each half along the body. */
    public static double halfCenter(int part) {
        return part == 0 ? 0.25 : -0.5625;
    }

    public static double[] partOffset(int part, float tick) {
        return HeldBodyRig.offset(part, tick);
    }

    /** Head pitch and yaw from the waist, aimed at a point 4.4 blocks up. */
    public static double[] headAim(float tick) {
        var w = HeldBodyRig.waist(tick);
        var h = HeldBodyRig.transform(new double[]{0, 0.625, 0}, 0, tick, 0);
        // A full tear shifts the aim point 0.75 to the right.
        var right = w[0] + h[0] + 0.75 * tearBlend(tick);
        var fwd = w[2] + h[2];
        var down = w[1] + h[1];

        // Pitch comes from the vertical gap over the horizontal distance, and yaw from right over
        // forward.
        return new double[]{
                Math.atan2(4.4 - monsterDip(tick) - down, Math.hypot(fwd, right)),
                Math.atan2(right, fwd)
        };
    }

    /** {@code true} on the impact tick of each slam. */
    public static boolean isImpact(int tick) {
        var t = tick - GRAB_TICKS;

        // Impacts land on ticks 48, 64 and 80.
        return t >= 0 && t < SLAMS * CYCLE_TICKS
                && t % CYCLE_TICKS == IMPACT_OFFSET;
    }
}
