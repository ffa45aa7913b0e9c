package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a readable level (blocks, biomes, light, heights). The block
 * collision queries are computed here from the block shapes.
 */
public interface LevelReader extends BlockGetter {
    /** getBrightness */
    int m_45517_(LightLayer layer, BlockPos pos);

    /** canSeeSky: full sky light */
    default boolean m_45527_(BlockPos pos) {
        return m_45517_(LightLayer.SKY, pos) >= m_7469_();
    }

    /** hasChunkAt: the whole world is loaded */
    default boolean m_46805_(BlockPos pos) {
        return true;
    }

    /** hasChunksAt(from, to): loaded when the span reaches into the build height */
    default boolean m_46832_(BlockPos from, BlockPos to) {
        return to.m_123342_() >= m_141937_() && from.m_123342_() < m_151558_();
    }

    /** getBlockCollisions: the block shapes (moved to world coordinates) whose boxes overlap the box */
    default Iterable<VoxelShape> m_186434_(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        forEachBlockShape(box, (pos, shape) -> shapes.add(shape));
        return shapes;
    }

    /** The block collision boxes (world coordinates) that overlap the box (internal; for Entity.move). */
    default List<AABB> getBlockCollisionBoxes(@Nullable Entity entity, AABB box) {
        List<AABB> boxes = new ArrayList<>();
        forEachBlockShape(box, (pos, shape) -> {
            for (AABB part : shape.m_83299_()) if (part.m_82381_(box)) boxes.add(part);
        });
        return boxes;
    }

    /** Visits each block whose collision shape overlaps the box, with that shape moved into place (internal). */
    private void forEachBlockShape(AABB box, java.util.function.BiConsumer<BlockPos, VoxelShape> visitor) {
        int minX = (int) Math.floor(box.f_82288_ - 1.0E-7D) - 1;
        int maxX = (int) Math.floor(box.f_82291_ + 1.0E-7D) + 1;
        int minY = (int) Math.floor(box.f_82289_ - 1.0E-7D) - 1;
        int maxY = (int) Math.floor(box.f_82292_ + 1.0E-7D) + 1;
        int minZ = (int) Math.floor(box.f_82290_ - 1.0E-7D) - 1;
        int maxZ = (int) Math.floor(box.f_82293_ + 1.0E-7D) + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    cursor.m_122178_(x, y, z);
                    if (m_151570_(cursor)) continue;
                    var state = m_8055_(cursor);
                    if (state.m_60795_()) continue;
                    BlockPos pos = cursor.m_7949_();
                    VoxelShape shape = state.m_60812_(this, pos);
                    if (shape.m_83281_()) continue;
                    VoxelShape moved = shape.m_83216_(x, y, z);
                    for (AABB part : moved.m_83299_()) {
                        if (part.m_82381_(box)) {
                            visitor.accept(pos, moved);
                            break;
                        }
                    }
                }
            }
        }
    }

    /** noCollision(box) */
    default boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    /** noCollision(entity, box): no block collision box overlaps it */
    default boolean m_45756_(@Nullable Entity entity, AABB box) {
        return !m_186434_(entity, box).iterator().hasNext();
    }

    /** containsAnyLiquid */
    default boolean m_46855_(AABB box) {
        int minX = (int) Math.floor(box.f_82288_), maxX = (int) Math.ceil(box.f_82291_);
        int minY = (int) Math.floor(box.f_82289_), maxY = (int) Math.ceil(box.f_82292_);
        int minZ = (int) Math.floor(box.f_82290_), maxZ = (int) Math.ceil(box.f_82293_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    if (!m_8055_(cursor.m_122178_(x, y, z)).m_60819_().m_76178_()) return true;
                }
            }
        }
        return false;
    }
}
