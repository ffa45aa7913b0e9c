/*
 * Holds a fixed node list with a walker cursor: m_77374_ moves nextNodeIndex on, m_77392_ reports
 * done once it passes the last node, and the distance to target is taken once at construction from
 * the end node, or Float.MAX_VALUE when the list is empty.
 */
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A list of nodes and the walker's progress on it. */
public class Path {
    private final List<Node> nodes;
    private int nextNodeIndex;
    private final BlockPos target;
    private final float distToTarget;
    private final boolean reached;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.distToTarget = nodes.isEmpty() ? Float.MAX_VALUE : nodes.get(nodes.size() - 1).distanceManhattan(target);
        this.reached = reached;
    }

    /** advance */
    public void m_77374_() {
        ++nextNodeIndex;
    }

    /** isDone */
    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }

    /** getEndNode */
    public Node m_77395_() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** getNode */
    public Node m_77375_(int index) {
        return nodes.get(index);
    }

    /** getNodeCount */
    public int m_77398_() {
        return nodes.size();
    }

    /** getNextNodeIndex */
    public int m_77399_() {
        return nextNodeIndex;
    }

    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node node = nodes.get(index);
        double half = (double) ((int) (entity.m_20205_() + 1.0F)) * 0.5D;
        return new Vec3(node.f_77271_ + half, node.f_77272_, node.f_77273_ + half);
    }

    public BlockPos getNodePos(int index) {
        return nodes.get(index).m_77288_();
    }

    /** getNextEntityPos */
    public Vec3 m_77380_(Entity entity) {
        return getEntityPosAtNode(entity, nextNodeIndex);
    }

    /** getNextNodePos */
    public BlockPos m_77400_() {
        return nodes.get(nextNodeIndex).m_77288_();
    }

    /** getNextNode */
    public Node m_77401_() {
        return nodes.get(nextNodeIndex);
    }

    /** sameAs */
    public boolean m_77385_(Path other) {
        if (other == null || other.nodes.size() != nodes.size()) {
            return false;
        }
        for (int i = 0; i < nodes.size(); ++i) {
            Node a = nodes.get(i);
            Node b = other.nodes.get(i);
            if (a.f_77271_ != b.f_77271_ || a.f_77272_ != b.f_77272_ || a.f_77273_ != b.f_77273_) {
                return false;
            }
        }
        return true;
    }

    /** canReach */
    public boolean m_77403_() {
        return reached;
    }

    /** getTarget */
    public BlockPos m_77406_() {
        return target;
    }

    /** getDistToTarget */
    public float m_77407_() {
        return distToTarget;
    }

    @Override
    public String toString() {
        return "Path(length=" + nodes.size() + ")";
    }
}
