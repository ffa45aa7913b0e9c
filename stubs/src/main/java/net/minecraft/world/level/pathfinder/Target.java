package net.minecraft.world.level.pathfinder;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain. A goal node that remembers the node closest to it. */
public class Target extends Node {
    private float bestHeuristic = Float.MAX_VALUE;
    private Node bestNode;

    public Target(Node node) {
        super(node.f_77271_, node.f_77272_, node.f_77273_);
    }

    public void updateBest(float heuristic, Node node) {
        if (heuristic < bestHeuristic) {
            bestHeuristic = heuristic;
            bestNode = node;
        }
    }

    public Node getBestNode() {
        return bestNode;
    }

    public void setReached() {
    }
}
