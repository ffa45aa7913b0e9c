/*
 * This cactus has no AGE property, no growth and no contact damage, unlike the game's cactus.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a cactus, one sixteenth in from each side. */
public class CactusBlock extends Block {
    public CactusBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D);
    }

    @Override
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 15.0D, 15.0D);
    }
}
