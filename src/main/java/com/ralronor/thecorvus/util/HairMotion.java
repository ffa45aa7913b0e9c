/*
 * Animates a fixed grid of hair joints, each with a pitch and a roll angle, that springs toward
 * targets built from head turn rate, nod rate, travel speed, vertical speed and gravity tilt.
 * update converts ticks to seconds and advances the springs in fixed 1/120 s substeps, carrying
 * leftover time between calls. It resets every joint to rest on the first call, when time runs
 * backwards, or when time jumps by more than 0.5 s. updatePosition wraps update and measures
 * travel speed from successive positions. setGravity replaces the head-pitch gravity term. pitch
 * and roll read the results.
 */
package com.ralronor.thecorvus.util;

/** Spring-damper hair dynamics for STRANDS strands of JOINTS joints each. */
public final class HairMotion {
    public static final int STRANDS = 56;
    public static final int JOINTS = 3;

    /**
     * Leftover time shorter than one substep is kept in remainder for the next call.
     */
    private static final double STEP = 1.0 / 120;
    private final double[][][] angle = new double[STRANDS][JOINTS][2];
    private final double[][][] velocity = new double[STRANDS][JOINTS][2];
    /**
     * NaN marks "no update yet", so the first update always takes the reset branch.
     */
    private double lastTime = Double.NaN;
    private double lastYaw, lastPitch, clock, remainder, turn, nod;

    /**
     * While gravityPitch is NaN, update derives gravity from the head pitch instead. gravityRoll
     * starts at 0 and is always added to the roll target.
     */
    private double gravityPitch = Double.NaN, gravityRoll;

    /**
     * Bias every strand toward the given gravity tilt instead of the one derived from the head pitch.
     */
    public void setGravity(double pitch, double roll) {
        gravityPitch = clamp(pitch, -2.2, 2.2);
        gravityRoll = clamp(roll, -1.2, 1.2);
    }

    private double positionTick = Double.NaN, positionX, positionZ, travelSpeed;

    /**
     * Uses the horizontal body displacement between ticks as the travel speed, or the fallback
     * speed when that is larger.
     */
    public void updatePosition(double tick, double x, double z, double yaw, double headPitch,
                               double fallbackSpeed, double verticalSpeed) {
        // Ticks up to 10 apart count as continuous. A jump of more than 4 units counts as 0 speed.
        // The measured speed is blended in, with a weight of about 0.30 for a 1-tick gap.
        if (Double.isFinite(positionTick) && tick > positionTick && tick - positionTick <= 10) {
            double distance = Math.hypot(x - positionX, z - positionZ);
            double measured = distance > 4 ? 0 : distance / (tick - positionTick);
            travelSpeed += (measured - travelSpeed)
                    * (1 - Math.exp(-(tick - positionTick) * 0.35));
        } else if (!Double.isFinite(positionTick) || tick < positionTick
                || tick - positionTick > 10) {
            travelSpeed = 0;
        }
        // Position is stored only when the tick changes, so repeated calls within one tick keep
        // measuring from the previous tick.
        if (!Double.isFinite(positionTick) || tick != positionTick) {
            positionTick = tick;
            positionX = x;
            positionZ = z;
        }
        update(tick, yaw, headPitch, Math.max(travelSpeed, fallbackSpeed), verticalSpeed);
    }

    public float pitch(int strand, int joint) {
        return (float) angle[strand][joint][0];
    }

    public float roll(int strand, int joint) {
        return (float) angle[strand][joint][1];
    }

    public void update(double tick, double yaw, double headPitch, double speed,
                       double verticalSpeed) {
        double time = tick / 20;
        // Any non-finite input skips the call entirely and keeps the existing state.
        if (!Double.isFinite(time + yaw + headPitch + speed + verticalSpeed)) return;
        if (!Double.isFinite(lastTime) || time < lastTime || time - lastTime > 0.5) {
            lastTime = time;
            lastYaw = yaw;
            lastPitch = headPitch;
            clock = time;
            remainder = 0;
            turn = 0;
            nod = 0;
            for (int i = 0; i < STRANDS; i++) {
                for (int j = 0; j < JOINTS; j++) {
                    for (int axis = 0; axis < 2; axis++) {
                        angle[i][j][axis] = 0;
                        velocity[i][j][axis] = 0;
                    }
                }
            }
            // The reset call only records the baseline; it does not step the springs.
            return;
        }
        double dt = time - lastTime;
        if (dt <= 0) return;

        // atan2 of sin and cos wraps the yaw change into (-pi, pi]. Going from 3.1 to -3.1 counts
        // as about 0.083, not -6.2.
        double delta = Math.atan2(Math.sin(yaw - lastYaw), Math.cos(yaw - lastYaw));
        double turnTarget = clamp(delta / dt, -8.0, 8.0);
        // Turn and nod rates are clamped and then exponentially smoothed, at rates of 9 and 12 per
        // second.
        turn += (turnTarget - turn) * (1 - Math.exp(-dt * 9.0));
        double pitchDelta = Math.atan2(Math.sin(headPitch - lastPitch), Math.cos(headPitch - lastPitch));
        nod += (clamp(pitchDelta / dt, -10.0, 10.0) - nod) * (1 - Math.exp(-dt * 12.0));
        lastPitch = headPitch;
        lastYaw = yaw;
        lastTime = time;
        remainder += dt;

        // flow saturates at 0.7 once speed reaches 0.28.
        double flow = clamp(speed * 2.5, 0.0, 0.7);
        double gravity = -clamp(headPitch, -1.1, 1.1) * 0.45;
        // The epsilon keeps rounding error from dropping a whole substep. One 1-tick call (dt
        // 0.05) runs 6 substeps.
        while (remainder + 1e-10 >= STEP) {
            clock += STEP;
            remainder -= STEP;
            for (int i = 0; i < STRANDS; i++) {
                for (int j = 0; j < JOINTS; j++) {
                    double phase = i * 1.79;
                    double sway = Math.sin(clock * 9.0 + phase) * flow * 0.30;
                    double weight = Double.isFinite(gravityPitch)
                            ? gravityPitch * (j == 0 ? 0.34 : 0.32)
                            : gravity * (j == 0 ? 0.55 : 0.35);
                    double pitchTarget = flow * (j == 0 ? 0.35 : 0.30) + weight
                            - nod * 0.14 * (j == 0 ? 1.0 : 0.65)
                            + sway * (j == 0 ? 0.65 : 1.0)
                            - clamp(verticalSpeed, -0.6, 0.6) * 0.18;
                    double rollTarget = gravityRoll * 0.30
                            - turn * 0.10 * (0.72 + 0.28 * Math.cos(phase)) * (j == 0 ? 0.65 : 1.0)
                            + Math.sin(clock * 7.0 + phase) * flow * (j == 0 ? 0.10 : 0.15);
                    // Outer joints add part of their parent joint's angle, so bends carry down the
                    // strand.
                    if (j > 0) {
                        pitchTarget += angle[i][j - 1][0] * 0.14;
                        rollTarget += angle[i][j - 1][1] * 0.18;
                    }
                    for (int axis = 0; axis < 2; axis++) {
                        double target = axis == 0 ? pitchTarget : rollTarget;
                        // Stiffness is 52, 43 and 34 and damping is 6.8, 5.8 and 4.8 from the root
                        // outward, so outer joints are looser.
                        double stiffness = (52 - j * 9);
                        double damping = 6.8 - j * 1.0;
                        velocity[i][j][axis] += ((target - angle[i][j][axis]) * stiffness
                                - velocity[i][j][axis] * damping) * STEP;
                        angle[i][j][axis] += velocity[i][j][axis] * STEP;
                        // The limits are 0.45 for pitch and 0.30 for roll at the root, and 0.65
                        // and 0.40 further out. Hitting a limit also zeroes the velocity, so the
                        // joint does not keep pushing past it.
                        double limit = j == 0 ? axis == 0 ? 0.45 : 0.30 : axis == 0 ? 0.65 : 0.40;
                        if (Math.abs(angle[i][j][axis]) > limit) {
                            angle[i][j][axis] = clamp(angle[i][j][axis], -limit, limit);
                            velocity[i][j][axis] = 0;
                        }
                    }
                    // Joints 0 and 1 are projected onto the strand's OUTWARD direction, and only a
                    // non-negative outward bend is kept. When a joint sits at zero, inward
                    // velocity is dropped so it can only move back outward. Joint 2 is left free.
                    if (j < 2) {
                        double radialX = HairLayout.OUTWARD[i][0], radialZ = HairLayout.OUTWARD[i][1];
                        double outward = Math.max(0, -radialZ * angle[i][j][0] - radialX * angle[i][j][1]);
                        double outwardVelocity = -radialZ * velocity[i][j][0] - radialX * velocity[i][j][1];
                        if (outward == 0) outwardVelocity = Math.max(0, outwardVelocity);
                        angle[i][j][0] = -radialZ * outward;
                        angle[i][j][1] = -radialX * outward;
                        velocity[i][j][0] = -radialZ * outwardVelocity;
                        velocity[i][j][1] = -radialX * outwardVelocity;
                    }
                }
            }
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
