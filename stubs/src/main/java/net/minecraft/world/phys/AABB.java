/*
 * An immutable box whose constructor sorts each axis pair so min never exceeds max; every
 * transform returns a new box, and the clip methods intersect a segment with the box faces through
 * clipFace and clipPoint, which share a one-element scale array holding the nearest entry fraction
 * found so far.
 */
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Axis-aligned box. */
public class AABB {
    private static final double EPSILON = 1.0E-7D;

    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    /** max(axis). */
    public double m_82374_(Direction.Axis axis) {
        return axis.m_6150_(f_82291_, f_82292_, f_82293_);
    }

    /** expandTowards(Vec3). */
    public AABB m_82369_(Vec3 v) {
        return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** expandTowards(x, y, z): grows the side the sign points to. */
    public AABB m_82363_(double x, double y, double z) {
        double minX = f_82288_, minY = f_82289_, minZ = f_82290_, maxX = f_82291_, maxY = f_82292_, maxZ = f_82293_;
        if (x < 0.0D) minX += x; else if (x > 0.0D) maxX += x;
        if (y < 0.0D) minY += y; else if (y > 0.0D) maxY += y;
        if (z < 0.0D) minZ += z; else if (z > 0.0D) maxZ += z;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** inflate(x, y, z). */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** inflate(amount). */
    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    /** deflate(amount). */
    public AABB m_82406_(double amount) {
        return m_82400_(-amount);
    }

    /** minmax(other): the box around both. */
    public AABB m_82367_(AABB other) {
        return new AABB(Math.min(f_82288_, other.f_82288_), Math.min(f_82289_, other.f_82289_), Math.min(f_82290_, other.f_82290_),
                Math.max(f_82291_, other.f_82291_), Math.max(f_82292_, other.f_82292_), Math.max(f_82293_, other.f_82293_));
    }

    /** move(x, y, z). */
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** move(BlockPos). */
    public AABB m_82338_(BlockPos pos) {
        return m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** move(Vec3). */
    public AABB m_82383_(Vec3 v) {
        return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** intersects(other): open overlap on every axis. */
    public boolean m_82381_(AABB other) {
        return m_82314_(other.f_82288_, other.f_82289_, other.f_82290_, other.f_82291_, other.f_82292_, other.f_82293_);
    }

    /** intersects(minX, minY, minZ, maxX, maxY, maxZ). */
    public boolean m_82314_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return f_82288_ < maxX && f_82291_ > minX && f_82289_ < maxY && f_82292_ > minY && f_82290_ < maxZ && f_82293_ > minZ;
    }

    /** contains(Vec3): min inclusive, max exclusive. */
    public boolean m_82390_(Vec3 v) {
        return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** contains(x, y, z). */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    /** getSize(): mean edge length. */
    public double m_82309_() {
        return (m_82362_() + m_82376_() + m_82385_()) / 3.0D;
    }

    /** getXsize(). */
    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    /** getYsize(). */
    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    /** getZsize(). */
    public double m_82385_() {
        return f_82293_ - f_82290_;
    }

    /** getCenter(). */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) * 0.5D, (f_82289_ + f_82292_) * 0.5D, (f_82290_ + f_82293_) * 0.5D);
    }

    /** hasNaN(). */
    public boolean m_82392_() {
        return Double.isNaN(f_82288_) || Double.isNaN(f_82289_) || Double.isNaN(f_82290_) || Double.isNaN(f_82291_)
                || Double.isNaN(f_82292_) || Double.isNaN(f_82293_);
    }

    /** clip(from, to): where the segment first enters the box. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] scale = {1.0D};
        Direction face = clipFace(this, from, to, scale);
        if (face == null) return Optional.empty();
        return Optional.of(from.m_82549_(to.m_82546_(from).m_82490_(scale[0])));
    }

    /** clip(boxes, from, to, pos): the nearest entry into any of the boxes (moved by pos), or null. */
    @Nullable
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] scale = {1.0D};
        Direction face = null;
        for (AABB box : boxes) {
            Direction hit = clipFace(box.m_82338_(pos), from, to, scale);
            if (hit != null) face = hit;
        }
        if (face == null) return null;
        Vec3 point = from.m_82549_(to.m_82546_(from).m_82490_(scale[0]));
        return new BlockHitResult(point, face, pos, false);
    }

    /** Entry face of the segment into box if nearer than scale[0] (scale[0] is then lowered to it), else null. */
    @Nullable
    private static Direction clipFace(AABB box, Vec3 from, Vec3 to, double[] scale) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        Direction face = null;
        if (dx > EPSILON) {
            face = clipPoint(scale, face, dx, dy, dz, box.f_82288_, box.f_82289_, box.f_82292_, box.f_82290_, box.f_82293_,
                    Direction.WEST, from.f_82479_, from.f_82480_, from.f_82481_);
        } else if (dx < -EPSILON) {
            face = clipPoint(scale, face, dx, dy, dz, box.f_82291_, box.f_82289_, box.f_82292_, box.f_82290_, box.f_82293_,
                    Direction.EAST, from.f_82479_, from.f_82480_, from.f_82481_);
        }
        if (dy > EPSILON) {
            face = clipPoint(scale, face, dy, dz, dx, box.f_82289_, box.f_82290_, box.f_82293_, box.f_82288_, box.f_82291_,
                    Direction.DOWN, from.f_82480_, from.f_82481_, from.f_82479_);
        } else if (dy < -EPSILON) {
            face = clipPoint(scale, face, dy, dz, dx, box.f_82292_, box.f_82290_, box.f_82293_, box.f_82288_, box.f_82291_,
                    Direction.UP, from.f_82480_, from.f_82481_, from.f_82479_);
        }
        if (dz > EPSILON) {
            face = clipPoint(scale, face, dz, dx, dy, box.f_82290_, box.f_82288_, box.f_82291_, box.f_82289_, box.f_82292_,
                    Direction.NORTH, from.f_82481_, from.f_82479_, from.f_82480_);
        } else if (dz < -EPSILON) {
            face = clipPoint(scale, face, dz, dx, dy, box.f_82293_, box.f_82288_, box.f_82291_, box.f_82289_, box.f_82292_,
                    Direction.SOUTH, from.f_82481_, from.f_82479_, from.f_82480_);
        }
        return face;
    }

    /** Tests the plane a = plane of one face: if the segment crosses it within the face's other two ranges nearer than scale[0]. */
    @Nullable
    private static Direction clipPoint(double[] scale, @Nullable Direction current, double da, double db, double dc,
            double plane, double minB, double maxB, double minC, double maxC, Direction face, double a0, double b0, double c0) {
        double t = (plane - a0) / da;
        double b = b0 + t * db;
        double c = c0 + t * dc;
        if (0.0D < t && t < scale[0] && minB - EPSILON < b && b < maxB + EPSILON && minC - EPSILON < c && c < maxC + EPSILON) {
            scale[0] = t;
            return face;
        }
        return current;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB b)) return false;
        return Double.compare(b.f_82288_, f_82288_) == 0 && Double.compare(b.f_82289_, f_82289_) == 0
                && Double.compare(b.f_82290_, f_82290_) == 0 && Double.compare(b.f_82291_, f_82291_) == 0
                && Double.compare(b.f_82292_, f_82292_) == 0 && Double.compare(b.f_82293_, f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(f_82288_);
        result = 31 * result + Double.hashCode(f_82289_);
        result = 31 * result + Double.hashCode(f_82290_);
        result = 31 * result + Double.hashCode(f_82291_);
        result = 31 * result + Double.hashCode(f_82292_);
        return 31 * result + Double.hashCode(f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
