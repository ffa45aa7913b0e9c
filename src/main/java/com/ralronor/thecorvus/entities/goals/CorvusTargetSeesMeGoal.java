/*
 * Target goal that takes its player from Utils.getValidTarget instead of the parent's search. It
 * starts only when m_20145_ is false and corvus.isLookingAtMe(target, true) holds. On start it
 * sets that player as the corvus's target, marks it spotted, and calls pickRoll with STARE listed
 * twice among four entries. It keeps running while the stored target stays valid.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.Utils;

import java.util.List;

import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

public class CorvusTargetSeesMeGoal extends NearestAttackableTargetGoal<Player> {

    private final CorvusEntity corvus;

    public CorvusTargetSeesMeGoal(CorvusEntity mob) {
        super(mob, Player.class,false);
        this.corvus = mob;
    }

    @Override
    public boolean m_8036_() {
        if (corvus.m_20145_())
            return false;
        this.f_26050_ = Utils.getValidTarget(this.corvus);
        if (!Utils.isValidTarget(this.f_26050_))
            return false;
        return corvus.isLookingAtMe(this.f_26050_, true);
    }

    @Override
    public void m_8056_() {
        this.corvus.m_6710_(this.f_26050_);
        this.corvus.setSpotted(true);
        if (this.f_26050_ != null)
            this.corvus.pickRoll(List.of(Roll.CHASE, Roll.STARE, Roll.STARE, Roll.FLEE));
        super.m_8056_();
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
    }

    @Override
    public boolean m_8045_() {
        return Utils.isValidTarget(this.f_26050_);
    }

    @Override
    public void m_8037_() {
        super.m_8037_();
    }
}
