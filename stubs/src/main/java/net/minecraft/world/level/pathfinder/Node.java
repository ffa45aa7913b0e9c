/*
 * A path-finder node at one block: the packed coordinate hash from createHash serves as hashCode
 * and as the first test in equals, and the public search fields are left for the path finder to
 * set.
 */
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A path-finder node at a block. */
public class Node {
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;
    private final int hash;
    /** Index in the open-set heap, -1 when not in it. */
    public int heapIdx = -1;
    /** Cost from the start. */
    public float g;
    /** Heuristic to the best target. */
    public float h;
    /** g + h. */
    public float f;
    public Node cameFrom;
    /** closed */
    public boolean f_77279_;
    /** walkedDistance */
    public float f_77280_;
    /** costMalus */
    public float f_77281_;
    /** type */
    public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED;

    public Node(int x, int y, int z) {
        this.f_77271_ = x;
        this.f_77272_ = y;
        this.f_77273_ = z;
        this.hash = createHash(x, y, z);
    }

    public static int createHash(int x, int y, int z) {
        return y & 255 | (x & 32767) << 8 | (z & 32767) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 32768 : 0);
    }

    public float distanceTo(Node other) {
        float dx = other.f_77271_ - f_77271_;
        float dy = other.f_77272_ - f_77272_;
        float dz = other.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float distanceManhattan(Node other) {
        return Math.abs(other.f_77271_ - f_77271_) + Math.abs(other.f_77272_ - f_77272_) + Math.abs(other.f_77273_ - f_77273_);
    }

    public float distanceManhattan(BlockPos pos) {
        return Math.abs(pos.m_123341_() - f_77271_) + Math.abs(pos.m_123342_() - f_77272_) + Math.abs(pos.m_123343_() - f_77273_);
    }

    /** asBlockPos */
    public BlockPos m_77288_() {
        return new BlockPos(f_77271_, f_77272_, f_77273_);
    }

    public boolean inOpenSet() {
        return heapIdx >= 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Node node && hash == node.hash
                && f_77271_ == node.f_77271_ && f_77272_ == node.f_77272_ && f_77273_ == node.f_77273_;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}";
    }
}
