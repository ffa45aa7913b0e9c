/*
 * Simulates an 18-segment tail whose per-segment pitch, yaw and roll chase target angles through
 * damped springs. Each update smooths ground speed and turn rate from successive positions and
 * yaws, then picks a Phase. It then advances the springs in fixed 1/120 s steps and carries the
 * leftover time to the next call. Targets blend slow sway, a speed-driven wag, turning and
 * alertness, and during a scene an attack pose with decaying impact rings. copyFrom clones the
 * full state.
 */
package com.ralronor.thecorvus.util;

import java.util.Arrays;

public final class TailMotion {
    public static final int SEGMENTS = 18;

    public enum Phase {
        IDLE,
        ALERT,
        RUN,
        TURN,
        BRACE,
        STRIKE,
        RECOVER
    }

    private final double[][] angle = new double[SEGMENTS][3];
    private final double[][] velocity = new double[SEGMENTS][3];
    /**
     * time is NaN until the first update and otherwise holds the last game time in seconds. clock
     * is simulated time; remainder is time not yet simulated.
     */
    private double time = Double.NaN, clock, remainder, yaw, lastX, lastZ, travel, turn, run, alert, attack;
    private Phase phase = Phase.IDLE;

    public Phase phase() { return phase; }

    public float angle(int index, int axis) { return (float) angle[index][axis]; }

    public void reset() {
        time = Double.NaN;
        attack = alert = run = turn = travel = lastZ = lastX = yaw = remainder = clock = 0D;
        phase = Phase.IDLE;
        for (int i = 0; i < SEGMENTS; i++) {
            Arrays.fill(angle[i], 0D);
            Arrays.fill(velocity[i], 0D);
        }
    }

    public void copyFrom(TailMotion other) {
        time = other.time;
        clock = other.clock;
        remainder = other.remainder;
        yaw = other.yaw;
        lastX = other.lastX;
        lastZ = other.lastZ;
        travel = other.travel;
        turn = other.turn;
        run = other.run;
        alert = other.alert;
        attack = other.attack;
        phase = other.phase;
        for (int i = 0; i < SEGMENTS; i++) {
            System.arraycopy(other.angle[i], 0, angle[i], 0, 3);
            System.arraycopy(other.velocity[i], 0, velocity[i], 0, 3);
        }
    }

    public void update(double gameTime, double x, double z, double bodyYaw, double measuredSpeed,
            boolean detected, double sceneTime) {
        double seconds = gameTime / 20D;
        // Any non-finite input makes the call do nothing, which keeps NaN out of the springs.
        if (!Double.isFinite(seconds + x + z + bodyYaw + measuredSpeed + sceneTime)) return;
        // State resets on the first call, when time goes backwards, or after a
        // gap over 0.5 s (10 game ticks).
        if (!Double.isFinite(time) || seconds < time || seconds - time > 0.5D) {
            clock = seconds;
            time = seconds;
            yaw = bodyYaw;
            lastX = x;
            lastZ = z;
            attack = alert = run = turn = travel = 0D;
            remainder = 0D;
            for (int i = 0; i < SEGMENTS; i++)
                for (int axis = 0; axis < 3; axis++) velocity[i][axis] = angle[i][axis] = 0D;
            return;
        }
        double delta = seconds - time;
        // A repeated time does nothing.
        if (delta <= 0D) return;
        double moved = Math.hypot(x - lastX, z - lastZ);
        // A move of more than 4 blocks counts as a teleport with speed 0. Otherwise speed is
        // blocks per tick: 0.135 moved over 0.05 s gives 0.135.
        double solidSpeed = moved > 4D ? 0D : moved / (delta * 20D);
        travel += (solidSpeed - travel) * (1D - Math.exp(-delta * 9D));
        // The yaw change is wrapped to -π..π, so crossing the seam does not read as a full turn.
        // turn is then radians per second, clamped to ±5.
        double yawChange = Math.atan2(Math.sin(bodyYaw - yaw), Math.cos(bodyYaw - yaw));
        turn += (clamp(yawChange / delta, -5D, 5D) - turn) * (1D - Math.exp(-delta * 7D));
        time = seconds;
        yaw = bodyYaw;
        lastX = x;
        lastZ = z;
        remainder += delta;
        // A speed of 0.27 per tick or more counts as full movement.
        double movement = clamp(Math.max(travel, measuredSpeed) / 0.27D, 0D, 1D);
        boolean scene = sceneTime > 0D;
        if (scene) {
            // RECOVER applies from THROW_TICK, STRIKE in [GRAB_TICKS, LAY_START), and BRACE
            // otherwise. Outside a scene, turning takes priority over running, and running over
            // alert.
            phase = sceneTime >= FinisherSequence.THROW_TICK ? Phase.RECOVER :
                    sceneTime >= FinisherSequence.GRAB_TICKS && sceneTime < FinisherSequence.LAY_START ?
                            Phase.STRIKE : Phase.BRACE;
        } else
            phase = Math.abs(turn) > 0.45D ? Phase.TURN : movement > 0.3D ? Phase.RUN :
                    detected ? Phase.ALERT : Phase.IDLE;
        double impactRings = 0D;
        // Each slam starts a ring 12 ticks long at its impact time, and overlapping rings add
        // together.
        if (scene)
            for (int hit = 0; hit < FinisherSequence.SLAMS; hit++) {
                double age = sceneTime - (FinisherSequence.GRAB_TICKS + hit * FinisherSequence.CYCLE_TICKS + FinisherSequence.IMPACT_OFFSET);
                if (age >= 0D && age < 12D)
                    impactRings += Math.exp(-age * 0.28D) * Math.sin(age * 0.8D);
            }
        // One 0.05 s tick gives 6 steps. The epsilon keeps rounding from dropping the last step.
        while (remainder + 1.0e-10D >= 1.0D / 120.0D) {
            double step = 1.0D / 120.0D;
            clock += step;
            remainder -= step;
            // run is held at 0 during a scene, and attack is driven toward 1 until THROW_TICK.
            run += ((scene ? 0D : movement) - run) * (1D - Math.exp(-step * 5D));
            alert += ((detected ? 1D : 0D) - alert) * (1D - Math.exp(-step * 4D));
            attack += ((scene && sceneTime < FinisherSequence.THROW_TICK ? 1D : 0D) - attack) *
                    (1D - Math.exp(-step * 5D));
            for (int i = 0; i < SEGMENTS; i++) {
                // 0 at the root and 1 at the tip.
                double alongBody = i / (SEGMENTS - 1D);
                double wave = Math.sin(clock * 1.5D - i * 0.47D), wag = Math.sin(clock * 7.0D - i * 0.58D) * run;
                double pitch = i == 0 ? -0.12D * run - 0.045D * attack :
                        0.065D * run - 0.007D * alert - 0.012D * attack + 0.005D * wave * (1D - run * 0.5D);
                pitch += 0.016D * impactRings * Math.sin(i * 0.4D - clock * 2D) * attack;
                double shoulder = i == 0 ? 0.045D : 0.007D;
                double yawAmount = 0.010D * wave + 0.013D * wag - turn * shoulder * (1D - alongBody * 0.35D);
                double roll = 0.004D * Math.cos(clock * 1.5D - i * 0.47D) * (1D + run);
                double[] target = { pitch, yawAmount, roll };
                for (int axis = 0; axis < 3; axis++) {
                    // Stiffness falls from 48 to 28 and damping from 10 to 7 toward the tip, so
                    // the tip lags more.
                    double spring = 48D - alongBody * 20D, damping = 10D - alongBody * 3D;
                    velocity[i][axis] += ((target[axis] - angle[i][axis]) * spring -
                            velocity[i][axis] * damping) * step;
                    angle[i][axis] += velocity[i][axis] * step;
                    // The root may reach 0.24 on every axis; other segments reach 0.095 in pitch
                    // and 0.055 otherwise. Hitting a limit also stops that axis.
                    double limit = i == 0 ? 0.24D : axis == 0 ? 0.095D : 0.055D;
                    if (Math.abs(angle[i][axis]) > limit) {
                        angle[i][axis] = clamp(angle[i][axis], -limit, limit);
                        velocity[i][axis] = 0D;
                    }
                }
            }
        }
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
