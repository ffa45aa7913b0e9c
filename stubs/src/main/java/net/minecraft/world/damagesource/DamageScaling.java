package net.minecraft.world.damagesource;

/** Stand-in for Minecraft 1.20.1 (SRG names): when a damage type's amount scales with difficulty. */
public enum DamageScaling {
    NEVER("never"),
    WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"),
    ALWAYS("always");

    private final String id;

    DamageScaling(String id) {
        this.id = id;
    }

    /** Plain: by serialized name. */
    public static DamageScaling byName(String id) {
        for (DamageScaling scaling : values()) if (scaling.id.equals(id)) return scaling;
        throw new IllegalArgumentException("Unknown damage scaling " + id);
    }
}
