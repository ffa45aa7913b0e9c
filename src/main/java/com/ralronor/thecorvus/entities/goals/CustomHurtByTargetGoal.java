/*
 * Hurt-by target goal. For a corvus whose roll is CHASE or FLEE, the parent check is allowed only
 * on a 20% random roll; other mobs and other rolls use the parent check unchanged. After the
 * parent start, f_26138_ is set to ServerConfig.TIME_UNTIL_LEAVE when m_21188_ is a Player, and to
 * 300 otherwise.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;

public class CustomHurtByTargetGoal extends HurtByTargetGoal {

    public CustomHurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, toIgnoreDamage);
    }

    @Override
    public boolean m_8036_() {
        // While chasing or fleeing, only react to damage occasionally
        if (this.f_26135_ instanceof CorvusEntity corvus &&
                (corvus.currentRoll == Roll.CHASE || corvus.currentRoll == Roll.FLEE))
            return this.f_26135_.m_217043_().m_188500_() < 0.2 && super.m_8036_();
        return super.m_8036_();
    }

    @Override
    public void m_8056_() {
        super.m_8056_();

        if (this.f_26135_.m_21188_() instanceof Player)
            this.f_26138_ = ServerConfig.TIME_UNTIL_LEAVE.get();
        else
            this.f_26138_ = 300;
    }
}
