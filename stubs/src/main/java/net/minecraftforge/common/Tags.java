package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Stand-in for Forge 47: Forge's common tags (forge namespace) that the mod names. */
public class Tags {
    public static class Biomes {
        public static final TagKey<Biome> IS_SPOOKY = tag("is_spooky");
        public static final TagKey<Biome> IS_CAVE = tag("is_cave");
        public static final TagKey<Biome> IS_UNDERGROUND = tag("is_underground");

        private static TagKey<Biome> tag(String name) {
            return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", name));
        }
    }
}
