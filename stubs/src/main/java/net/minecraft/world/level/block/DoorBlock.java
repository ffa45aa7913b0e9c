package net.minecraft.world.level.block;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a two-block door (LOWER and UPPER halves). Closed, it is a
 * 3/16 thick slab on the side it faces from; open, nothing to collide with. Opening sets both halves; a half
 * whose other half is gone turns to air.
 */
public class DoorBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
    /** HINGE */
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
    /** POWERED */
    public static final BooleanProperty f_52729_ = BlockStateProperties.POWERED;
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private final BlockSetType type;

    public DoorBlock(Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(m_49965_().m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
    }

    /** type */
    public BlockSetType m_278614_() {
        return type;
    }

    @Override
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        // Open doors have no shape here; vanilla gives them a thin slab along the hinge side.
        if (state.m_61143_(f_52727_)) return Shapes.m_83040_();
        return switch (state.m_61143_(f_52726_)) {
            case SOUTH -> m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
            case WEST -> m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
            case NORTH -> m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
            default -> m_49796_(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D);
        };
    }

    /** A half whose other half is gone or replaced becomes air. */
    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        // Unlike vanilla, the matched half stays unchanged instead of copying the other half's
        // facing, open, hinge and powered values, and a lower half is not checked for support.
        if (side != (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN)) return state;
        return neighbour.m_60713_(this) && neighbour.m_61143_(f_52730_) != half ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     @Nullable BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        boolean open = !state.m_61143_(f_52727_);
        // Both halves are set here; vanilla sets only the clicked one, letting the other follow,
        // and also emits a game event.
        setBothHalves(level, state, pos, open);
        playSound(player, level, pos, open);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    private void setBothHalves(Level level, BlockState state, BlockPos pos, boolean open) {
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        boolean lower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER;
        BlockPos otherPos = lower ? pos.m_7494_() : pos.m_7495_();
        BlockState other = level.m_8055_(otherPos);
        if (other.m_60713_(this) && other.m_61143_(f_52730_) != state.m_61143_(f_52730_)) {
            level.m_7731_(otherPos, other.m_61124_(f_52727_, open), 10);
        }
    }

    private void playSound(@Nullable Entity entity, Level level, BlockPos pos, boolean open) {
        level.m_5594_(entity instanceof Player player ? player : null, pos, open ? type.doorOpen() : type.doorClose(),
                SoundSource.BLOCKS, 1.0F, level.m_213780_().m_188501_() * 0.1F + 0.9F);
    }
}
