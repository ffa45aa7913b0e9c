package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): something blocks can be read from. {@code clip} walks the
 * ray block by block (voxel DDA) and tests each block's shape (per ClipContext.Block) and its fluid (per
 * ClipContext.Fluid), returning the nearest hit, or a miss at the ray's end.
 */
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /** getMaxLightLevel */
    default int m_7469_() {
        return 15;
    }

    /** clip */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        if (from.equals(to)) return miss(context);
        double endX = to.f_82479_ + 1.0E-7D * (to.f_82479_ - from.f_82479_);
        double endY = to.f_82480_ + 1.0E-7D * (to.f_82480_ - from.f_82480_);
        double endZ = to.f_82481_ + 1.0E-7D * (to.f_82481_ - from.f_82481_);
        double startX = from.f_82479_ - 1.0E-7D * (to.f_82479_ - from.f_82479_);
        double startY = from.f_82480_ - 1.0E-7D * (to.f_82480_ - from.f_82480_);
        double startZ = from.f_82481_ - 1.0E-7D * (to.f_82481_ - from.f_82481_);
        int x = (int) Math.floor(startX);
        int y = (int) Math.floor(startY);
        int z = (int) Math.floor(startZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        BlockHitResult hit = clipBlock(context, pos);
        if (hit != null) return hit;
        double dx = endX - startX, dy = endY - startY, dz = endZ - startZ;
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tX = tDeltaX * (stepX > 0 ? 1.0D - frac(startX) : frac(startX));
        double tY = tDeltaY * (stepY > 0 ? 1.0D - frac(startY) : frac(startY));
        double tZ = tDeltaZ * (stepZ > 0 ? 1.0D - frac(startZ) : frac(startZ));
        while (tX <= 1.0D || tY <= 1.0D || tZ <= 1.0D) {
            if (tX < tY) {
                if (tX < tZ) {
                    x += stepX;
                    tX += tDeltaX;
                } else {
                    z += stepZ;
                    tZ += tDeltaZ;
                }
            } else if (tY < tZ) {
                y += stepY;
                tY += tDeltaY;
            } else {
                z += stepZ;
                tZ += tDeltaZ;
            }
            hit = clipBlock(context, pos.m_122178_(x, y, z));
            if (hit != null) return hit;
        }
        return miss(context);
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos) {
        BlockPos at = pos.m_7949_();
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        // Clips the chosen block shape alone, unlike Minecraft, which goes through
        // clipWithInteractionOverride and takes the face from the interaction shape when that is
        // hit nearer.
        BlockHitResult blockHit = context.m_45694_(m_8055_(at), this, at).m_83220_(from, to, at);
        BlockHitResult fluidHit = context.m_45698_(m_6425_(at), this, at).m_83220_(from, to, at);
        double blockDistance = blockHit == null ? Double.MAX_VALUE : from.m_82557_(blockHit.m_82450_());
        double fluidDistance = fluidHit == null ? Double.MAX_VALUE : from.m_82557_(fluidHit.m_82450_());
        return blockDistance <= fluidDistance ? blockHit : fluidHit;
    }

    private static BlockHitResult miss(ClipContext context) {
        Vec3 back = context.m_45702_().m_82546_(context.m_45693_());
        return BlockHitResult.m_82426_(context.m_45693_(), nearest(back), BlockPos.m_274446_(context.m_45693_()));
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }

    /** Direction.getNearest: the direction whose step best matches the vector. */
    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction direction : Direction.values()) {
            double dot = v.f_82479_ * direction.m_122429_() + v.f_82480_ * direction.m_122430_() + v.f_82481_ * direction.m_122431_();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
