/*
 * Fixes the registry key to biomes and passes everything else on.
 */
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's constructor: biome tags, under tags/worldgen/biome. */
public abstract class BiomeTagsProvider extends TagsProvider<Biome> {
    public BiomeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> provider, String modId, ExistingFileHelper existingFileHelper) {
        super(output, Registries.f_256952_, provider, modId, existingFileHelper);
    }
}
