package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.util.Mth;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Block position; packs to a long as the game does. */
public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int PACKED_X_LENGTH = 26;
    private static final int PACKED_Z_LENGTH = 26;
    private static final int PACKED_Y_LENGTH = 12;
    private static final long PACKED_X_MASK = (1L << PACKED_X_LENGTH) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_LENGTH) - 1L;
    private static final long PACKED_Z_MASK = (1L << PACKED_Z_LENGTH) - 1L;
    private static final int Z_OFFSET = PACKED_Y_LENGTH;
    private static final int X_OFFSET = PACKED_Y_LENGTH + PACKED_Z_LENGTH;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** containing(x, y, z): the block holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** containing(Position). */
    public static BlockPos m_274446_(Position pos) {
        return m_274561_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
    }

    /** of(long). */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed));
    }

    public static int m_121983_(long packed) {
        return (int) (packed << (64 - X_OFFSET - PACKED_X_LENGTH) >> (64 - PACKED_X_LENGTH));
    }

    public static int m_122008_(long packed) {
        return (int) (packed << (64 - PACKED_Y_LENGTH) >> (64 - PACKED_Y_LENGTH));
    }

    public static int m_122015_(long packed) {
        return (int) (packed << (64 - Z_OFFSET - PACKED_Z_LENGTH) >> (64 - PACKED_Z_LENGTH));
    }

    /** asLong(). */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** asLong(x, y, z). */
    public static long m_121882_(int x, int y, int z) {
        long packed = 0L;
        packed |= ((long) x & PACKED_X_MASK) << X_OFFSET;
        packed |= ((long) y & PACKED_Y_MASK);
        packed |= ((long) z & PACKED_Z_MASK) << Z_OFFSET;
        return packed;
    }

    /**
     * An offset of zero still gives a new object in this stub, unlike Minecraft, which returns
     * this same position.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }

    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }

    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }

    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }

    public BlockPos m_121945_(Direction direction) { return m_5484_(direction, 1); }

    /**
     * A distance n of zero also gives a new object here, where Minecraft returns this.
     */
    public BlockPos m_5484_(Direction direction, int n) {
        return new BlockPos(m_123341_() + direction.m_122429_() * n, m_123342_() + direction.m_122430_() * n,
                m_123343_() + direction.m_122431_() * n);
    }

    /** immutable(). */
    public BlockPos m_7949_() {
        return this;
    }

    /** betweenClosed(a, b): every position in the box, through one reused mutable cursor, x fastest then y then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    /** betweenClosed(minX, minY, minZ, maxX, maxY, maxZ). */
    public static Iterable<BlockPos> m_121976_(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                int i = (int) (index % sizeX);
                int rest = (int) (index / sizeX);
                int j = rest % sizeY;
                int k = rest / sizeY;
                index++;
                return cursor.m_122178_(minX + i, minY + j, minZ + k);
            }
        };
    }

    @Override
    public String toString() {
        // Prints BlockPos for a MutableBlockPos too, unlike Minecraft, whose string helper takes
        // the simple name of the runtime class.
        return "BlockPos{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}";
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): a BlockPos that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }

        /** set(x, y, z). */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            m_142451_(x);
            m_142448_(y);
            m_142443_(z);
            return this;
        }

        /** move(direction). */
        public MutableBlockPos m_122173_(Direction direction) {
            return m_122175_(direction, 1);
        }

        /** move(direction, n). */
        public MutableBlockPos m_122175_(Direction direction, int n) {
            return m_122178_(m_123341_() + direction.m_122429_() * n, m_123342_() + direction.m_122430_() * n,
                    m_123343_() + direction.m_122431_() * n);
        }

        @Override
        public MutableBlockPos m_142451_(int x) {
            super.m_142451_(x);
            return this;
        }

        @Override
        public MutableBlockPos m_142448_(int y) {
            super.m_142448_(y);
            return this;
        }

        @Override
        public MutableBlockPos m_142443_(int z) {
            super.m_142443_(z);
            return this;
        }
    }
}
