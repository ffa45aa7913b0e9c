/*
 * Ticks goals without profiling: the game's constructor takes a profiler supplier, and its
 * removeGoal, removeAllGoals and getRunningGoals methods have no counterpart here.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Runs goals by priority and control flags. */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean m_8036_() {
            return false;
        }
    });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.m_7684_()) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
        for (Goal.Flag flag : goal.m_7684_()) {
            if (!locked.getOrDefault(flag, NO_GOAL).m_26002_(goal)) {
                return false;
            }
        }
        return true;
    }

    /** tick: stop goals that can't continue, start usable goals whose flags are free or replaceable, tick the running */
    public void m_25373_() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.m_7620_() && (goalContainsAnyFlags(wrapped, disabledFlags) || !wrapped.m_8045_())) {
                wrapped.m_8041_();
            }
        }
        Iterator<Map.Entry<Goal.Flag, WrappedGoal>> locks = lockedFlags.entrySet().iterator();
        while (locks.hasNext()) {
            if (!locks.next().getValue().m_7620_()) {
                locks.remove();
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (!wrapped.m_7620_() && !goalContainsAnyFlags(wrapped, disabledFlags)
                    && goalCanBeReplacedForAllFlags(wrapped, lockedFlags) && wrapped.m_8036_()) {
                for (Goal.Flag flag : wrapped.m_7684_()) {
                    WrappedGoal previous = lockedFlags.getOrDefault(flag, NO_GOAL);
                    previous.m_8041_();
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.m_8056_();
            }
        }
        m_186081_(true);
    }

    /** tickRunningGoals: every running goal, or only those that need every tick */
    public void m_186081_(boolean tickAllRunning) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.m_7620_() && (tickAllRunning || wrapped.m_183429_())) {
                wrapped.m_8037_();
            }
        }
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** disableControlFlag */
    public void m_25355_(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    /** enableControlFlag */
    public void m_25374_(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    /** setControlFlag */
    public void m_25360_(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            m_25374_(flag);
        } else {
            m_25355_(flag);
        }
    }
}
