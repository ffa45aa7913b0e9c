/*
 * Declares the server options as ForgeConfigSpec values on one shared builder and builds them into
 * SPEC, which TheCorvus registers as a SERVER config; other code reads each value with get(). The
 * options cover where and how often natural spawns and background noises happen, limits on spawn
 * spots, bed watchers, and the Corvus's combat and movement settings. Two helpers test a dimension
 * id against the list and a Corvus's current biome against the surface biome tag.
 */
package com.ralronor.thecorvus.config;

import com.ralronor.thecorvus.datagen.ModBiomeTagsProvider;
import com.ralronor.thecorvus.entities.CorvusEntity;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-side options, built once at class load into SPEC. Times are in ticks.
 */
public class ServerConfig {
    /**
     * Each define call adds an entry to this shared builder in field order, which is also the
     * order in the config file.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * The validator accepts only string entries. Ids are compared exactly, so the nether gets
     * timers only if it is listed in full as minecraft:the_nether.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS = BUILDER
            .comment("Dimensions the Corvus spawns and makes noises in.")
            .defineList("dimensions", List.of("minecraft:overworld"), entry -> entry instanceof String);

    public static final ForgeConfigSpec.IntValue MAXIMUM_AMOUNT = BUILDER
            .comment("Most Corvus alive at once in a dimension.")
            .defineInRange("maximum_amount", 2, 0, 64);

    public static final ForgeConfigSpec.IntValue NEARBY_AMOUNT = BUILDER
            .comment("Most Corvus alive at once near the target player.")
            .defineInRange("nearby_amount", 1, 0, 64);

    /**
     * With the defaults, a natural spawn lands 24 to 48 blocks from the player.
     */
    public static final ForgeConfigSpec.IntValue SPAWN_DISTANCE_MIN = BUILDER
            .comment("Nearest distance from the player, in blocks, of a natural spawn.")
            .defineInRange("spawn_distance_min", 24, 0, 128);

    public static final ForgeConfigSpec.IntValue SPAWN_DISTANCE_MAX = BUILDER
            .comment("Farthest distance from the player, in blocks, of a natural spawn.")
            .defineInRange("spawn_distance_max", 48, 0, 128);

    /**
     * The range 0 to 15 is the game's light scale; the default 7 allows spots at sky light 7 or
     * darker.
     */
    public static final ForgeConfigSpec.IntValue SKY_LIGHT_LEVEL = BUILDER
            .comment("Highest sky light, after night darkening, at a spawn spot.")
            .defineInRange("sky_light_level", 7, 0, 15);

    public static final ForgeConfigSpec.IntValue BLOCK_LIGHT_LEVEL = BUILDER
            .comment("Highest block light at a surface spawn spot.")
            .defineInRange("block_light_level", 0, 0, 15);

    /**
     * The range -64 to 320 spans the default world height, so the default of 256 excludes only the
     * top of the world.
     */
    public static final ForgeConfigSpec.IntValue SPAWN_HEIGHT = BUILDER
            .comment("Highest Y of a spawn spot.")
            .defineInRange("spawn_height", 256, -64, 320);

    public static final ForgeConfigSpec.BooleanValue ALLOW_SURFACE_SPAWN = BUILDER
            .comment("Spawn on the surface too, in the biomes of the thecorvus:thecorvus_surface_biomes tag.")
            .define("allow_surface_spawn", true);

    public static final ForgeConfigSpec.BooleanValue CHECK_PATH_TO_SPAWN = BUILDER
            .comment("Spawn only where a path leads to the player.")
            .define("check_path_to_spawn", true);

    /**
     * At 20 ticks a second, the defaults of 12000 and 24000 mean a search every 10 to 20 minutes
     * per dimension. TheCorvus draws each wait between this pair and returns the min when the max
     * is below it.
     */
    public static final ForgeConfigSpec.IntValue CAN_SPAWN_MIN = BUILDER
            .comment("Shortest wait before the next natural spawn attempt in a dimension.")
            .defineInRange("can_spawn_min", 12000, 1, 1000000);

    public static final ForgeConfigSpec.IntValue CAN_SPAWN_MAX = BUILDER
            .comment("Longest wait before the next natural spawn attempt in a dimension.")
            .defineInRange("can_spawn_max", 24000, 1, 1000000);

    /**
     * The defaults of 6000 to 12000 give one background noise every 5 to 10 minutes.
     */
    public static final ForgeConfigSpec.IntValue RESET_NOISE_MIN = BUILDER
            .comment("Shortest wait before the next background noise in a dimension.")
            .defineInRange("reset_noise_min", 6000, 1, 1000000);

    public static final ForgeConfigSpec.IntValue RESET_NOISE_MAX = BUILDER
            .comment("Longest wait before the next background noise in a dimension.")
            .defineInRange("reset_noise_max", 12000, 1, 1000000);

    /**
     * The default of 600 ticks is 30 seconds.
     */
    public static final ForgeConfigSpec.IntValue TIME_UNTIL_LEAVE = BUILDER
            .comment("How long the Corvus holds a grudge against a player who hurt it.")
            .defineInRange("time_until_leave", 600, 0, 1000000);

    /**
     * A probability from 0 to 1; the default of 0.05 averages one watcher in twenty sleeps.
     */
    public static final ForgeConfigSpec.DoubleValue BED_WATCH_CHANCE = BUILDER
            .comment("Chance that a watcher rises beside a sleeping player's bed, once per sleep.")
            .defineInRange("bed_watch_chance", 0.05, 0.0, 1.0);

    /**
     * The default of 72000 ticks is one hour; the upper limit of 10000000 is ten times that of the
     * wait options above.
     */
    public static final ForgeConfigSpec.IntValue BED_WATCH_COOLDOWN = BUILDER
            .comment("Shortest time between two bed watchers for one player.")
            .defineInRange("bed_watch_cooldown", 72000, 0, 10000000);

    /**
     * These four attribute values are defined with only a range and no comment; the default of 200
     * health is ten times a player's 20.
     */
    public static final ForgeConfigSpec.DoubleValue MAX_HEALTH = BUILDER
            .defineInRange("max_health", 200.0, 1.0, 1024.0);

    public static final ForgeConfigSpec.DoubleValue ATTACK_DAMAGE = BUILDER
            .defineInRange("attack_damage", 6.0, 0.0, 2048.0);

    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED = BUILDER
            .defineInRange("attack_speed", 0.35, 0.0, 1024.0);

    public static final ForgeConfigSpec.DoubleValue MOVEMENT_SPEED = BUILDER
            .defineInRange("movement_speed", 0.30, 0.0, 1024.0);

    public static final ForgeConfigSpec.DoubleValue SPOTTING_RANGE = BUILDER
            .comment("How far away, in blocks, a player looking at the Corvus is noticed.")
            .defineInRange("spotting_range", 64.0, 0.0, 512.0);

    public static final ForgeConfigSpec.BooleanValue TARGET_INVISIBLE = BUILDER
            .define("target_invisible", false);

    public static final ForgeConfigSpec.BooleanValue ALLOW_RIDING = BUILDER
            .define("allow_riding", false);

    public static final ForgeConfigSpec.BooleanValue CAN_DISABLE_SHIELDS = BUILDER
            .define("can_disable_shields", true);

    public static final ForgeConfigSpec.BooleanValue CAN_BREAK_DOOR = BUILDER
            .comment("Break doors when the mobGriefing game rule allows it.")
            .define("can_break_door", true);

    public static final ForgeConfigSpec.BooleanValue CAN_CLIMB = BUILDER
            .define("can_climb", true);

    /**
     * Must stay the last field. Static fields initialize top to bottom, so an entry defined after
     * build() would not belong to SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /** Whether the dimension id, such as minecraft:overworld, is listed. */
    public static boolean isValidDimension(String id) {
        // An exact, case-sensitive match against the list as last loaded; an empty list stops
        // TheCorvus's spawns and noises in every dimension.
        return DIMENSIONS.get().contains(id);
    }

    /** Whether the mob stands in a biome of the surface biome tag. */
    public static boolean isInValidBiome(CorvusEntity mob) {
        // Looks up the biome at the mob's block position in its own level and tests it against the
        // tag key held by ModBiomeTagsProvider.
        return mob.m_9236_().m_204166_(mob.m_20183_()).m_203656_(ModBiomeTagsProvider.THECORVUS_SURFACE_BIOMES);
    }
}
