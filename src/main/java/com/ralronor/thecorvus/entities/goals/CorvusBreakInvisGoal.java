/*
 * A Goal for the corvus whose m_8036_ holds while corvus.m_20145_() is true and targetIsFacingMe
 * is false; starting it calls m_6842_(false) once on the corvus.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;

import net.minecraft.world.entity.ai.goal.Goal;

public class CorvusBreakInvisGoal extends Goal {

    private final CorvusEntity corvus;

    public CorvusBreakInvisGoal(CorvusEntity corvus) {
        this.corvus = corvus;
    }

    @Override
    public boolean m_8036_() {
        return corvus.m_20145_() && !corvus.targetIsFacingMe;
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        corvus.m_6842_(false);
    }
}
