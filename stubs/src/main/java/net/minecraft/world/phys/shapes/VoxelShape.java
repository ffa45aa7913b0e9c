package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A block shape as a list of boxes in block-local coordinates. */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty(). */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** max(axis); -infinity when empty. */
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) max = Math.max(max, box.m_82374_(axis));
        return max;
    }

    /** bounds(): the box around every part; throws when empty. */
    public AABB m_83215_() {
        if (m_83281_()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.get(0);
        for (int i = 1; i < boxes.size(); i++) bounds = bounds.m_82367_(boxes.get(i));
        return bounds;
    }

    /** toAabbs(). */
    public List<AABB> m_83299_() {
        return Collections.unmodifiableList(boxes);
    }

    /** move(x, y, z). */
    public VoxelShape m_83216_(double x, double y, double z) {
        if (m_83281_()) return this;
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) moved.add(box.m_82386_(x, y, z));
        return new VoxelShape(moved);
    }

    /** clip(from, to, pos): the ray against this shape placed at pos; null on a miss. A start inside counts as an inside hit. */
    @Nullable
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (m_83281_()) return null;
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-7D) return null;
        Vec3 probe = from.m_82549_(delta.m_82490_(0.001D));
        for (AABB box : boxes) {
            if (box.m_82338_(pos).m_82390_(probe)) {
                return new BlockHitResult(probe, opposite(delta), pos, true);
            }
        }
        return AABB.m_82342_(boxes, from, to, pos);
    }

    private static Direction.Axis dominantAxis(Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        return ax >= ay && ax >= az ? Direction.Axis.X : ay >= az ? Direction.Axis.Y : Direction.Axis.Z;
    }

    /** The face a ray going along v sees first: opposite to its dominant direction. */
    private static Direction opposite(Vec3 v) {
        Direction.Axis axis = dominantAxis(v);
        return Direction.m_122387_(axis, axis.m_6150_(v.f_82479_, v.f_82480_, v.f_82481_) > 0.0D
                ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
