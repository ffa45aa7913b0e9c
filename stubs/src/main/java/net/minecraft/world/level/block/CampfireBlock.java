package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a campfire, 7/16 high; it gives light while LIT. */
public class CampfireBlock extends Block {
    /** LIT */
    public static final BooleanProperty f_51227_ = BlockStateProperties.LIT;
    /** WATERLOGGED */
    public static final BooleanProperty f_51229_ = BlockStateProperties.WATERLOGGED;
    /** FACING */
    public static final DirectionProperty f_51230_ = BlockStateProperties.HORIZONTAL_FACING;

    public CampfireBlock(Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_().m_61124_(f_51227_, true).m_61124_(f_51229_, false).m_61124_(f_51230_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Unlike the game's campfire, there is no SIGNAL_FIRE property, no block entity, no
        // cooking and no burning of entities standing on it.
        builder.m_61104_(f_51227_, f_51229_, f_51230_);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 7.0D, 16.0D);
    }
}
