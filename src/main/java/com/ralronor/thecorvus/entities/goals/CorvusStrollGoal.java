/*
 * Restricts the library's water-avoiding random stroll so it starts or continues only while the
 * corvus's currentRoll is STROLL. The roll check runs first, so the parent checks are skipped
 * otherwise. The constructor takes a CorvusEntity, which keeps the cast of f_25725_ valid.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;

import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;

public class CorvusStrollGoal extends WaterAvoidingRandomStrollGoal {

    public CorvusStrollGoal(CorvusEntity mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    public boolean m_8036_() {
        return ((CorvusEntity) this.f_25725_).currentRoll == Roll.STROLL && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return ((CorvusEntity) this.f_25725_).currentRoll == Roll.STROLL && super.m_8045_();
    }
}
