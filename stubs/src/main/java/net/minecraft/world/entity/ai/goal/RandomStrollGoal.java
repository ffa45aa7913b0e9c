/*
 * Sends the mob's navigation to a random spot now and then; the game's trigger and setInterval
 * methods are absent, so this class only ever clears forceTrigger.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Now and then walks to a random spot nearby. */
public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    /** mob */
    protected final PathfinderMob f_25725_;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.f_25725_ = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.checkNoActionTime = checkNoActionTime;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (f_25725_.m_20160_()) {
            return false;
        }
        if (!forceTrigger) {
            if (checkNoActionTime && f_25725_.m_21216_() >= 100) {
                return false;
            }
            if (f_25725_.m_217043_().m_188503_(m_186073_(interval)) != 0) {
                return false;
            }
        }
        Vec3 position = m_7037_();
        if (position == null) {
            return false;
        }
        wantedX = position.f_82479_;
        wantedY = position.f_82480_;
        wantedZ = position.f_82481_;
        forceTrigger = false;
        return true;
    }

    /** getPosition: a random stable spot within 10 blocks across and 7 up or down */
    protected Vec3 m_7037_() {
        return randomPos(10, 7, false);
    }

    /**
     * Up to ten random offsets around the mob; the first inside the level whose block is free of negative malus,
     * has a stable floor and (if asked) no water. The land search lifts each candidate out of solid blocks.
     */
    protected Vec3 randomPos(int horizontal, int vertical, boolean land) {
        // The game's position finders score all ten tries by the mob's walk target value, keep the
        // best and respect its home restriction, while this returns the first try that passes the
        // checks.
        RandomSource random = f_25725_.m_217043_();
        BlockPos origin = f_25725_.m_20183_();
        int min = f_25725_.m_9236_().m_141937_();
        int max = f_25725_.m_9236_().m_151558_();
        for (int attempt = 0; attempt < 10; ++attempt) {
            int dx = random.m_188503_(2 * horizontal + 1) - horizontal;
            int dy = random.m_188503_(2 * vertical + 1) - vertical;
            int dz = random.m_188503_(2 * horizontal + 1) - horizontal;
            BlockPos pos = origin.m_7918_(dx, dy, dz);
            if (land) {
                while (pos.m_123342_() < max && !f_25725_.m_9236_().m_8055_(pos).m_60812_(f_25725_.m_9236_(), pos).m_83281_()) {
                    pos = pos.m_7494_();
                }
            }
            if (pos.m_123342_() < min || pos.m_123342_() >= max) {
                continue;
            }
            if (land && f_25725_.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                continue;
            }
            if (!f_25725_.m_21573_().m_6342_(pos)) {
                continue;
            }
            if (f_25725_.m_21439_(WalkNodeEvaluator.getBlockPathTypeStatic(f_25725_.m_9236_(), pos)) != 0.0F) {
                continue;
            }
            return Vec3.m_82539_(pos);
        }
        return null;
    }

    @Override
    public boolean m_8045_() {
        return !f_25725_.m_21573_().m_26571_() && !f_25725_.m_20160_();
    }

    @Override
    public void m_8056_() {
        f_25725_.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        f_25725_.m_21573_().m_26573_();
        super.m_8041_();
    }
}
