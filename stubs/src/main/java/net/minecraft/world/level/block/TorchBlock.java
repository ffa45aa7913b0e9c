package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a standing torch: a small outline, nothing to collide with. */
public class TorchBlock extends Block {
    public TorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 10.0D, 10.0D);
    }
}
