package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A* over the node evaluator's neighbours. */
public class PathFinder {
    private static final float FUDGING = 1.5F;
    private final Node[] neighbors = new Node[32];
    private final int maxVisitedNodes;
    private final NodeEvaluator nodeEvaluator;
    private final BinaryHeap openSet = new BinaryHeap();

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** findPath: the shortest complete path to any target, else the path ending closest to one; null without a start. */
    public Path m_77427_(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy,
                         float searchDepthMultiplier) {
        openSet.clear();
        nodeEvaluator.m_6028_(region, mob);
        // The finally runs done even when there is no start or the search throws; for no start the
        // game returns null without calling done.
        try {
            Node start = nodeEvaluator.m_7171_();
            if (start == null) {
                return null;
            }
            Map<Target, BlockPos> goals = new LinkedHashMap<>();
            for (BlockPos pos : targets) {
                goals.put(nodeEvaluator.m_7568_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), pos);
            }
            return findPath(start, goals, maxRange, accuracy, searchDepthMultiplier);
        } finally {
            nodeEvaluator.m_6802_();
        }
    }

    private Path findPath(Node start, Map<Target, BlockPos> goals, float maxRange, int accuracy, float searchDepthMultiplier) {
        Set<Target> targets = goals.keySet();
        start.g = 0.0F;
        start.h = getBestH(start, targets);
        start.f = start.h;
        openSet.clear();
        openSet.insert(start);
        Set<Target> reached = new HashSet<>();
        int visited = 0;
        int maxVisited = (int) (maxVisitedNodes * searchDepthMultiplier);
        while (!openSet.isEmpty()) {
            if (++visited >= maxVisited) {
                break;
            }
            Node current = openSet.pop();
            current.f_77279_ = true;
            for (Target target : targets) {
                if (current.distanceManhattan(target) <= accuracy) {
                    // Target.setReached has an empty body in this stub, so no reached flag is
                    // kept; the game's Target records one.
                    target.setReached();
                    reached.add(target);
                }
            }
            if (!reached.isEmpty()) {
                break;
            }
            if (current.distanceTo(start) < maxRange) {
                int count = nodeEvaluator.m_6065_(neighbors, current);
                for (int i = 0; i < count; ++i) {
                    Node next = neighbors[i];
                    float step = current.distanceTo(next);
                    next.f_77280_ = current.f_77280_ + step;
                    float cost = current.g + step + next.f_77281_;
                    if (next.f_77280_ < maxRange && (!next.inOpenSet() || cost < next.g)) {
                        next.cameFrom = current;
                        next.g = cost;
                        next.h = getBestH(next, targets) * FUDGING;
                        if (next.inOpenSet()) {
                            openSet.changeCost(next, next.g + next.h);
                        } else {
                            next.f = next.g + next.h;
                            openSet.insert(next);
                        }
                    }
                }
            }
        }
        Optional<Path> best;
        if (!reached.isEmpty()) {
            best = reached.stream()
                    .map(target -> reconstructPath(target.getBestNode(), goals.get(target), true))
                    .min(Comparator.comparingInt(Path::m_77398_));
        } else {
            best = targets.stream()
                    .map(target -> reconstructPath(target.getBestNode(), goals.get(target), false))
                    .min(Comparator.comparingDouble(Path::m_77407_).thenComparingInt(Path::m_77398_));
        }
        return best.orElse(null);
    }

    private float getBestH(Node node, Set<Target> targets) {
        float best = Float.MAX_VALUE;
        for (Target target : targets) {
            float distance = node.distanceTo(target);
            target.updateBest(distance, node);
            best = Math.min(distance, best);
        }
        return best;
    }

    private Path reconstructPath(Node end, BlockPos target, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        Node node = end;
        nodes.add(0, node);
        while (node.cameFrom != null) {
            node = node.cameFrom;
            nodes.add(0, node);
        }
        return new Path(nodes, target, reached);
    }
}
