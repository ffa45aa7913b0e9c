/*
 * Drives ground pathing for a CorvusEntity, adding jump edges, stuck handling and side probes.
 * pursue is the per-call entry point. It steers straight at the target when in water with sight,
 * or when close with a clear line. Otherwise it replans on a schedule with leap edges enabled,
 * marks stuck nodes in avoided so the custom evaluator reports them BLOCKED, and tries detour
 * after repeated failures. m_7638_ and m_7636_ handle node gaps wider than one block through
 * leapTo. Probes run on a lazily created second instance behind short-lived caches, so the
 * followed path is left alone.
 */
package com.ralronor.thecorvus.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CorvusNavigation extends GroundPathNavigation {
    private final CorvusEntity actor;
    /**
     * Maps block positions to the game time until which the evaluator's m_8086_ reports them
     * BLOCKED. Entries are added when pursue is stuck and are pruned at each replan.
     */
    private final Map<BlockPos, Long> avoided = new HashMap<>();
    /**
     * Goal used at the last replan. A goal that has moved more than 4.0 by m_82557_ from this one
     * pulls the next replan forward.
     */
    private Vec3 lastTarget = Vec3.f_82478_;
    /**
     * Position at the last observed movement. Together with lastProgress it decides when pursue
     * counts as stuck: no move beyond 0.16 for more than 24 time steps while m_20096_ holds.
     */
    private Vec3 progress = Vec3.f_82478_;
    /**
     * Time at or after which pursue replans. It is set 20 ahead after a plan, 4 ahead after an
     * empty plan, 30 ahead after a detour and to 0 after a failed leap.
     */
    private long nextPlan;
    private long lastProgress;
    /**
     * Counts failed plans, stuck events and failed leaps. A complete route or a direct approach
     * resets it to 0, and detour runs only once it exceeds 1.
     */
    private int failures;
    /**
     * Second navigator created on the first probe. Probe searches therefore neither replace the
     * followed path nor see this instance's avoided blocks, since that instance has its own map.
     */
    private CorvusNavigation candidatePlanner;
    /**
     * Cached answer for hasReachableRoute, reused until hintUntil while the goal stays within 1.0
     * of hintGoal.
     */
    private Path routeHint;
    private Vec3 hintGoal = Vec3.f_82478_;
    private long hintUntil;
    /**
     * Read by the evaluator's neighbor method; it is true only for the duration of a search that
     * should add leap edges.
     */
    private boolean allowJumpEdges;
    /** Node budget aimed for by spawn-path probes. */
    public static final int SPAWN_PATH_NODES = 1024;
    /** Node budget the path finder was created with. */
    private int basePathNodes;
    /** Nodes expanded so far in the current spawn probe. */
    private int spawnNodes;
    /** Nodes expanded by the most recent spawn probe. */
    private int lastSpawnNodes;
    /**
     * While true, the evaluator counts each expanded node into spawnNodes.
     */
    private boolean spawnProbe;

    public int lastSpawnNodes() {
        return lastSpawnNodes;
    }

    /**
     * Runs one search toward the target with a node multiplier sized to SPAWN_PATH_NODES. A
     * basePathNodes of 256 gives 1024/256 = 4.0; 100 gives 10.24, which is capped at 6.0; 0 is
     * treated as 1 and is also capped. The finally block records the node count and restores the
     * flag and the constructor's 6.0 even if the search throws.
     */
    public Path spawnPathTo(LivingEntity target) {
        m_26573_();
        spawnProbe = true;
        spawnNodes = 0;
        // Scale the visited-node multiplier so the probe stays near a 1024-node budget;
        // the normal multiplier is restored afterwards.
        m_26529_(Math.min(6.0F, (float) SPAWN_PATH_NODES / Math.max(1, basePathNodes)));
        try {
            return m_6570_(target, 0);
        } finally {
            lastSpawnNodes = spawnNodes;
            spawnProbe = false;
            m_26529_(6.0F);
            m_26573_();
        }
    }

    /**
     * Cache key for selectionProbe: start and goal blocks as normalized by m_7949_, plus the jump
     * flag, which selectionProbe always stores as false.
     */
    private record ProbeKey(BlockPos from, BlockPos goal, boolean jumps) {
    }

    /**
     * Cached path, possibly null, with the time at which it stops being served.
     */
    private record ProbeResult(Path path, long until) {
    }

    /**
     * Kept in insertion order, so the first key is the oldest entry when selectionProbe evicts at
     * 32.
     */
    private final Map<ProbeKey, ProbeResult> probes = new LinkedHashMap<>();
    /** Number of probe searches actually run. */
    private int probeSearches;

    public int probeSearches() {
        return probeSearches;
    }

    public int failedPlans() {
        return failures;
    }

    CorvusNavigation(CorvusEntity mob, Level level) {
        super(mob, level);
        this.actor = mob;
        m_7008_(true);
        // The 6.0 multiplier set here is the value spawnPathTo restores after its scaled probe.
        m_26529_(6.0F);
    }

    /** Records the base node budget and installs an evaluator that can add jump edges. */
    @Override
    protected PathFinder m_5532_(int nodes) {
        // The node count is kept as basePathNodes so spawnPathTo can scale its multiplier relative
        // to it.
        basePathNodes = nodes;
        // The evaluator is an inner class so it can read allowJumpEdges, spawnProbe, avoided and
        // actor of the navigator that owns it. Each CorvusNavigation, including candidatePlanner,
        // builds its own.
        this.f_26508_ = new WalkNodeEvaluator() {
            private int jumpChecks;

            @Override
            public void m_6028_(PathNavigationRegion cache, Mob mob) {
                super.m_6028_(cache, mob);
                // Runs while preparing each search: after the superclass setup and setting
                // f_77316_ to 2, it resets the jump budget so every search gets its own 256
                // checks.
                this.f_77316_ = 2;
                this.jumpChecks = 0;
            }

            @Override
            public int m_6065_(Node[] neighbors, Node current) {
                // Counts every expansion during a spawn probe, including those that gain no jump
                // edges.
                if (spawnProbe) {
                    spawnNodes++;
                }
                // Leap edges are appended after the ordinary neighbors. For each of the four
                // horizontal sides, landings 2 to 4 blocks out are tried at rises 0, +1 and -1,
                // nine per side. A landing must pass m_46805_, have support below, be WALKABLE by
                // this evaluator and pass canLeap from the current node's centre.
                int count = super.m_6065_(neighbors, current);
                if (!allowJumpEdges || jumpChecks >= 256) {
                    return count;
                }
                Vec3 origin = Vec3.m_82539_(current.m_77288_());
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos lip = current.m_77288_().m_121945_(side);
                    // Only look for jumps where the next step is a barrier or has no footing.
                    if (!actor.instincts().jumpBarrier(lip)
                            && !actor.instincts().jumpBarrier(lip.m_121945_(side))
                            && (this.f_77312_.m_8055_(lip.m_7495_()).m_60783_(this.f_77312_, lip.m_7495_(), Direction.UP)
                            || this.f_77312_.m_8055_(lip).m_60783_(this.f_77312_, lip, Direction.UP))) {
                        continue;
                    }
                    for (int distance = 2; distance <= 4; distance++) {
                        for (int rise : new int[]{0, 1, -1}) {
                            BlockPos landing = current.m_77288_().m_5484_(side, distance).m_6630_(rise);
                            if (!CorvusNavigation.this.f_26495_.m_46805_(landing) ||
                                    !CorvusNavigation.this.f_26495_.m_8055_(landing.m_7495_()).m_60783_(
                                            CorvusNavigation.this.f_26495_, landing.m_7495_(), Direction.UP)) {
                                continue;
                            }
                            if (m_8086_(this.f_77312_, landing.m_123341_(), landing.m_123342_(), landing.m_123343_())
                                    != BlockPathTypes.WALKABLE) {
                                continue;
                            }
                            // Only landings that passed the terrain checks use the shared 256
                            // budget. A full neighbors array also ends the scan, returning the
                            // edges gathered so far.
                            if (++jumpChecks > 256 || count >= neighbors.length) {
                                return count;
                            }
                            if (!actor.instincts().canLeap(origin, Vec3.m_82539_(landing))) {
                                continue;
                            }
                            var jump = m_5676_(landing.m_123341_(), landing.m_123342_(),
                                    landing.m_123343_());
                            // Nodes with f_77279_ set are skipped. Others are forced WALKABLE with
                            // f_77281_ raised to at least 2.0.
                            if (!jump.f_77279_) {
                                jump.f_77282_ = BlockPathTypes.WALKABLE;
                                jump.f_77281_ = Math.max(jump.f_77281_, 2.0F);
                                neighbors[count++] = jump;
                            }
                        }
                    }
                }
                return count;
            }

            /** Treat a remembered blocking block as closed so later plans route past it. */
            @Override
            public BlockPathTypes m_8086_(BlockGetter world, int x, int y, int z) {
                BlockPathTypes type = super.m_8086_(world, x, y, z);
                // An entry blocks only while its time is later than the current game time, so an
                // entry equal to now no longer blocks. Because m_6065_ calls this method for
                // landings, avoided blocks also reject leap targets.
                if (avoided != null && avoided.getOrDefault(new BlockPos(x, y, z), 0L) > f_26495_.m_46467_()) {
                    return BlockPathTypes.BLOCKED;
                }
                return type;
            }
        };
        this.f_26508_.m_77351_(true);
        this.f_26508_.m_77358_(true);
        return new PathFinder(this.f_26508_, nodes);
    }

    /** Plans a route on a separate planner without touching the current path. */
    public Path probe(BlockPos goal) {
        return probe(goal, false);
    }
    /**
     * Same side search as probe, but with leap edges enabled on the side planner.
     */
    public Path pursuitPath(BlockPos goal) {
        return probe(goal, true);
    }

    /** Identical probes from the same block share one search for a short time. */
    public Path selectionProbe(BlockPos goal) {
        long now = f_26495_.m_46467_();
        ProbeKey key = new ProbeKey(actor.m_20183_().m_7949_(), goal.m_7949_(), false);
        ProbeResult cached = probes.get(key);
        // A hit returns a copy, never the stored Path, so callers cannot change the cached
        // instance. A cached null is served as null.
        if (cached != null && now < cached.until) {
            return copyProbe(cached.path);
        }
        Path route = probe(goal, false);
        // Expired entries are pruned only on a miss. At 32 entries the oldest inserted key is then
        // dropped before adding, which keeps the map at no more than 32.
        probes.entrySet().removeIf(entry -> entry.getValue().until <= now);
        if (probes.size() >= 32) {
            probes.remove(probes.keySet().iterator().next());
        }
        // Reachable results are kept longer than unreachable ones.
        probes.put(key, new ProbeResult(route, now + (route != null && route.m_77403_() ? 40L : 20L)));
        return copyProbe(route);
    }

    private Path probe(BlockPos goal, boolean jumps) {
        // Created on first use and reused for every later probe.
        if (candidatePlanner == null) {
            candidatePlanner = new CorvusNavigation(actor, f_26495_);
        }
        candidatePlanner.allowJumpEdges = jumps;
        // Counted per real search; cache hits in selectionProbe do not raise it.
        probeSearches++;
        try {
            return candidatePlanner.m_7864_(goal, 0);
        } finally {
            // Reset in finally so a search that throws cannot leave leap edges on for the next
            // probe.
            candidatePlanner.allowJumpEdges = false;
        }
    }

    private static Path copyProbe(Path route) {
        if (route == null) return null;
        // Nodes are gathered in order into a new list, while the Node objects themselves stay
        // shared with the source path.
        var candidate = new ArrayList<Node>(route.m_77398_());
        for (int i = 0; i < route.m_77398_(); i++) {
            candidate.add(route.m_77375_(i));
        }
        return new Path(candidate, route.m_77406_(), route.m_77403_());
    }

    /** Whether a complete jump-enabled route to the target's remembered position exists, cached briefly. */
    public boolean hasReachableRoute(LivingEntity target) {
        Vec3 goal = rememberedGoal(target);
        long now = f_26495_.m_46467_();
        // Recomputes once 20 time steps have passed or the goal has moved more than 1.0 by
        // m_82557_ from hintGoal. Otherwise the earlier answer stands, including a negative one. A
        // failed leap zeroes hintUntil to force a recompute.
        if (now >= hintUntil || goal.m_82557_(hintGoal) > 1.0) {
            hintGoal = goal;
            hintUntil = now + 20L;
            routeHint = pursuitPath(BlockPos.m_274446_(goal));
        }
        // Only a path whose m_77403_ is true counts, so a partial route gives false.
        return routeHint != null && routeHint.m_77403_();
    }

    private Vec3 rememberedGoal(LivingEntity target) {
        Vec3 last = actor.targeting().lastKnown(target);
        // Uses the live position when nothing is remembered or the target is visible; otherwise it
        // uses the last known position from targeting.
        return last == null || actor.targeting().visible(target) ? target.m_20182_() : last;
    }

    /** Instinct-driven motion takes over entirely; otherwise jump edges are handled
    before and after vanilla path following. */
    @Override
    public void m_7638_() {
        if (actor.instincts().controlsMotion()) return;
        // Checked twice: first for a gap before vanilla following runs, then again after super may
        // have advanced the node index onto a new gap.
        if (jumpAtNextNode()) return;
        super.m_7638_();
        jumpAtNextNode();
    }

    private boolean jumpAtNextNode() {
        var path = m_26570_();
        // No leap while instincts, actions or social report busy, or before the first node is
        // passed, since index 0 has no previous node.
        if (path != null && !path.m_77392_() && path.m_77399_() > 0
                && !actor.instincts().busy() && !actor.actions().busy()
                && !actor.social().busy()) {
            var current = path.m_77375_(path.m_77399_() - 1);
            var next = path.m_77401_();
            // A gap is any step of more than one block along f_77271_ or f_77273_, matching the
            // leap edges the evaluator adds.
            if (Math.abs(next.f_77271_ - current.f_77271_) > 1
                    || Math.abs(next.f_77273_ - current.f_77273_) > 1) {
                Vec3 launch = Vec3.m_82539_(current.m_77288_());
                // The leap starts only from the current node's centre (under 0.04 by m_82557_)
                // with m_20096_ true. Otherwise the mob is steered toward that centre at no more
                // than 0.65.
                if (actor.m_20182_().m_82557_(launch) < 0.04 && actor.m_20096_()) {
                    if (!actor.instincts().leapTo(Vec3.m_82539_(next.m_77288_()))) {
                        // Failed leap: drop the path and force an early replan.
                        m_26573_();
                        hintUntil = 0L;
                        nextPlan = 0L;
                        failures++;
                        actor.m_21566_().m_6849_(launch.f_82479_, launch.f_82480_, launch.f_82481_, 0.35);
                    }
                } else {
                    actor.m_21566_().m_6849_(launch.f_82479_, launch.f_82480_, launch.f_82481_,
                            Math.min(this.f_26497_, 0.65));
                }
                // Returning true in both branches keeps vanilla following from moving the mob off
                // the launch line during this call.
                return true;
            }
        }
        return false;
    }

    /** Normal steps keep vanilla's node advancing. With a jump gap ahead, a node is only
    passed once the mob stands on its centre. */
    @Override
    protected void m_7636_() {
        boolean airborneGap = false;
        // Scans from the current index, at least 1, to the end. One wide step anywhere ahead
        // switches the whole remaining path to strict advancing.
        for (int i = Math.max(1, this.f_26496_.m_77399_()); i < this.f_26496_.m_77398_(); i++) {
            var previous = this.f_26496_.m_77375_(i - 1);
            var node = this.f_26496_.m_77375_(i);
            if (Math.abs(previous.f_77271_ - node.f_77271_) > 1
                    || Math.abs(previous.f_77273_ - node.f_77273_) > 1) {
                airborneGap = true;
                break;
            }
        }
        if (!airborneGap) {
            super.m_7636_();
            return;
        }
        Vec3 target = Vec3.m_82539_(this.f_26496_.m_77400_());
        Vec3 position = actor.m_20182_();
        // The first test ignores height by zeroing y with m_82542_(1.0, 0.0, 1.0). The node counts
        // as reached below 0.1 horizontally and within 0.65 vertically.
        if (position.m_82542_(1.0, 0.0, 1.0).m_82557_(target.m_82542_(1.0, 0.0, 1.0)) < 0.1
                && Math.abs(position.f_82480_ - target.f_82480_) < 0.65) {
            this.f_26496_.m_77374_();
        }
        // Called whether or not the node index advanced.
        m_6481_(m_7475_());
    }

    /** Moves toward the target, replanning periodically and routing around stuck points. */
    public void pursue(LivingEntity target, double speed) {
        // The goal comes from rememberedGoal, so an unseen target is chased to its last known
        // spot.
        Vec3 goal = rememberedGoal(target);
        long now = f_26495_.m_46467_();
        // In water with line of sight, the path is dropped and the mob steers straight at the
        // target; this counts as progress and clears failures.
        if (actor.m_20069_() && actor.m_142582_(target)) {
            m_26573_();
            actor.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(),
                    target.m_20189_(), speed);
            progress = actor.m_20182_();
            lastProgress = now;
            failures = 0;
            return;
        }
        // Close and clear: walk straight at the target.
        if (actor.m_20280_(target) < 36.0 && directApproach(target)) {
            m_26573_();
            actor.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(),
                    target.m_20189_(), speed);
            progress = actor.m_20182_();
            lastProgress = now;
            failures = 0;
            return;
        }
        // Movement beyond 0.16 by m_82557_ since the last mark refreshes the progress clock.
        if (actor.m_20182_().m_82557_(progress) > 0.16) {
            progress = actor.m_20182_();
            lastProgress = now;
        }
        // Example: with the last move at time 100, now at 125, m_26571_ false and the mob on the
        // ground, 25 > 24 makes it stuck.
        boolean stuck = !m_26571_() && now - lastProgress > 24L && actor.m_20096_();
        if (stuck) {
            Path current = m_26570_();
            if (current != null && !current.m_77392_()) {
                BlockPos node = current.m_77400_();
                // The next node is avoided for 100 time steps unless it is the mob's own block or
                // within 2.0 of the target's block, so the goal itself is never closed off.
                if (node.m_123331_(actor.m_20183_()) > 0.0
                        && node.m_123331_(target.m_20183_()) > 2.0) {
                    avoided.put(node, now + 100L);
                }
            }
            // Being stuck forces a replan in this same call and restarts the progress clock.
            nextPlan = now;
            lastProgress = now;
            failures++;
        }
        // A moving goal pulls the replan forward only within 16 of the schedule. With nextPlan
        // 120, now 105 gives 105 >= 104 and replans at once, while now 100 waits.
        if (goal.m_82557_(lastTarget) > 4.0 && now >= nextPlan - 16L) {
            nextPlan = now;
        }
        if (now >= nextPlan) {
            // Pruning uses <, so an entry expiring exactly now survives this plan but is already
            // no longer reported BLOCKED.
            avoided.entrySet().removeIf(entry -> entry.getValue() < now);
            lastTarget = goal;
            nextPlan = now + 20L;
            // Plan with jump edges while keeping the current path untouched.
            Path previous = this.f_26496_;
            // Clearing f_26496_ during m_7864_ and restoring it in finally leaves the followed
            // path in place if the search fails or throws. Only a route with more than one node
            // replaces it.
            this.f_26496_ = null;
            allowJumpEdges = true;
            Path route;
            try {
                route = m_7864_(BlockPos.m_274446_(goal), 0);
            } finally {
                allowJumpEdges = false;
                this.f_26496_ = previous;
            }
            if (route != null && route.m_77398_() > 1) {
                m_26536_(route, speed);
                // A partial route is still followed but counts as a failure.
                if (route.m_77403_()) {
                    failures = 0;
                } else {
                    failures++;
                }
            } else {
                // No route: stop, retry soon and damp horizontal drift.
                failures++;
                nextPlan = now + 4L;
                m_26573_();
                actor.m_21566_().m_6849_(actor.m_20185_(), actor.m_20186_(), actor.m_20189_(), 0.0);
                if (actor.m_20096_()) {
                    actor.m_20256_(actor.m_20184_().m_82542_(0.2, 1.0, 0.2));
                }
            }
            // Runs when stuck or when m_26571_ holds after planning; with failures at 1, the
            // normal replan gets one more chance first.
            if (stuck || m_26571_()) {
                // Detour only after repeated failures.
                if (failures > 1) detour(goal, speed);
            }
        }
        // Runs on every call that gets this far, including calls that did not replan.
        m_26517_(speed);
    }

    /** True when the target is near level, visible, and the straight line to it is clear for the body. */
    private boolean directApproach(LivingEntity target) {
        Vec3 start = actor.m_20182_();
        Vec3 end = target.m_20182_();
        // A height difference above 1.1, or no line of sight, rules out walking straight.
        if (Math.abs(end.f_82480_ - start.f_82480_) > 1.1
                || !actor.m_142582_(target)) {
            return false;
        }
        // Samples every 0.35 along the line. A distance of 2.0 gives ceil(5.71) = 6 points at 1/6
        // to 6/6, ending at the target; a zero distance still tests one point.
        int steps = Math.max(1, (int) Math.ceil(start.m_82554_(end) / 0.35));
        for (int step = 1; step <= steps; step++) {
            Vec3 point = start.m_165921_(end, step / (double) steps);
            // Each point needs fitsAt at height 1.85 and a false m_45756_ for a 0.44-wide box from
            // 0.35 below to 0.02 above the point.
            if (!actor.fitsAt(point, 1.85F) || f_26495_.m_45756_(actor,
                    new AABB(
                            point.f_82479_ - 0.22, point.f_82480_ - 0.35, point.f_82481_ - 0.22,
                            point.f_82479_ + 0.22, point.f_82480_ + 0.02, point.f_82481_ + 0.22))) {
                return false;
            }
        }
        return true;
    }

    /** Tries standable points to the sides and behind and follows the cheapest complete route. */
    private void detour(Vec3 target, double speed) {
        Path best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        // Candidates rotate the horizontal heading to the goal by ±0.8, ±1.55 and ±2.4 through
        // m_82524_, at radii 3 and 5, giving 12 spots.
        Vec3 direct = target.m_82546_(actor.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        for (double angle : new double[]{0.8, -0.8, 1.55, -1.55, 2.4, -2.4}) {
            for (int radius : new int[]{3, 5}) {
                Vec3 candidate = direct.m_82524_((float) angle).m_82490_(radius)
                        .m_82549_(actor.m_20182_());
                // Each spot is tried from one block above to two below the mob's height. The first
                // height with a complete route ends that spot; otherwise lower heights are tried.
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos air = BlockPos.m_274561_(candidate.f_82479_,
                            actor.m_20186_() + dy, candidate.f_82481_);
                    if (!f_26495_.m_8055_(air.m_7495_()).m_60783_(
                            f_26495_, air.m_7495_(), Direction.UP)
                            || !actor.fitsAt(Vec3.m_82539_(air), 1.85F)) {
                        continue;
                    }
                    // These searches run with allowJumpEdges false, since pursue has reset it
                    // before calling detour, and they do not clear f_26496_ first.
                    Path route = m_7864_(air, 0);
                    if (route != null && route.m_77403_()) {
                        // Adds m_123331_ to the target block plus 1.5 per node. A value of 16 with
                        // 10 nodes scores 31, which beats 9 with 20 nodes at 39.
                        double score = air.m_123331_(BlockPos.m_274446_(target))
                                + route.m_77398_() * 1.5;
                        if (score < bestScore) {
                            bestScore = score;
                            best = route;
                        }
                        break;
                    }
                }
            }
        }
        if (best != null) {
            m_26536_(best, speed);
            // A successful detour holds off the next scheduled replan for 30 instead of 20.
            nextPlan = f_26495_.m_46467_() + 30L;
        }
    }
}
