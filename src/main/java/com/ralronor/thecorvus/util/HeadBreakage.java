/*
 * Models a head as a 4x4x4 grid of cells that is chipped away in stages, one stage per slam impact
 * timed by FinisherSequence. removedAt fixes the stage at which each cell disappears, and present
 * tests a cell against the current stage. The remaining methods turn the tick into animation
 * values: an impact pulse, a fracture blend, a height squash, a bleed point and cell centres in
 * sixteenths.
 */
package com.ralronor.thecorvus.util;

public final class HeadBreakage {
    public static final int CELLS = 64;

    private HeadBreakage() {
    }

    /**
     * Cells are packed as x + 4z + 16y. For example, (1, 2, 3) gives 45, and x(45) = 1, y(45) = 2,
     * z(45) = 11 % 4 = 3.
     */
    public static int index(int x, int y, int z) {
        return x + z * 4 + y * 16;
    }

    public static int x(int cell) {
        return cell % 4;
    }

    public static int y(int cell) {
        return cell / 16;
    }

    public static int z(int cell) {
        return (cell / 4) % 4;
    }

    /**
     * Hit n lands at GRAB_TICKS + n * CYCLE_TICKS + IMPACT_OFFSET, and the stage is the number of
     * hits already reached.
     */
    public static int stage(float tick) {
        int count = 0;
        for (int hit = 0; hit < FinisherSequence.SLAMS; hit++) {
            if (tick >= FinisherSequence.GRAB_TICKS + hit * FinisherSequence.CYCLE_TICKS + FinisherSequence.IMPACT_OFFSET) count++;
        }
        return count;
    }

    public static int removedAt(int cell) {
        int x = x(cell), y = y(cell), z = z(cell);
        boolean edgeX = x == 0 || x == 3, edgeZ = z == 0 || z == 3;
        // On the bottom layer, the z = 0 row and the corners at z = 3 go at stage 1 and the rest
        // go at stage 2. On layer 1, cells go at stage 3 except edge-x cells with z of 1 or 2.
        // Those cells, and all of layers 2 and 3, go at stage 4.
        if (y == 0) return z == 0 || edgeX && z == 3 ? 1 : 2;
        return y == 1 && (!edgeX || z <= 0 || z >= 3) ? 3 : 4;
    }

    public static boolean present(int x, int y, int z, int stage) {
        // Coordinates outside the grid count as absent, so neighbour checks at the border need no
        // extra bounds test.
        return x >= 0 && x < 4 && y >= 0 && y < 4 && z >= 0 && z < 4 && removedAt(index(x, y, z)) > stage;
    }

    public static float impactPulse(float tick) {
        double pulse = 0;
        for (int hit = 0; hit < FinisherSequence.SLAMS; hit++) {
            double age = tick - (FinisherSequence.GRAB_TICKS + hit * FinisherSequence.CYCLE_TICKS + FinisherSequence.IMPACT_OFFSET);
            // Each hit gives a 10-tick half-sine that peaks at age 5. Overlapping hits take the
            // larger value.
            if (age >= 0 && age < 10) pulse = Math.max(pulse, Math.sin(Math.PI * age / 10));
        }
        return (float) pulse;
    }

    public static float fractureBlend(float tick) {
        int damage = stage(tick);
        if (damage == 0) return 0;
        // The age since the most recent hit is passed to smooth, scaled over 8 ticks.
        float age = tick - (FinisherSequence.GRAB_TICKS + (damage - 1) * FinisherSequence.CYCLE_TICKS + FinisherSequence.IMPACT_OFFSET);
        return FinisherSequence.smooth(age / 8);
    }

    public static float heightScale(float tick) {
        int damage = stage(tick);
        // Each stage after the first squashes the height by 0.06, with the newest stage blended
        // in. A live impact pulse takes off up to 0.17 more.
        return 1 - 0.06f * (damage == 0 ? 0 : damage - 1 + fractureBlend(tick))
                - 0.17f * impactPulse(tick);
    }

    public static double[] bleedPoint(int stage, float tick, double angle) {
        // The radius is 0.39 before stage 3 and 0.27 after, shrunk by heightScale. The offset (h,
        // -0.18) is rotated by angle in the y-z plane, with x fixed at 0.18. At angle 0 the point
        // is (0.18, 0.375 + h, -0.18).
        double h = (stage < 3 ? 0.39 : 0.27) * heightScale(tick), back = -0.18;
        return new double[]{0.18, 0.375 + h * Math.cos(angle) - back * Math.sin(angle),
                h * Math.sin(angle) + back * Math.cos(angle)};
    }

    public static double[] center(int cell) {
        // Cells are 2/16 apart. x runs from -3/16 to 3/16, y from 9/16 at the bottom layer down to
        // 3/16, and z from 3/16 down to -3/16.
        return new double[]{(-3 + 2 * x(cell)) / 16.0, (9 - 2 * y(cell)) / 16.0,
                (3 - 2 * z(cell)) / 16.0};
    }
}
