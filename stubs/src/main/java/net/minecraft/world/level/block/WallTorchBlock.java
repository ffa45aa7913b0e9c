package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a torch on a wall, leaning toward FACING. */
public class WallTorchBlock extends TorchBlock {
    /** FACING */
    public static final DirectionProperty f_58119_ = HorizontalDirectionalBlock.f_54117_;

    public WallTorchBlock(Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_().m_61124_(f_58119_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_58119_);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (state.m_61143_(f_58119_)) {
            case SOUTH -> m_49796_(5.5D, 3.0D, 0.0D, 10.5D, 13.0D, 5.0D);
            case WEST -> m_49796_(11.0D, 3.0D, 5.5D, 16.0D, 13.0D, 10.5D);
            case EAST -> m_49796_(0.0D, 3.0D, 5.5D, 5.0D, 13.0D, 10.5D);
            default -> m_49796_(5.5D, 3.0D, 11.0D, 10.5D, 13.0D, 16.0D);
        };
    }
}
