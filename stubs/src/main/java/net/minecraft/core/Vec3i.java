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

    public int m_123304_(Direction.Axis axis) {
        return axis.m_7863_(x, y, z);
    }

    public Vec3i m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    public Vec3i m_121955_(Vec3i other) {
        return m_7918_(other.m_123341_(), other.m_123342_(), other.m_123343_());
    }

    public Vec3i m_121996_(Vec3i other) {
        return m_7918_(-other.m_123341_(), -other.m_123342_(), -other.m_123343_());
    }

    public Vec3i m_7494_() { return m_6630_(1); }

    public Vec3i m_6630_(int n) { return m_5484_(Direction.UP, n); }

    public Vec3i m_7495_() { return m_6625_(1); }

    public Vec3i m_6625_(int n) { return m_5484_(Direction.DOWN, n); }

    public Vec3i m_121945_(Direction direction) { return m_5484_(direction, 1); }

    public Vec3i m_5484_(Direction direction, int n) {
        if (n == 0) return this;
        return new Vec3i(x + direction.m_122429_() * n, y + direction.m_122430_() * n, z + direction.m_122431_() * n);
    }

    public boolean m_123314_(Vec3i other, double distance) {
        return m_123331_(other) < distance * distance;
    }

    /** distSqr: squared distance between the low corners. */
    public double m_123331_(Vec3i other) {
        double dx = x - other.m_123341_();
        double dy = y - other.m_123342_();
        double dz = z - other.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr: squared distance from this block's centre to a point. */
    public double m_203193_(Position pos) {
        double dx = x + 0.5D - pos.m_7096_();
        double dy = y + 0.5D - pos.m_7098_();
        double dz = z + 0.5D - pos.m_7094_();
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
