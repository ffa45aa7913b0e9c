/*
 * Computes, for a given scene tick, where the two halves of a carried body sit and how they are
 * angled, along with its ankles, head and two hand grip points. transform is the shared frame for
 * all of them: pitch about the x axis, then roll in the x–y plane, then yaw about y, all in
 * degrees. waist places the body so the ankles, or later the one swung ankle, land where wanted.
 * ankle, grip, headSupport and headBottom each add waist to a transformed local point. The class
 * holds no state, so every call recomputes the whole chain.
 */
package com.ralronor.thecorvus.util;

public final class HeldBodyRig {
    private HeldBodyRig() {}

    /**
     * The argument is 0 at tick 94 and 1 at tick 108; this drives the late body turn.
     */
    public static float turn(float tick) { return FinisherSequence.smooth((tick - 94F) / 14F); }

    /**
     * The argument runs from 0 at tick 84 to 1 at tick 94; this drives hand 0 moving its grip and
     * the side 0 leg tucking.
     */
    public static float regrip(float tick) { return FinisherSequence.smooth((tick - 84F) / 10F); }

    /**
     * Roll in degrees, from -180 at u=0 to -90 at u=1. The sine product is zero at both ends and
     * adds a small overshoot: u=0.25 gives -180+22.5+1 = -156.5.
     */
    private static double bodyRoll(float tick) {
        double u = turn(tick);
        return -180D + 90D * u +
                2D * Math.sin(Math.PI * 2D * u) * Math.pow(Math.sin(Math.PI * u), 2D);
    }

    /**
     * Degrees of roll for half 0 or 1. tearBlend at 1 removes every per-half term, so both halves
     * then share bodyRoll alone.
     */
    public static float roll(int half, float tick) {
        double snatch = FinisherSequence.pullBlend(tick), tear = FinisherSequence.tearBlend(tick);
        double value = half == 0 ? -8F * turn(tick) - 8D * snatch : 6D * snatch;
        if (half == 0) {
            // Half 0 reacts to how fast the body roll changed over two ticks minus the lift
            // change, clamped to ±6 and faded out as turn rises. The lookback is floored at tick
            // 0.
            double bodyAccel = (bodyRoll(tick) - bodyRoll(Math.max(0, tick - 2F))) * 0.65D -
                    (FinisherSequence.lift(tick) - FinisherSequence.lift(tick - 1F)) * 35D;
            value += Math.max(-6D, Math.min(6D, bodyAccel)) * (1F - turn(tick));
        }
        return (float) (bodyRoll(tick) + value * (1D - tear));
    }

    public static double[] leg(int side, float tick) { return leg(side, tick, 0F, 1F); }

    /**
     * Returns {pitch, bend, spread} in radians. Side 0 tucks further as regrip rises. The step has
     * opposite phase on the two sides and fades as the smooth argument tick/10 reaches 1. walk is
     * clamped to [0.3, 1], so walk 0 still keeps 30% stride. Bend grows only on the negative half
     * of the step.
     */
    public static double[] leg(int side, float tick, float phase, float walk) {
        double held = side == 0 ? regrip(tick) : 0D;
        double pitch = -0.025D - 0.14D * held, bend = 0.025D + 0.22D * held;
        double spread = (side == 0 ? 1D : -1D) *
                (0.035D + 0.065D * FinisherSequence.flipBlend(tick)) * (1D - turn(tick) * 0.60D);
        double settle = 1F - FinisherSequence.smooth(tick / 10F);
        double step = Math.sin(phase + tick * 0.62D + side * Math.PI) * Math.max(0.3D, Math.min(1F, walk));
        pitch += step * 0.65D * settle;
        bend += Math.max(0D, -step) * 0.55D * settle;
        return new double[] { pitch, bend, spread };
    }

    public static double[] ankleLocal(int side, float tick) { return ankleLocal(side, tick, 0F, 1F); }

    /**
     * Two segments, 0.375 and 0.30 long, hang from a hip 1.9/16 to either side and 0.375 below the
     * origin. With all three angles at 0, side 0 gives (-0.11875, -1.05, 0).
     */
    public static double[] ankleLocal(int side, float tick, float phase, float walk) {
        double[] p = leg(side, tick, phase, walk);
        double down = 0.375D * Math.cos(p[0]) + 0.30D * Math.cos(p[0] - p[1]);
        double forward = -0.375D * Math.sin(p[0]) - 0.30D * Math.sin(p[0] - p[1]);
        return new double[] { (side == 0 ? -1.9D : 1.9D) / 16D -
                down * Math.sin(p[2]), -0.375D - down * Math.cos(p[2]), forward };
    }

    /**
     * Rotates x and y about the z axis and keeps z.
     */
    private static double[] rotate(double[] p, double degrees) {
        double a = degrees * Math.PI / 180D, c = Math.cos(a), s = Math.sin(a);
        return new double[] { p[0] * c - p[1] * s, p[0] * s + p[1] * c, p[2] };
    }

    /**
     * Both ankles use side 1's frame, so side 0's extra pitch arc does not move this midpoint.
     */
    private static double[] averageAnkles(float tick) {
        double[] left = transform(ankleLocal(0, tick), 1, tick, 0F);
        double[] right = transform(ankleLocal(1, tick), 1, tick, 0F);
        return new double[] { (left[0] + right[0]) / 2D, (left[1] + right[1]) / 2D, (left[2] + right[2]) / 2D };
    }

    /**
     * Height for the ankle midpoint. The value safe puts the head's lowest point exactly at lift,
     * because head bottom = height - center y + headLocalBottom. lift is 0.03 and rises to 0.12
     * over ticks 14 to 18.
     */
    private static double ankleHeight(float tick) {
        double flip = FinisherSequence.flipBlend(tick);
        double flipHeight = 0.22D + 1.825D * flip;
        double[] center = averageAnkles(tick);
        double headBottom = -center[1] + headLocalBottom(tick);
        double lift = 0.03D + 0.09D * FinisherSequence.smooth((tick - 14F) / 4F);
        double safe = lift - headBottom;
        // From tick 34 the body rises with FinisherSequence.lift, plus up to 0.16 more over ticks
        // 80 to 84.
        if (tick >= 34F) {
            double prepare = 0.16D * FinisherSequence.smooth((tick - 80F) / 4F);
            return safe + 1.45D * FinisherSequence.lift(tick) + prepare;
        }
        double stand = FinisherSequence.smooth((tick - 32F) / 2F);
        // The max stops the flip height blend from ever dropping below safe.
        return Math.max(flipHeight * (1D - stand) + safe * stand, safe);
    }

    /**
     * Before tick 84, the offset puts the ankle midpoint at x 0, the chosen height, and z equal to
     * knee. From tick 84 only the side 1 ankle is placed. It moves from its tick-84 position,
     * relative to that tick's midpoint, to (-0.8, 2.27, 1.3) as turn goes from 0 to 1. At turn 0,
     * x and y equal the earlier branch's values.
     */
    private static double[] pivotedWaist(float tick) {
        if (tick < 84F) {
            double[] center = averageAnkles(tick);
            double knee = 0.70D + 0.60D * FinisherSequence.flipBlend(tick);
            return new double[] { -center[0], ankleHeight(tick) - center[1], knee - center[2] };
        }
        double u = turn(tick);
        double[] swing = transform(ankleLocal(1, tick), 1, tick, 0F);
        double[] before = transform(ankleLocal(1, 84F), 1, 84F, 0F);
        double[] oldCenter = averageAnkles(84F);
        double effectorX = before[0] - oldCenter[0];
        double effectorY = ankleHeight(84F) + before[1] - oldCenter[1];
        double x = effectorX * (1D - u) - 0.8D * u;
        double y = effectorY * (1D - u) + 2.27D * u;
        return new double[] { x - swing[0], y - swing[1], 1.3D - swing[2] };
    }

    public static double[] waist(float tick) {
        // The pose freezes after tick 108. The only change added afterwards is a drop that is 0 at
        // pullBlend 0 and 1 and peaks at 0.035 at pullBlend 0.5.
        float base = Math.min(tick, 108F);
        double[] p = pivotedWaist(base);
        if (tick > 108F) p[1] -= 0.035D *
                Math.sin(Math.PI * FinisherSequence.pullBlend(tick));
        return p;
    }

    public static double[] offset(int part, float tick) { return offset(part, tick, 0F); }

    public static double[] offset(int part, float tick, float yaw) {
        double[] p = transform(new double[] { 0D, FinisherSequence.halfCenter(part), 0D }, part, tick, yaw);
        // tearBlend pushes half 0 toward +x and half 1 toward -x, by up to 0.75 each.
        p[0] += (part == 0 ? 0.75D : -0.75D) *
                FinisherSequence.tearBlend(tick);
        return p;
    }

    public static double[] ankle(int side, float tick) {
        double[] waist = waist(tick), foot = transform(ankleLocal(side, tick), 1, tick, 0F);
        // Feet use half 1's frame, so they take its -0.75 tear shift.
        double separated = -0.75D * FinisherSequence.tearBlend(tick);
        return new double[] { waist[0] + foot[0] + separated, waist[1] + foot[1], waist[2] + foot[2] };
    }

    public static double[] grip(int hand, float tick) {
        // Hand 1, and hand 0 before tick 84, hold the ankle with the same index.
        if (hand == 1 || tick < 84F) return ankle(hand, tick);
        double[] front = headSupport(tick), back = ankle(0, tick);
        // Hand 0 slides from ankle 0 to the head support as regrip goes from 0 to 1. It is lifted
        // by an arc that peaks at progress 0.5 with +0.10 in y and +0.28 in z.
        double progress = regrip(tick), arc = Math.sin(Math.PI * progress);
        return new double[] { back[0] * (1D - progress) + front[0] * progress,
                back[1] * (1D - progress) + front[1] * progress + 0.10D * arc,
                back[2] * (1D - progress) + front[2] * progress + 0.28D * arc };
    }

    public static float headPitch(float tick) {
        float support = CaptureMotion.armSupport(tick);
        double load = Math.sin(roll(0, tick) * Math.PI / 180D);
        // Result in radians. Full arm support gives -0.06; with no support, the head sags by the
        // sine of half 0's roll, up to 0.18.
        return (float) (-0.06D * support + 0.18D * load * (1F - support));
    }

    public static double[] headSupport(float tick) {
        // The support point is scaled by HeadBreakage.heightScale, placed in half 0's frame, and
        // shifted by the same +0.75 tear as half 0.
        double radius = 0.165D * HeadBreakage.heightScale(tick);
        double pitch = headPitch(tick);
        double y = 0.375D + (radius * Math.cos(pitch) + 0.27D * Math.sin(pitch));
        double z = radius * Math.sin(pitch) - 0.27D * Math.cos(pitch);
        double[] local = transform(new double[] { 0D, y, z }, 0, tick, 0F), waist = waist(tick);
        return new double[] { waist[0] + local[0] + 0.75D * FinisherSequence.tearBlend(tick),
                waist[1] + local[1], waist[2] + local[2] };
    }

    public static float dip(float tick) {
        double worst = Double.NEGATIVE_INFINITY;
        // Arm length is sqrt(3.7636) = 1.94 from a fixed shoulder at z 0. reach is the vertical
        // distance left after the horizontal gap, and worst is the largest amount by which a
        // shoulder sits above what its arm can reach.
        for (int hand = 0; hand < 2; hand++) {
            double[] g = grip(hand, tick);
            double shoulderX = hand == 0 ? 0.584D : -0.638D;
            double lateral = (g[0] - shoulderX) * (g[0] - shoulderX) + g[2] * g[2];
            // The 0.1 floor keeps the root real when a grip is out of horizontal range; reach then
            // becomes about 0.316.
            double reach = Math.sqrt(Math.max(0.1D, 3.7636D - lateral));
            double shoulderY = hand == 0 ? 3.35D : 3.30D;
            worst = Math.max(worst, shoulderY - g[1] - reach);
        }
        // Quadratic ramp around zero so the dip eases in instead of snapping on.
        double window = 0.4D;
        // At worst 0 this gives 0.4²/1.6 = 0.1. At worst 0.4 it gives 0.4 with slope 1, so it
        // meets the linear part with no jump.
        double eased = worst <= -window ? 0D : worst >= window ? worst : (worst + window) * (worst + window) / (4D * window);
        return (float) (Math.min(1.4D, eased) * FinisherSequence.smooth(tick / 14F));
    }

    public static float pitch(float tick) {
        // Degrees: starts at 180, drops 90 over ticks 2 to 10, and drops another 90 with
        // flipBlend.
        return 180F - 90F *
                FinisherSequence.smooth((tick - 2F) / 8F) -
                90F * FinisherSequence.flipBlend(tick);
    }

    public static float pitch(int side, float tick) {
        // Side 0 gains up to 26 degrees at flipBlend 0.5, and 0 at flipBlend 0 and 1.
        double flight = FinisherSequence.flipBlend(tick), arc = side == 0 ?
                26D * Math.pow(Math.sin(Math.PI * flight), 2D) : 0D;
        return (float) (pitch(tick) + arc);
    }

    public static double[] transform(double[] body, int side, float tick, float yaw) {
        double[] rigid = {
                body[0], body[1] * Math.cos(pitch(side, tick) * Math.PI / 180D) -
                body[2] * Math.sin(pitch(side, tick) * Math.PI / 180D),
                body[1] * Math.sin(pitch(side, tick) * Math.PI / 180D) +
                body[2] * Math.cos(pitch(side, tick) * Math.PI / 180D)
        };
        double[] roll = rotate(rigid, roll(side, tick));
        double heading = yaw * Math.PI / 180D;
        return new double[] { roll[0] * Math.cos(heading) - roll[2] * Math.sin(heading), roll[1],
                roll[0] * Math.sin(heading) + roll[2] * Math.cos(heading) };
    }

    /**
     * Lowest head y relative to the waist. Head axes are built from headPitch and heightScale and
     * then transformed, and only their y parts are used. Between breakage stages, fractureBlend
     * blends from the previous stage's remaining cells to the current stage's.
     */
    private static double headLocalBottom(float tick) {
        double angle = headPitch(tick), c = Math.cos(angle), s = Math.sin(angle);
        double heightScale = HeadBreakage.heightScale(tick);
        double[] pivot = transform(new double[] { 0D, 0.375D, 0D }, 0, tick, 0F);
        double[] right = transform(new double[] { 1D, 0D, 0D }, 0, tick, 0F);
        double[] up = transform(new double[] { 0D, c * heightScale, s * heightScale }, 0, tick, 0F);
        double[] forward = transform(new double[] { 0D, -s, c }, 0, tick, 0F);
        int stage = HeadBreakage.stage(tick);
        double current = headCellBottom(stage, pivot[1], right[1], up[1], forward[1]);
        if (stage == 0) return current;
        double previous = headCellBottom(stage - 1, pivot[1], right[1], up[1], forward[1]);
        double progress = HeadBreakage.fractureBlend(tick);
        return previous + (current - previous) * progress;
    }

    private static double headCellBottom(int stage, double pivotY, double rightY, double upY, double forwardY) {
        double bottom = Double.POSITIVE_INFINITY;
        // Each cell is a cube 2/16 wide. Its lowest point is its centre y minus half, where half
        // is the sum of the absolute axis y parts divided by 16. If every cell is removed, the
        // result is positive infinity.
        double half = (Math.abs(rightY) + Math.abs(upY) + Math.abs(forwardY)) / 16D;
        for (int cube = 0; cube < HeadBreakage.CELLS; cube++) {
            // Cells already broken off by this stage no longer count.
            if (HeadBreakage.removedAt(cube) <= stage) continue;
            // Each step of a cell index moves the centre 2/16 along the right, up or forward axis.
            double along = pivotY + (-3D + 2D * HeadBreakage.x(cube)) / 16D * rightY +
                    (7D - 2D * HeadBreakage.y(cube)) / 16D * upY + (3D - 2D * HeadBreakage.z(cube)) / 16D * forwardY;
            bottom = Math.min(bottom, along - half);
        }
        return bottom;
    }

    /**
     * World y of the head's lowest point.
     */
    public static double headBottom(float tick) { return waist(tick)[1] + headLocalBottom(tick); }
}
