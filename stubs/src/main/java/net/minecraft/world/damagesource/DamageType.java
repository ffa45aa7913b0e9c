package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

/** Stand-in for Minecraft 1.20.1 (SRG names): a damage type as the DAMAGE_TYPE registry holds it. */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects,
                         DeathMessageType deathMessageType) {
    public DamageType(String msgId, DamageScaling scaling, float exhaustion) {
        this(msgId, scaling, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT);
    }

    public DamageType(String msgId, float exhaustion, DamageEffects effects) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, effects, DeathMessageType.DEFAULT);
    }

    public DamageType(String msgId, float exhaustion) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT);
    }

    /**
     * Plain: reads a data pack file {@code data/<ns>/damage_type/<path>.json}: message_id, scaling and exhaustion
     * are required, effects and death_message_type optional, as the game's codec.
     */
    public static DamageType fromJson(JsonObject json) {
        String msgId = json.get("message_id").getAsString();
        DamageScaling scaling = DamageScaling.byName(json.get("scaling").getAsString());
        float exhaustion = json.get("exhaustion").getAsFloat();
        DamageEffects effects = json.has("effects") ? DamageEffects.byName(json.get("effects").getAsString()) : DamageEffects.HURT;
        DeathMessageType death = json.has("death_message_type")
                ? DeathMessageType.byName(json.get("death_message_type").getAsString()) : DeathMessageType.DEFAULT;
        return new DamageType(msgId, scaling, exhaustion, effects, death);
    }
}
