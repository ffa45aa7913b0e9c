/*
 * Simulates one tumbling fragment as plain public state that callers read and write between calls:
 * beginStep adds gravity to vy, and finishStep then applies the floor and wall contact flags for
 * the same step. Contact reflects and damps velocity and spin. Slow ground contact rolls the piece
 * and eases it toward a flat resting pose until it counts as settled. extents turns a pitch and
 * roll into a rotated box size that a caller can use for collision.
 */
package com.ralronor.thecorvus.util;

/** Deterministic rigid-body settling for one half of a two-piece fracture. */
public final class FragmentMotion {
    /**
     * Spins are in degrees per step: spinX is added to pitch, spinZ to roll and spinY to yaw.
     */
    public double vx, vy, vz, spinX, spinZ, spinY;
    public float pitch, roll, yaw;
    public int bounces;
    public int settledTicks;
    public boolean impact;

    public FragmentMotion(int half, double vx, double vy, double vz, float yaw, float roll) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.yaw = yaw;
        this.roll = roll;
        // The two halves start with opposite spin signs on every axis, so they rotate away from
        // each other.
        spinX = half == 0 ? 9.0 : -8.0;
        spinZ = half == 0 ? 5.0 : -6.0;
        spinY = half == 0 ? 2.0 : -2.0;
    }

    public void beginStep() {
        // Falling speed grows by 0.065 per step and stops at 2.5: from rest, vy is -0.065, then
        // -0.13, and so on.
        vy = Math.max(-2.5, vy - 0.065);
    }

    public void finishStep(boolean floor, boolean wallX, boolean wallZ, double groundFriction) {
        // impact is true only for a step in which a floor bounce happened.
        impact = false;
        if (wallX) {
            vx = -vx * 0.35;
            spinZ *= -0.6;
        }
        if (wallZ) {
            vz = -vz * 0.35;
            spinX *= -0.6;
        }
        if (floor) {
            // A bounce happens only when the piece falls faster than 0.14; for example, vy -0.5
            // becomes 0.16 upward. Slower contact is treated as resting on the ground.
            if (vy < -0.14) {
                vy = -vy * 0.32;
                vx *= 0.82;
                vz *= 0.82;
                spinX *= 0.7;
                spinZ *= 0.7;
                bounces++;
                impact = true;
                settledTicks = 0;
            } else {
                vy = 0.0;
                vx *= groundFriction;
                vz *= groundFriction;
                // Repeated every step, this pulls the spin toward 55 times the horizontal
                // velocity, so a sliding piece spins as if rolling.
                spinX = spinX * 0.75 + vz * 55 * 0.25;
                spinZ = spinZ * 0.75 - vx * 55 * 0.25;
            }
            spinY *= 0.8;
            // A piece that is almost still snaps toward the nearest resting pose: pitch of 90 or
            // -90 and roll of 0 or 180. It closes 18% of the remaining wrapped angle each step.
            if (Math.abs(vx) + Math.abs(vz) < 0.025 && Math.abs(spinX) + Math.abs(spinZ) < 1.0 && vy == 0.0) {
                float targetPitch = nearest(pitch, 90, -90);
                float targetRoll = nearest(roll, 0, 180);
                pitch += wrap(targetPitch - pitch) * 0.18f;
                roll += wrap(targetRoll - roll) * 0.18f;
                spinX *= 0.65;
                spinZ *= 0.65;
                // settledTicks counts consecutive steps that are within 1 degree of the pose and
                // nearly motionless. Any other step resets it to zero.
                if (Math.abs(wrap(targetPitch - pitch)) < 1 && Math.abs(wrap(targetRoll - roll)) < 1
                        && Math.abs(vx) + Math.abs(vz) < 0.008) {
                    settledTicks++;
                } else {
                    settledTicks = 0;
                }
            } else {
                settledTicks = 0;
                pitch += spinX;
                roll += spinZ;
            }
        } else {
            settledTicks = 0;
            vx *= 0.993;
            vz *= 0.993;
            vy *= 0.995;
            spinX *= 0.995;
            spinZ *= 0.995;
            pitch += spinX;
            roll += spinZ;
        }
        yaw += spinY;
        // Once settled, horizontal velocity and all spins are zeroed. vy is already 0, so the
        // piece stays frozen.
        if (hasSettled()) {
            spinX = spinZ = spinY = vx = vz = 0.0;
        }
    }

    public boolean hasSettled() {
        return settledTicks >= 10;
    }

    private static float nearest(float value, float first, float second) {
        return Math.abs(wrap(first - value)) < Math.abs(wrap(second - value)) ? first : second;
    }

    private static float wrap(float degrees) {
        // Maps any angle into [-180, 180) so differences take the short way round. For example,
        // 270 becomes (270 + 540) % 360 - 180 = -90.
        return ((degrees % 360 + 540) % 360) - 180;
    }

    public static double[] extents(int half, float pitch, float roll) {
        // Box sizes in sixteenths depend on the half. The y and z sizes are rotated by pitch, and
        // the result is mixed with x by roll. Half 0 at pitch 0 and roll 0 gives {0.5, 0.625,
        // 0.125}. At pitch 90 it gives {0.5, 0.125, 0.625}.
        double x = half == 0 ? 8.0 / 16 : 4.0 / 16;
        double y = half == 0 ? 10.0 / 16 : 9.0 / 16;
        double z = 2.0 / 16;
        double pitchRadians = pitch * Math.PI / 180;
        double rollRadians = roll * Math.PI / 180;
        double ex = y * Math.abs(Math.cos(pitchRadians)) + z * Math.abs(Math.sin(pitchRadians));
        double ey = y * Math.abs(Math.sin(pitchRadians)) + z * Math.abs(Math.cos(pitchRadians));
        return new double[]{x * Math.abs(Math.cos(rollRadians)) + ex * Math.abs(Math.sin(rollRadians)),
                x * Math.abs(Math.sin(rollRadians)) + ex * Math.abs(Math.cos(rollRadians)), ey};
    }
}
