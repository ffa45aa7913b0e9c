package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. One behaviour a GoalSelector runs. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** isInterruptable */
    public boolean m_6767_() {
        return true;
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick */
    public boolean m_183429_() {
        return false;
    }

    /** tick */
    public void m_8037_() {
    }

    /** setFlags */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** getFlags */
    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    /** adjustedTickDelay: full delay for goals ticked every tick, halved otherwise */
    protected int m_183277_(int ticks) {
        return m_183429_() ? ticks : m_186073_(ticks);
    }

    /** reducedTickDelay: ticks / 2 rounded up, since goals normally tick every other tick */
    protected static int m_186073_(int ticks) {
        return -Math.floorDiv(-ticks, 2);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
