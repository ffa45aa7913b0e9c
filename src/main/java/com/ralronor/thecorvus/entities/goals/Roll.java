package com.ralronor.thecorvus.entities.goals;

/** What the Corvus is set on doing; the goals run only under their own roll. */
public enum Roll {
    STROLL, CHASE, STARE, FLEE;

    /** The roll at that ordinal; reRoll draws 0 to 2, so FLEE is only ever picked by name. */
    public static Roll fromValue(int value) {
        return values()[value];
    }
}
