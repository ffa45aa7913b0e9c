package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a wall, a post with arms toward its neighbours, 1.5 blocks tall
 * to collide with. Plain: the arms are read from the neighbours (no side properties in the state).
 */
public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
    }

    private static boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction side) {
        if (neighbour.m_60734_() instanceof WallBlock || neighbour.m_60734_() instanceof IronBarsBlock) return true;
        if (neighbour.m_60734_() instanceof FenceGateBlock) {
            return neighbour.m_61143_(FenceGateBlock.f_54117_).m_122434_() != side.m_122434_();
        }
        if (neighbour.m_60734_() instanceof CrossCollisionBlock || neighbour.m_60734_() instanceof WallBlock) return false;
        return neighbour.m_60783_(level, neighbourPos, side.m_122424_());
    }

    private VoxelShape shape(BlockGetter level, BlockPos pos, double h) {
        // The post is always kept and arms always run full height; vanilla drops the post on
        // straight runs and makes low outline arms 14 high.
        VoxelShape shape = m_49796_(4.0D, 0.0D, 4.0D, 12.0D, h, 12.0D);
        // With no level only the post is returned.
        if (level == null) return shape;
        for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos next = pos.m_121945_(side);
            if (!connectsTo(level.m_8055_(next), level, next, side)) continue;
            VoxelShape arm = switch (side) {
                case NORTH -> m_49796_(5.0D, 0.0D, 0.0D, 11.0D, h, 11.0D);
                case SOUTH -> m_49796_(5.0D, 0.0D, 5.0D, 11.0D, h, 16.0D);
                case WEST -> m_49796_(0.0D, 0.0D, 5.0D, 11.0D, h, 11.0D);
                default -> m_49796_(5.0D, 0.0D, 5.0D, 16.0D, h, 11.0D);
            };
            shape = Shapes.m_83110_(shape, arm);
        }
        return shape;
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return shape(level, pos, 16.0D);
    }

    @Override
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return shape(level, pos, 24.0D);
    }
}
