package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a water or lava block. LEVEL 0 is a source, 1..7 flowing
 * (amount 8 - level), 8..15 falling. No shape; the fluid state carries the height. Plain: no flowing.
 */
public class LiquidBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_54688_ = BlockStateProperties.LEVEL;

    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        fluid.setLegacyBlock(this);
        m_49959_(m_49965_().m_61090_().m_61124_(f_54688_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54688_);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        // Always empty here; vanilla gives a low stable shape to entities above a source that can
        // stand on the fluid.
        return Shapes.m_83040_();
    }

    @Override
    public FluidState fluidStateOf(BlockState state) {
        int level = state.m_61143_(f_54688_);
        if (level == 0) return fluid.m_76068_(false);
        if (level >= 8) return fluid.m_75953_(8, true);
        return fluid.m_75953_(8 - level, false);
    }
}
