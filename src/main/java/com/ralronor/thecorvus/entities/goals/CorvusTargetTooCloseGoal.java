/*
 * Target goal that, when m_20145_ is false, asks the level's m_45930_ for a player within
 * distanceThreshold of the corvus. It starts if Utils.isValidTarget accepts that player. Starting
 * forces currentRoll to CHASE, calls m_21561_(true) and sets the player as target before the
 * parent start runs.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.Utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

public class CorvusTargetTooCloseGoal extends NearestAttackableTargetGoal<Player> {

    private final CorvusEntity corvus;
    /**
     * Radius passed to m_45930_, fixed per instance by the constructor.
     */
    private final float distanceThreshold;

    public CorvusTargetTooCloseGoal(CorvusEntity mob, float distanceThreshold) {
        super(mob, Player.class, false);
        this.corvus = mob;
        this.distanceThreshold = distanceThreshold;
    }

    @Override
    public boolean m_8036_() {
        if (!corvus.m_20145_()) {
            LivingEntity target = this.corvus.m_9236_().m_45930_(this.corvus, this.distanceThreshold);
            if (Utils.isValidTarget(target)) {
                this.f_26050_ = target;
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        this.corvus.m_21561_(true);
        this.corvus.currentRoll = Roll.CHASE;
        this.corvus.m_6710_(this.f_26050_);
        super.m_8056_();
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
    }

    @Override
    public boolean m_8045_() {
        // Distance is not rechecked here, so the target is kept even after it moves beyond
        // distanceThreshold.
        return Utils.isValidTarget(this.f_26050_);
    }

    @Override
    public void m_8037_() {
        super.m_8037_();
    }
}
