package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain. Factories for VoxelShape (coordinates 0..1 in the block). */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    /** empty(). */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block(). */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** box(minX, minY, minZ, maxX, maxY, maxZ); empty when any side is flat. */
    public static VoxelShape m_83048_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_166049_(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** create(minX, minY, minZ, maxX, maxY, maxZ). */
    public static VoxelShape m_166049_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX - minX < 1.0E-7D || maxY - minY < 1.0E-7D || maxZ - minZ < 1.0E-7D) return EMPTY;
        if (minX == 0.0D && minY == 0.0D && minZ == 0.0D && maxX == 1.0D && maxY == 1.0D && maxZ == 1.0D) return BLOCK;
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** or(a, b): the union, kept as a list of boxes. */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        if (a.m_83281_()) return b;
        if (b.m_83281_()) return a;
        List<AABB> boxes = new ArrayList<>(a.m_83299_());
        boxes.addAll(b.m_83299_());
        return new VoxelShape(boxes);
    }
}
