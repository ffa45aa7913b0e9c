package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Plans paths and steers the mob along one. */
public abstract class PathNavigation {
    private static final int MAX_TIME_RECOMPUTE = 20;
    private static final int STUCK_CHECK_INTERVAL = 100;
    private static final float STUCK_THRESHOLD_DISTANCE_FACTOR = 0.25F;
    /** mob */
    protected final Mob f_26494_;
    /** level */
    protected final Level f_26495_;
    /** path */
    protected Path f_26496_;
    /** speedModifier */
    protected double f_26497_;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.f_82478_;
    protected Vec3i timeoutCachedNode = new Vec3i(0, 0, 0);
    protected long timeoutTimer;
    protected long lastTimeoutCheck;
    protected double timeoutLimit;
    protected float maxDistanceToWaypoint = 0.5F;
    protected boolean hasDelayedRecomputation;
    protected long timeLastRecompute;
    /** nodeEvaluator */
    protected NodeEvaluator f_26508_;
    private BlockPos targetPos;
    private int reachRange;
    private float maxVisitedNodesMultiplier = 1.0F;
    private final PathFinder pathFinder;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
        int maxVisitedNodes = (int) Math.floor(mob.m_21133_(Attributes.f_22277_) * 16.0D);
        this.pathFinder = m_5532_(maxVisitedNodes);
    }

    /** setMaxVisitedNodesMultiplier */
    public void m_26529_(float multiplier) {
        this.maxVisitedNodesMultiplier = multiplier;
    }

    /** createPathFinder */
    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    /** setSpeedModifier */
    public void m_26517_(double speedModifier) {
        this.f_26497_ = speedModifier;
    }

    /** recomputePath: at most once per 20 ticks, otherwise delayed to a later tick */
    public void m_26569_() {
        if (f_26495_.m_46467_() - timeLastRecompute > MAX_TIME_RECOMPUTE) {
            if (targetPos != null) {
                f_26496_ = null;
                f_26496_ = m_7864_(targetPos, reachRange);
                timeLastRecompute = f_26495_.m_46467_();
                hasDelayedRecomputation = false;
            }
        } else {
            hasDelayedRecomputation = true;
        }
    }

    public final Path createPath(double x, double y, double z, int accuracy) {
        return m_7864_(BlockPos.m_274561_(x, y, z), accuracy);
    }

    /** createPath(BlockPos, accuracy) */
    public Path m_7864_(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    /** createPath(Entity, accuracy) */
    public Path m_6570_(Entity entity, int accuracy) {
        return createPath(Set.of(entity.m_20183_()), 16, true, accuracy);
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, (float) f_26494_.m_21133_(Attributes.f_22277_));
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty()) {
            return null;
        }
        if (f_26494_.m_20186_() < (double) f_26495_.m_141937_()) {
            return null;
        }
        if (!m_7632_()) {
            return null;
        }
        if (f_26496_ != null && !f_26496_.m_77392_() && targetPos != null && targets.contains(targetPos)) {
            return f_26496_;
        }
        BlockPos from = offsetUpward ? f_26494_.m_20183_().m_7494_() : f_26494_.m_20183_();
        int radius = (int) (followRange + (float) regionOffset);
        PathNavigationRegion region = new PathNavigationRegion(f_26495_, from.m_7918_(-radius, -radius, -radius),
                from.m_7918_(radius, radius, radius));
        Path path = pathFinder.m_77427_(region, f_26494_, targets, followRange, accuracy, maxVisitedNodesMultiplier);
        if (path != null && path.m_77406_() != null) {
            targetPos = path.m_77406_();
            reachRange = accuracy;
            resetStuckTimeout();
        }
        return path;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(createPath(x, y, z, 1), speed);
    }

    /** moveTo(Entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        Path path = m_6570_(entity, 1);
        return path != null && m_26536_(path, speed);
    }

    /** moveTo(Path, speed) */
    public boolean m_26536_(Path path, double speed) {
        if (path == null) {
            this.f_26496_ = null;
            return false;
        }
        if (!path.m_77385_(this.f_26496_)) {
            this.f_26496_ = path;
        }
        if (m_26571_()) {
            return false;
        }
        m_6804_();
        if (this.f_26496_.m_77398_() <= 0) {
            return false;
        }
        this.f_26497_ = speed;
        Vec3 position = m_7475_();
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = position;
        return true;
    }

    /** getPath */
    public Path m_26570_() {
        return f_26496_;
    }

    /** tick: follow the path and hand the next point to the move control */
    public void m_7638_() {
        ++this.tick;
        if (this.hasDelayedRecomputation) {
            m_26569_();
        }
        if (m_26571_()) {
            return;
        }
        if (m_7632_()) {
            m_7636_();
        } else if (f_26496_ != null && !f_26496_.m_77392_()) {
            Vec3 position = m_7475_();
            Vec3 next = f_26496_.m_77380_(f_26494_);
            if (position.f_82480_ > next.f_82480_ && !f_26494_.m_20096_()
                    && Math.floor(position.f_82479_) == Math.floor(next.f_82479_)
                    && Math.floor(position.f_82481_) == Math.floor(next.f_82481_)) {
                f_26496_.m_77374_();
            }
        }
        if (!m_26571_()) {
            Vec3 next = f_26496_.m_77380_(f_26494_);
            f_26494_.m_21566_().m_6849_(next.f_82479_, getGroundY(next), next.f_82481_, f_26497_);
        }
    }

    protected double getGroundY(Vec3 position) {
        BlockPos pos = BlockPos.m_274446_(position);
        return f_26495_.m_8055_(pos.m_7495_()).m_60795_() ? position.f_82480_ : WalkNodeEvaluator.getFloorLevel(f_26495_, pos);
    }

    /** followThePath: advance past the next node once the mob is close enough to it */
    protected void m_7636_() {
        Vec3 position = m_7475_();
        float width = f_26494_.m_20205_();
        this.maxDistanceToWaypoint = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        BlockPos next = f_26496_.m_77400_();
        double dx = Math.abs(f_26494_.m_20185_() - (next.m_123341_() + 0.5D));
        double dy = Math.abs(f_26494_.m_20186_() - next.m_123342_());
        double dz = Math.abs(f_26494_.m_20189_() - (next.m_123343_() + 0.5D));
        boolean close = dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0D;
        if (close || canCutCorner(f_26496_.m_77401_().f_77282_) && shouldTargetNextNodeInDirection(position)) {
            f_26496_.m_77374_();
        }
        m_6481_(position);
    }

    private boolean shouldTargetNextNodeInDirection(Vec3 position) {
        if (f_26496_.m_77399_() + 1 >= f_26496_.m_77398_()) {
            return false;
        }
        Vec3 next = Vec3.m_82539_(f_26496_.m_77400_());
        if (position.m_82557_(next) >= 4.0D) {
            return false;
        }
        if (canMoveDirectly(position, f_26496_.m_77380_(f_26494_))) {
            return true;
        }
        Vec3 after = Vec3.m_82539_(f_26496_.getNodePos(f_26496_.m_77399_() + 1));
        Vec3 toNext = next.m_82546_(position);
        Vec3 toAfter = after.m_82546_(position);
        double nextSqr = toNext.m_82556_();
        double afterSqr = toAfter.m_82556_();
        boolean afterCloser = afterSqr < nextSqr;
        boolean nextVeryClose = nextSqr < 0.5D;
        if (!afterCloser && !nextVeryClose) {
            return false;
        }
        return toAfter.m_82541_().m_82526_(toNext.m_82541_()) < 0.0D;
    }

    /** doStuckDetection: stop when barely moved in 100 ticks or when a node takes three times its expected time */
    protected void m_6481_(Vec3 position) {
        if (this.tick - this.lastStuckCheck > STUCK_CHECK_INTERVAL) {
            float speed = f_26494_.m_6113_() >= 1.0F ? f_26494_.m_6113_() : f_26494_.m_6113_() * f_26494_.m_6113_();
            float threshold = speed * 100.0F * STUCK_THRESHOLD_DISTANCE_FACTOR;
            // In both branches here the game records a stuck flag, which isStuck reads and
            // resetStuckTimeout clears. This stub keeps no such flag and only stops the path.
            if (position.m_82557_(this.lastStuckCheckPos) < (double) (threshold * threshold)) {
                m_26573_();
            } else {
            }
            this.lastStuckCheck = this.tick;
            this.lastStuckCheckPos = position;
        }
        if (f_26496_ != null && !f_26496_.m_77392_()) {
            BlockPos next = f_26496_.m_77400_();
            long now = f_26495_.m_46467_();
            if (next.m_123341_() == timeoutCachedNode.m_123341_() && next.m_123342_() == timeoutCachedNode.m_123342_()
                    && next.m_123343_() == timeoutCachedNode.m_123343_()) {
                this.timeoutTimer += now - this.lastTimeoutCheck;
            } else {
                this.timeoutCachedNode = next;
                double distance = position.m_82554_(Vec3.m_82539_(next));
                this.timeoutLimit = f_26494_.m_6113_() > 0.0F ? distance / (double) f_26494_.m_6113_() * 20.0D : 0.0D;
            }
            if (this.timeoutLimit > 0.0D && (double) this.timeoutTimer > this.timeoutLimit * 3.0D) {
                timeoutPath();
            }
            this.lastTimeoutCheck = now;
        }
    }

    private void timeoutPath() {
        resetStuckTimeout();
        m_26573_();
    }

    private void resetStuckTimeout() {
        this.timeoutCachedNode = new Vec3i(0, 0, 0);
        this.timeoutTimer = 0L;
        this.timeoutLimit = 0.0D;
    }

    /** isDone */
    public boolean m_26571_() {
        return f_26496_ == null || f_26496_.m_77392_();
    }

    /** stop */
    public void m_26573_() {
        this.f_26496_ = null;
    }

    /** getTempMobPos */
    protected abstract Vec3 m_7475_();

    /** canUpdatePath */
    protected abstract boolean m_7632_();

    /** isInLiquid */
    protected boolean m_26575_() {
        return f_26494_.m_20072_() || f_26494_.m_20077_();
    }

    /** trimPath (no cauldrons in the stand-in world, so nothing to lift) */
    protected void m_6804_() {
    }

    protected boolean canMoveDirectly(Vec3 from, Vec3 to) {
        return false;
    }

    public boolean canCutCorner(BlockPathTypes type) {
        return type != BlockPathTypes.DANGER_FIRE && type != BlockPathTypes.DANGER_OTHER && type != BlockPathTypes.WALKABLE_DOOR;
    }

    /** isStableDestination: the block below has a sturdy top */
    public boolean m_6342_(BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The game instead asks whether the block below is solid for rendering, not whether its
        // top face is sturdy, so the two tests can disagree on some blocks.
        return f_26495_.m_8055_(below).m_60783_(f_26495_, below, net.minecraft.core.Direction.UP);
    }

    /** getNodeEvaluator */
    public NodeEvaluator m_26576_() {
        return f_26508_;
    }

    /** setCanFloat */
    public void m_7008_(boolean canFloat) {
        f_26508_.m_77358_(canFloat);
    }

    /** canFloat */
    public boolean m_26577_() {
        return f_26508_.canFloat();
    }
}
