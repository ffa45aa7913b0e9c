/*
 * Holds a mutable integer point whose protected setters return this. It provides equality,
 * hashing, distance helpers and an ordering that compares y first, then z, then x.
 */
package net.minecraft.core;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Integer vector. */
public class Vec3i implements Comparable<Vec3i> {
        private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }

    protected Vec3i m_142451_(int x) { this.x = x; return this; }

    protected Vec3i m_142448_(int y) { this.y = y; return this; }

    protected Vec3i m_142443_(int z) { this.z = z; return this; }

    /** distSqr: squared distance between the low corners. */
    public double m_123331_(Vec3i other) {
        double dx = x - other.m_123341_();
        double dy = y - other.m_123342_();
        double dz = z - other.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    public int m_123333_(Vec3i other) {
        return Math.abs(other.m_123341_() - x) + Math.abs(other.m_123342_() - y) + Math.abs(other.m_123343_() - z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3i v)) return false;
        return x == v.m_123341_() && y == v.m_123342_() && z == v.m_123343_();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y == o.m_123342_()) {
            return z == o.m_123343_() ? x - o.m_123341_() : z - o.m_123343_();
        }
        return y - o.m_123342_();
    }

    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public String toString() {
        return "Vec3i{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
