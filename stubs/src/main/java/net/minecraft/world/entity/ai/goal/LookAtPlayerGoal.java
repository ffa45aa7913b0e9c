/*
 * Looks at the nearest entity of the asked type as the game's goal does, but its own search leaves
 * out the game's non-combat targeting checks: there is no line-of-sight test, no shorter range for
 * invisible entities, and, for players, no exclusion of those riding the mob.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Now and then looks at the nearest entity of a kind. */
public class LookAtPlayerGoal extends Goal {
    public static final float DEFAULT_PROBABILITY = 0.02F;
    protected final Mob mob;
    protected Entity lookAt;
    protected final float lookDistance;
    private int lookTime;
    protected final float probability;
    private final boolean onlyHorizontal;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, DEFAULT_PROBABILITY);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this(mob, lookAtType, lookDistance, probability, false);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability,
                            boolean onlyHorizontal) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.onlyHorizontal = onlyHorizontal;
        m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= probability) {
            return false;
        }
        lookAt = findNearest();
        return lookAt != null;
    }

    /** The living, non-spectating entity of the type within lookDistance that is nearest to the mob's eyes. */
    private LivingEntity findNearest() {
        List<? extends LivingEntity> candidates = lookAtType == Player.class ? mob.m_9236_().m_6907_()
                : mob.m_9236_().m_45976_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0D, lookDistance));
        LivingEntity nearest = null;
        double best = -1.0D;
        for (LivingEntity candidate : candidates) {
            if (candidate == mob || !candidate.m_6084_() || candidate.m_5833_()
                    || mob.m_20280_(candidate) > (double) (lookDistance * lookDistance)) {
                continue;
            }
            double dx = candidate.m_20185_() - mob.m_20185_();
            double dy = candidate.m_20186_() - mob.m_20188_();
            double dz = candidate.m_20189_() - mob.m_20189_();
            double distance = dx * dx + dy * dy + dz * dz;
            if (best == -1.0D || distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Override
    public boolean m_8045_() {
        if (!lookAt.m_6084_()) {
            return false;
        }
        if (mob.m_20280_(lookAt) > (double) (lookDistance * lookDistance)) {
            return false;
        }
        return lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = m_183277_(40 + mob.m_217043_().m_188503_(40));
    }

    @Override
    public void m_8041_() {
        lookAt = null;
    }

    @Override
    public void m_8037_() {
        if (lookAt.m_6084_()) {
            double y = onlyHorizontal ? mob.m_20188_() : lookAt.m_20188_();
            mob.m_21563_().m_24946_(lookAt.m_20185_(), y, lookAt.m_20189_());
            --lookTime;
        }
    }
}
