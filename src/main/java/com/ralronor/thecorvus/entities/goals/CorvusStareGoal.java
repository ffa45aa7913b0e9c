/*
 * Runs while currentRoll is STARE and the target passes Utils.isValidTarget, and starts only when
 * m_20145_ is false. Each tick the corvus paths toward the target unless the target both faces it
 * and can see it; when watched, it freezes and sets pleaseStopMoving. Changes from unwatched to
 * watched are counted. Once the count passes a random limit, the corvus may call disappear or
 * switch to CHASE or FLEE through pickRoll. Stopping clears the counter, pleaseStopMoving and the
 * spotted flag.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.Utils;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class CorvusStareGoal extends Goal {

    private final CorvusEntity corvus;
    /**
     * Holds whether the previous tick found the target not looking, so a look counts once per
     * change rather than on every watched tick.
     */
    private boolean wasNotLookingPreviously;
    private int lookedAtCount;
    private final int lookedAtMax;

    public CorvusStareGoal(CorvusEntity corvus) {
        this.corvus = corvus;
        // Drawn once per corvus at construction, so the limit stays the same across restarts of
        // the goal while lookedAtCount resets.
        this.lookedAtMax = corvus.m_217043_().m_216332_(4, 13);
    }

    @Override
    public boolean m_8036_() {
        if (corvus.m_20145_())
            return false;
        if (!Utils.isValidTarget(corvus.m_5448_()))
            return false;
        return corvus.currentRoll == Roll.STARE;
    }

    @Override
    public boolean m_8045_() {
        if (!Utils.isValidTarget(corvus.m_5448_()))
            return false;
        return corvus.currentRoll == Roll.STARE;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        this.lookedAtCount = 0;
        this.wasNotLookingPreviously = false;
        this.corvus.pleaseStopMoving = false;
        this.corvus.setSpotted(false);
    }

    @Override
    public void m_8037_() {
        LivingEntity target = corvus.m_5448_();
        if (target == null)
            corvus.disappear();
        else {
            boolean actuallyLooking = corvus.targetIsFacingMe && target.m_142582_(corvus);

            // Count each time the target turns to look at the corvus
            if (this.wasNotLookingPreviously && actuallyLooking)
                lookedAtCount++;
            if (lookedAtCount > this.lookedAtMax) {
                // Past the limit, every tick rolls. When unwatched, there is a 10% chance to
                // disappear; otherwise there is a 30% chance to pick CHASE or FLEE. While watched,
                // only the 30% roll happens.
                if (!actuallyLooking && corvus.m_217043_().m_188500_() < 0.1)
                    corvus.disappear();
                else if (corvus.m_217043_().m_188500_() < 0.3)
                    this.corvus.pickRoll(List.of(Roll.CHASE, Roll.FLEE));
            }
            // Approach only while unobserved, freeze when watched
            if (!actuallyLooking) {
                this.corvus.pleaseStopMoving = false;
                this.corvus.m_21573_().m_5624_(target, 1.0);
            } else {
                this.corvus.pleaseStopMoving = true;
                this.corvus.m_21573_().m_26573_();
                this.corvus.m_20256_(Vec3.f_82478_);
            }
            this.corvus.m_21563_().m_148051_(target);
            // Stored for the next tick's change detection.
            this.wasNotLookingPreviously = !actuallyLooking;
        }
    }
}
