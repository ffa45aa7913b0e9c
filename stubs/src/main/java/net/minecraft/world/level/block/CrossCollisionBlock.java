package net.minecraft.world.level.block;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): fences, bars and panes: a centre post with an arm toward
 * each horizontal neighbour it connects to. Plain: the connections are read from the neighbours when the
 * shape is asked for (no connection properties kept in the state); without a level only the post counts.
 */
public abstract class CrossCollisionBlock extends Block {
    private final double nodeWidth;
    private final double extensionWidth;
    private final double height;
    private final double collisionHeight;

    protected CrossCollisionBlock(float nodeWidth, float extensionWidth, float nodeHeight, float extensionHeight,
                                  float collisionHeight, Properties properties) {
        super(properties);
        this.nodeWidth = nodeWidth;
        this.extensionWidth = extensionWidth;
        this.height = Math.max(nodeHeight, extensionHeight);
        this.collisionHeight = collisionHeight;
    }

    /** Whether this block reaches toward a neighbour on that side (internal). */
    protected abstract boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction side);

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return armed(level, pos, nodeWidth, extensionWidth, height);
    }

    @Override
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return armed(level, pos, nodeWidth, extensionWidth, collisionHeight);
    }

    /** The post and the arms toward connecting neighbours, sizes in sixteenths (internal). */
    protected VoxelShape armed(@Nullable BlockGetter level, BlockPos pos, double node, double extension, double h) {
        double lo = 8.0D - node, hi = 8.0D + node, elo = 8.0D - extension, ehi = 8.0D + extension;
        VoxelShape shape = m_49796_(lo, 0.0D, lo, hi, h, hi);
        if (level == null) return shape;
        for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos next = pos.m_121945_(side);
            if (!connectsTo(level.m_8055_(next), level, next, side)) continue;
            VoxelShape arm = switch (side) {
                case NORTH -> m_49796_(elo, 0.0D, 0.0D, ehi, h, ehi);
                case SOUTH -> m_49796_(elo, 0.0D, elo, ehi, h, 16.0D);
                case WEST -> m_49796_(0.0D, 0.0D, elo, ehi, h, ehi);
                default -> m_49796_(elo, 0.0D, elo, 16.0D, h, ehi);
            };
            shape = Shapes.m_83110_(shape, arm);
        }
        return shape;
    }
}
