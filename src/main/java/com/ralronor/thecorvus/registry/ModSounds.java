/*
 * Registers each mod sound as thecorvus:<name> on a deferred register and, in the same step,
 * records its length in ticks so that duration can answer for any SoundEvent later. The helper id
 * builds the location and stores the length, and register wraps that location in a SoundEvent
 * supplier. DISTANT_CALL calls id directly to build a fixed-range event instead. Because the sound
 * fields run these helpers while the class initializes, the order of the static fields matters.
 */
package com.ralronor.thecorvus.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every sound of the mod. A registry path is the lower-case field name, which is the name
 * CorvusAudioRoles, VoiceLimiter, CorvusVoiceInstance and PersonalHorror test.
 */
public final class ModSounds {
    /**
     * SOUNDS and DURATIONS must stay above every sound field. Static fields initialize top to
     * bottom, and each sound field calls register or id, which would otherwise find them still
     * null and fail class loading.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thecorvus");
    /** Length of each sound in ticks, read by duration. */
    private static final Map<ResourceLocation, Integer> DURATIONS = new HashMap<>();

    /**
     * Lengths are in ticks at 20 a second, so alert's 40 is two seconds.
     */
    public static final RegistryObject<SoundEvent> ALERT = register("alert", 40);
    public static final RegistryObject<SoundEvent> AMBIENCE = register("ambience", 100);
    public static final RegistryObject<SoundEvent> BITE_A = register("bite_a", 10);
    public static final RegistryObject<SoundEvent> BITE_B = register("bite_b", 10);
    public static final RegistryObject<SoundEvent> BODY_LAND = register("body_land", 10);
    public static final RegistryObject<SoundEvent> BODY_TEAR = register("body_tear", 20);
    public static final RegistryObject<SoundEvent> BONE_CRACK = register("bone_crack", 10);
    public static final RegistryObject<SoundEvent> CAVE_CALL = register("cave_call", 60);
    public static final RegistryObject<SoundEvent> CEILING_LURE = register("ceiling_lure", 60);
    public static final RegistryObject<SoundEvent> CHASE_A = register("chase_a", 60);
    public static final RegistryObject<SoundEvent> DEATH = register("death", 60);
    public static final RegistryObject<SoundEvent> DEVOUR_SWALLOW = register("devour_swallow", 20);
    /** Heard 150-200 blocks away, so its range is fixed instead of growing with volume. */
    public static final RegistryObject<SoundEvent> DISTANT_CALL = SOUNDS.register("distant_call",
            () -> SoundEvent.m_262856_(id("distant_call", 80), 200F));
    public static final RegistryObject<SoundEvent> FLEE = register("flee", 40);
    public static final RegistryObject<SoundEvent> HEAD_IMPACT = register("head_impact", 10);
    public static final RegistryObject<SoundEvent> HISS = register("hiss", 30);
    public static final RegistryObject<SoundEvent> HURT_1 = register("hurt_1", 20);
    public static final RegistryObject<SoundEvent> HURT_2 = register("hurt_2", 20);
    public static final RegistryObject<SoundEvent> HURT_3 = register("hurt_3", 20);
    public static final RegistryObject<SoundEvent> HURT_4 = register("hurt_4", 20);
    public static final RegistryObject<SoundEvent> IDLE_BREATH = register("idle_breath", 40);
    public static final RegistryObject<SoundEvent> IDLE_EXHALE = register("idle_exhale", 40);
    public static final RegistryObject<SoundEvent> KNOCK_DOOR_A = register("knock_door_a", 20);
    public static final RegistryObject<SoundEvent> KNOCK_DOOR_C = register("knock_door_c", 20);
    public static final RegistryObject<SoundEvent> KNOCK_GLASS_TAP = register("knock_glass_tap", 20);
    public static final RegistryObject<SoundEvent> ROAR = register("roar", 60);
    public static final RegistryObject<SoundEvent> SCRATCH = register("scratch", 20);
    public static final RegistryObject<SoundEvent> SEARCH_CALL = register("search_call", 60);
    public static final RegistryObject<SoundEvent> SPAWN = register("spawn", 100);
    /**
     * The footsteps are the shortest entries, at 5 ticks, a quarter of a second.
     */
    public static final RegistryObject<SoundEvent> STEP_1 = register("step_1", 5);
    public static final RegistryObject<SoundEvent> STEP_2 = register("step_2", 5);
    public static final RegistryObject<SoundEvent> STEP_3 = register("step_3", 5);
    public static final RegistryObject<SoundEvent> STEP_4 = register("step_4", 5);
    public static final RegistryObject<SoundEvent> VICTORY_ROAR = register("victory_roar", 60);
    /** Background noises sent by TheCorvus's noise timer. */
    public static final RegistryObject<SoundEvent> CAVE_1 = register("cave_1", 100);
    public static final RegistryObject<SoundEvent> CAVE_2 = register("cave_2", 100);
    public static final RegistryObject<SoundEvent> CAVE_3 = register("cave_3", 100);
    /**
     * The last of the four background noises; TheCorvus picks each of them with equal chance.
     */
    public static final RegistryObject<SoundEvent> DISTANT_SCREAM = register("distant_scream", 80);

    private ModSounds() {
    }

    /**
     * Runs during static initialization, once per name; a repeated name would overwrite the
     * earlier length.
     */
    private static ResourceLocation id(String name, int ticks) {
        ResourceLocation location = new ResourceLocation("thecorvus", name);
        DURATIONS.put(location, ticks);
        return location;
    }

    /**
     * The location is made and its length recorded now, but the SoundEvent itself is created only
     * when the register's supplier runs during registration.
     */
    private static RegistryObject<SoundEvent> register(String name, int ticks) {
        ResourceLocation location = id(name, ticks);
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(location));
    }

    /** The sound's length in ticks; 20 for a sound that is not the mod's. */
    public static int duration(SoundEvent sound) {
        // Looks up by the event's id, the ResourceLocation stored by id, so equal ids match even
        // for distinct SoundEvent objects. For example, HISS gives 30, and a vanilla sound gets
        // the default of 20, one second.
        return DURATIONS.getOrDefault(sound.m_11660_(), 20);
    }
}
