package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Now and then targets the nearest entity of a kind. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;
    protected final Class<T> targetType;
    protected final int randomInterval;
    /** target */
    protected LivingEntity f_26050_;
    private final Predicate<LivingEntity> selector;

    /**
     * This stub has only this constructor and the six-argument one. The game also has (mustSee,
     * mustReach) and (mustSee, selector) forms, and a setTarget method for setting the found
     * target directly, which this stub leaves out.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = m_186073_(randomInterval);
        this.selector = selector;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return f_26050_ != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        return f_26135_.m_20191_().m_82377_(distance, 4.0D, distance);
    }

    /** The attackable entity of the target type in sight and within the follow range, nearest to the mob's eyes. */
    protected void findTarget() {
        double follow = getFollowDistance();
        List<? extends LivingEntity> candidates = targetType == Player.class || targetType == ServerPlayer.class
                ? f_26135_.m_9236_().m_6907_()
                : f_26135_.m_9236_().m_45976_(targetType, getTargetSearchArea(follow));
        LivingEntity nearest = null;
        double best = -1.0D;
        for (LivingEntity candidate : candidates) {
            if (!targetType.isInstance(candidate) || candidate.m_5833_()
                    || selector != null && !selector.test(candidate) || !canAttack(candidate, follow, true)) {
                continue;
            }
            double dx = candidate.m_20185_() - f_26135_.m_20185_();
            double dy = candidate.m_20186_() - f_26135_.m_20188_();
            double dz = candidate.m_20189_() - f_26135_.m_20189_();
            double distance = dx * dx + dy * dy + dz * dz;
            if (best == -1.0D || distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        this.f_26050_ = nearest;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
