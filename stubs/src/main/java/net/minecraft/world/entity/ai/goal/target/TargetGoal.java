package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Keeps the mob's target while it stays valid. */
public abstract class TargetGoal extends Goal {
    private static final int EMPTY_REACH_CACHE = 0;
    private static final int CAN_REACH_CACHE = 1;
    private static final int CANT_REACH_CACHE = 2;
    /** mob */
    protected final Mob f_26135_;
    protected final boolean mustSee;
    private final boolean mustReach;
    private int reachCache;
    private int reachCacheTime;
    private int unseenTicks;
    protected LivingEntity targetMob;
    /** unseenMemoryTicks: how long an unseen target is kept when mustSee */
    protected int f_26138_ = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) {
            target = targetMob;
        }
        // The game's TargetGoal also drops a target that is on the same team as the mob at this
        // point; this stub has no team check, so teammates stay targeted.
        if (target == null || !f_26135_.m_6779_(target)) {
            return false;
        }
        double follow = getFollowDistance();
        if (f_26135_.m_20280_(target) > follow * follow) {
            return false;
        }
        if (mustSee) {
            if (f_26135_.m_142582_(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > m_186073_(f_26138_)) {
                return false;
            }
        }
        f_26135_.m_6710_(target);
        return true;
    }

    protected double getFollowDistance() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8056_() {
        reachCache = EMPTY_REACH_CACHE;
        reachCacheTime = 0;
        unseenTicks = 0;
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        targetMob = null;
    }

    /**
     * canAttack: a living target other than the mob that the mob may attack, within range (when range > 0), in
     * sight (when the goal must see), and reachable (when it must reach).
     */
    protected boolean canAttack(LivingEntity target, double range, boolean checkSight) {
        if (target == null || target == f_26135_ || !target.m_6084_() || !f_26135_.m_6779_(target)) {
            return false;
        }
        // This stub uses the full range. The game scales it by the target's visibility, never
        // below 2 blocks, and also rejects targets outside the mob's home restriction; this stub
        // does neither.
        if (range > 0.0D && f_26135_.m_20280_(target) > range * range) {
            return false;
        }
        if (checkSight && !f_26135_.m_142582_(target)) {
            return false;
        }
        if (mustReach) {
            if (--reachCacheTime <= 0) {
                reachCache = EMPTY_REACH_CACHE;
            }
            if (reachCache == EMPTY_REACH_CACHE) {
                reachCache = canReach(target) ? CAN_REACH_CACHE : CANT_REACH_CACHE;
            }
            return reachCache != CANT_REACH_CACHE;
        }
        return true;
    }

    private boolean canReach(LivingEntity target) {
        reachCacheTime = m_186073_(10 + f_26135_.m_217043_().m_188503_(5));
        Path path = f_26135_.m_21573_().m_6570_(target, 0);
        if (path == null) {
            return false;
        }
        Node end = path.m_77395_();
        if (end == null) {
            return false;
        }
        int dx = end.f_77271_ - target.m_20183_().m_123341_();
        int dz = end.f_77273_ - target.m_20183_().m_123343_();
        return (double) (dx * dx + dz * dz) <= 2.25D;
    }
}
