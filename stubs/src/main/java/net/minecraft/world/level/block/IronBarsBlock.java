package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1 (SRG names): iron bars and glass panes, a thin post with arms. */
public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(Properties properties) {
        super(1.0F, 1.0F, 16.0F, 16.0F, 16.0F, properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction side) {
        if (neighbour.m_60734_() instanceof IronBarsBlock || neighbour.m_60734_() instanceof WallBlock) return true;
        if (neighbour.m_60734_() instanceof CrossCollisionBlock) return false;
        // Minecraft also refuses leaves and barriers here; this stub has no such exceptions.
        return neighbour.m_60783_(level, neighbourPos, side.m_122424_());
    }
}
