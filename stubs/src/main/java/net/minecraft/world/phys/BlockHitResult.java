package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A ray's hit on a block face (or a miss). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos, inside);
    }

    /**
     * The inside argument is ignored and never stored, unlike Minecraft, whose hit result keeps it
     * and returns it from isInside.
     */
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** miss(location, direction, pos). */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, location, direction, pos, false);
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
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    @Override
    public String toString() {
        return "BlockHitResult{" + m_6662_() + " " + blockPos.m_123344_() + " " + direction + " at " + f_82445_ + "}";
    }
}
