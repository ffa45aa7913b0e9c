/*
 * Only some of the game's biome keys are declared here, and under plain field names, whereas the
 * game's class declares every vanilla biome under SRG field names.
 */
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): keys of the vanilla biomes the stand-in world knows (plain field names). */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = create("plains");
    public static final ResourceKey<Biome> FOREST = create("forest");
    public static final ResourceKey<Biome> BIRCH_FOREST = create("birch_forest");
    public static final ResourceKey<Biome> DARK_FOREST = create("dark_forest");
    public static final ResourceKey<Biome> TAIGA = create("taiga");
    public static final ResourceKey<Biome> SWAMP = create("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = create("mangrove_swamp");
    public static final ResourceKey<Biome> DESERT = create("desert");
    public static final ResourceKey<Biome> SAVANNA = create("savanna");
    public static final ResourceKey<Biome> JUNGLE = create("jungle");
    public static final ResourceKey<Biome> SNOWY_PLAINS = create("snowy_plains");
    public static final ResourceKey<Biome> MEADOW = create("meadow");
    public static final ResourceKey<Biome> BEACH = create("beach");
    public static final ResourceKey<Biome> RIVER = create("river");
    public static final ResourceKey<Biome> OCEAN = create("ocean");
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = create("mushroom_fields");
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = create("dripstone_caves");
    public static final ResourceKey<Biome> LUSH_CAVES = create("lush_caves");
    public static final ResourceKey<Biome> DEEP_DARK = create("deep_dark");
    public static final ResourceKey<Biome> NETHER_WASTES = create("nether_wastes");
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = create("soul_sand_valley");
    public static final ResourceKey<Biome> CRIMSON_FOREST = create("crimson_forest");
    public static final ResourceKey<Biome> WARPED_FOREST = create("warped_forest");
    public static final ResourceKey<Biome> BASALT_DELTAS = create("basalt_deltas");
    public static final ResourceKey<Biome> THE_END = create("the_end");
    public static final ResourceKey<Biome> THE_VOID = create("the_void");

    private Biomes() {
    }

    private static ResourceKey<Biome> create(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
