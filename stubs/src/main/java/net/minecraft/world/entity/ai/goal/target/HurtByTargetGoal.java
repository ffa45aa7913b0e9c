package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Targets whatever last hurt the mob. */
public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** canUse: a new hurt by an attacker of no ignored class that the mob may attack (sight not needed) */
    @Override
    public boolean m_8036_() {
        int hurtTime = f_26135_.m_21213_();
        LivingEntity attacker = f_26135_.m_21188_();
        if (hurtTime == timestamp || attacker == null) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return canAttack(attacker, 0.0D, false);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        targetMob = f_26135_.m_5448_();
        timestamp = f_26135_.m_21213_();
        f_26138_ = 300;
        super.m_8056_();
    }
}
