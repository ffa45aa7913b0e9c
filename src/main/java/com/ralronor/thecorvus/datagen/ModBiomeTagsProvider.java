/*
 * Data-generation provider that defines the mod's own biome tag. When the base provider runs its
 * tag pass, it fills that tag from Forge's spooky biome tag.
 */
package com.ralronor.thecorvus.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModBiomeTagsProvider extends BiomeTagsProvider {
    /**
     * Key for a tag in the biome registry under the thecorvus namespace. Code that reads the
     * generated tag must use this same key.
     */
    public static TagKey<Biome> THECORVUS_SURFACE_BIOMES = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("thecorvus", "thecorvus_surface_biomes"));
    /**
     * Passes everything through to the base provider, which waits on the registry lookup future
     * before it builds tags.
     */
    public ModBiomeTagsProvider(PackOutput packOutput, CompletableFuture<HolderLookup.Provider> registries, String modId, @Nullable ExistingFileHelper existingFileHelper) {
        super(packOutput, registries, modId, existingFileHelper);
    }

    /**
     * The base provider calls this once the registry lookup is ready. The lookup argument is not
     * used here.
     */
    @Override
    protected void m_6577_(@NotNull HolderLookup.Provider provider) {
        // The only entry is Forge's IS_SPOOKY biome tag, optional; nothing else is added to
        // THECORVUS_SURFACE_BIOMES.
        this.m_206424_(THECORVUS_SURFACE_BIOMES).m_176839_(Tags.Biomes.IS_SPOOKY.f_203868_());
    }
}
