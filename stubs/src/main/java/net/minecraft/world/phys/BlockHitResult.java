package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A ray's hit on a block face (or a miss). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** miss(location, direction, pos). */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, location, direction, pos, false);
    }

    /** withDirection(direction). */
    public BlockHitResult m_82432_(Direction newDirection) {
        return new BlockHitResult(miss, f_82445_, newDirection, blockPos, inside);
    }

    /** withPosition(pos). */
    public BlockHitResult m_82430_(BlockPos newPos) {
        return new BlockHitResult(miss, f_82445_, direction, newPos, inside);
    }

    /** getBlockPos(). */
    public BlockPos m_82425_() {
        return blockPos;
    }

    /** getDirection(). */
    public Direction m_82434_() {
        return direction;
    }

    /** getType(). */
    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    /** isInside(). */
    public boolean m_82436_() {
        return inside;
    }

    @Override
    public String toString() {
        return "BlockHitResult{" + m_6662_() + " " + blockPos.m_123344_() + " " + direction + " at " + f_82445_ + "}";
    }
}
