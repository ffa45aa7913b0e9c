package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the blocks a path search may read. Plain: it reads straight
 * from the level (the whole stand-in world is loaded); the corners are kept for reference.
 */
public class PathNavigationRegion implements BlockGetter {
    private final Level level;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return level.m_6425_(pos);
    }

    @Override
    public int m_141928_() {
        return level.m_141928_();
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }
}
