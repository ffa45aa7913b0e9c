package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1 (SRG names): a fence, 1.5 blocks tall to collide with. */
public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(Properties properties) {
        super(2.0F, 2.0F, 16.0F, 16.0F, 24.0F, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction side) {
        // Any fence joins any fence here; vanilla keeps wooden and non-wooden fences apart.
        if (neighbour.m_60734_() instanceof FenceBlock) return true;
        if (neighbour.m_60734_() instanceof FenceGateBlock) {
            return neighbour.m_61143_(FenceGateBlock.f_54117_).m_122434_() != side.m_122434_();
        }
        if (neighbour.m_60734_() instanceof CrossCollisionBlock || neighbour.m_60734_() instanceof WallBlock) return false;
        return neighbour.m_60783_(level, neighbourPos, side.m_122424_());
    }
}
