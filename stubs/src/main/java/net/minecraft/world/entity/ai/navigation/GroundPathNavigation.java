package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Navigation for walking mobs. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        this.f_26508_ = new WalkNodeEvaluator();
        this.f_26508_.m_77351_(true);
        return new PathFinder(this.f_26508_, maxVisitedNodes);
    }

    @Override
    protected boolean m_7632_() {
        return f_26494_.m_20096_() || m_26575_() || f_26494_.m_20159_();
    }

    @Override
    protected Vec3 m_7475_() {
        return new Vec3(f_26494_.m_20185_(), getSurfaceY(), f_26494_.m_20189_());
    }

    /** createPath(BlockPos, accuracy): moves the goal down onto the ground, or up out of solid blocks */
    @Override
    public Path m_7864_(BlockPos pos, int accuracy) {
        int min = f_26495_.m_141937_();
        int max = f_26495_.m_151558_();
        if (f_26495_.m_8055_(pos).m_60795_()) {
            BlockPos below = pos.m_7495_();
            while (below.m_123342_() > min && f_26495_.m_8055_(below).m_60795_()) {
                below = below.m_7495_();
            }
            if (below.m_123342_() > min) {
                return super.m_7864_(below.m_7494_(), accuracy);
            }
            while (below.m_123342_() < max && f_26495_.m_8055_(below).m_60795_()) {
                below = below.m_7494_();
            }
            pos = below;
        }
        if (!isSolid(pos)) {
            return super.m_7864_(pos, accuracy);
        }
        BlockPos above = pos.m_7494_();
        while (above.m_123342_() < max && isSolid(above)) {
            above = above.m_7494_();
        }
        return super.m_7864_(above, accuracy);
    }

    @Override
    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    /** A block with a collision shape. */
    private boolean isSolid(BlockPos pos) {
        return !f_26495_.m_8055_(pos).m_60812_(f_26495_, pos).m_83281_();
    }

    private int getSurfaceY() {
        if (f_26494_.m_20069_() && m_26577_()) {
            int y = f_26494_.m_20183_().m_123342_();
            int rises = 0;
            // This stub rises through any block whose fluid is in the water tag, so it also climbs
            // through waterlogged blocks. The game's loop continues only while the block itself is
            // water.
            while (f_26495_.m_6425_(BlockPos.m_274561_(f_26494_.m_20185_(), y, f_26494_.m_20189_())).m_205070_(FluidTags.f_13131_)) {
                ++y;
                if (++rises > 16) {
                    return f_26494_.m_20183_().m_123342_();
                }
            }
            return y;
        }
        return (int) Math.floor(f_26494_.m_20186_() + 0.5D);
    }
}
