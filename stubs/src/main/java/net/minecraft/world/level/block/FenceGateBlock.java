package net.minecraft.world.level.block;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a fence gate; closed it collides 1.5 blocks tall, open not at all. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    /** OPEN */
    public static final BooleanProperty f_53341_ = BlockStateProperties.OPEN;
    /** POWERED */
    public static final BooleanProperty f_53342_ = BlockStateProperties.POWERED;
    /** IN_WALL */
    public static final BooleanProperty f_53343_ = BlockStateProperties.IN_WALL;

    public FenceGateBlock(Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_53341_, false)
                .m_61124_(f_53342_, false).m_61124_(f_53343_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_53341_, f_53342_, f_53343_);
    }

    private static VoxelShape closed(BlockState state, double height) {
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.X
                ? m_49796_(6.0D, 0.0D, 0.0D, 10.0D, height, 16.0D)
                : m_49796_(0.0D, 0.0D, 6.0D, 16.0D, height, 10.0D);
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        // The in-wall flag is ignored here; vanilla lowers the outline of a gate set in a wall.
        return closed(state, 16.0D);
    }

    @Override
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(f_53341_) ? Shapes.m_83040_() : closed(state, 24.0D);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     @Nullable BlockHitResult hit) {
        // Only open is toggled: vanilla, when opening, also turns a gate facing the player around
        // and plays a sound.
        level.m_7731_(pos, state.m_61122_(f_53341_), 10);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
