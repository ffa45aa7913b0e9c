package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a bed, two blocks (FOOT, then HEAD one step toward FACING),
 * 9/16 of a block high. Plain: no colour argument; sleeping is the player's part.
 */
public class BedBlock extends HorizontalDirectionalBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART;
    /** OCCUPIED */
    public static final BooleanProperty f_49441_ = BlockStateProperties.OCCUPIED;

    public BedBlock(Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_49440_, BedPart.FOOT)
                .m_61124_(f_49441_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, f_49441_);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 9.0D, 16.0D);
    }
}
