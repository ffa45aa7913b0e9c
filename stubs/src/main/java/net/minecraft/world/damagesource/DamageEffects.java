package net.minecraft.world.damagesource;

/** Stand-in for Minecraft 1.20.1 (SRG names): which hurt sound family a damage type uses. */
public enum DamageEffects {
    HURT("hurt"),
    THORNS("thorns"),
    DROWNING("drowning"),
    BURNING("burning"),
    POKING("poking"),
    FREEZING("freezing");

    private final String id;

    DamageEffects(String id) {
        this.id = id;
    }

    /** Plain: by serialized name. */
    public static DamageEffects byName(String id) {
        for (DamageEffects effects : values()) if (effects.id.equals(id)) return effects;
        throw new IllegalArgumentException("Unknown damage effects " + id);
    }
}
