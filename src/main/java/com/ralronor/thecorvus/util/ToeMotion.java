/*
 * Returns a toe's two angles, ankle then tip. The ankle is clamped to -0.48..0.55 and the tip to
 * -0.48..0.10.
 */
package com.ralronor.thecorvus.util;

public final class ToeMotion {
    private ToeMotion() {}

    public static float[] pose(int toe, float footPitch, float walkPitch, float speed, float tick, float flipGate) {
        // reverse ramps from 0 at |walkPitch| 0.15 to 1 at 1.05, scaled by speed clamped to 0..1.
        // A per-toe sine adds idle motion.
        double working = Math.max(0F, Math.min(1F, speed)),
                reverse = Math.min(1D, Math.max(0D, (Math.abs(walkPitch) - 0.15D) / 0.9D)) * working,
                ankle = 0.035D - footPitch * (1D - 0.65D * reverse) * working + 0.22D * reverse +
                        0.065D * flipGate + 0.030D * Math.sin(tick * 0.16D + toe * 0.65D),
                tip = -0.025D - 0.23D * reverse - 0.10D * flipGate + 0.028D * Math.sin(tick * 0.19D + toe * 0.8D);
        return new float[] { (float) Math.max(-0.48D, Math.min(0.55D, ankle)), (float) Math.max(-0.48D, Math.min(0.10D, tip)) };
    }
}
