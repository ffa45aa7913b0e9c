package net.minecraft.world.damagesource;

/** Stand-in for Minecraft 1.20.1 (SRG names): how a damage type's death message is built. */
public enum DeathMessageType {
    DEFAULT("default"),
    FALL_VARIANTS("fall_variants"),
    INTENTIONAL_GAME_DESIGN("intentional_game_design");

    private final String id;

    DeathMessageType(String id) {
        this.id = id;
    }

    /** Plain: by serialized name. */
    public static DeathMessageType byName(String id) {
        for (DeathMessageType type : values()) if (type.id.equals(id)) return type;
        throw new IllegalArgumentException("Unknown death message type " + id);
    }
}
