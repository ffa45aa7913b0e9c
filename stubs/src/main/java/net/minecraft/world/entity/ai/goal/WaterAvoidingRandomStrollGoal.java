/*
 * Branches as the game does, but calls the simpler randomPos instead of LandRandomPos and
 * DefaultRandomPos.
 */
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Random strolls that keep to land. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    @Override
    protected Vec3 m_7037_() {
        if (f_25725_.m_20072_()) {
            Vec3 position = randomPos(15, 7, true);
            return position == null ? super.m_7037_() : position;
        }
        return f_25725_.m_217043_().m_188501_() >= probability ? randomPos(10, 7, true) : super.m_7037_();
    }
}
