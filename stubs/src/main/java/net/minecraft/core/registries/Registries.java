/*
 * Holds one registry key constant per registry the code uses, each created from its plain path
 * through the private create helper.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Registry keys. */
public final class Registries {
    /** BLOCK. */
    public static final ResourceKey<Registry<Block>> f_256747_ = create("block");
    /** ITEM. */
    public static final ResourceKey<Registry<Item>> f_256913_ = create("item");
    /** FLUID. */
    public static final ResourceKey<Registry<Fluid>> f_256808_ = create("fluid");
    /** ENTITY_TYPE. */
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = create("entity_type");
    /** SOUND_EVENT. */
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = create("sound_event");
    /** PARTICLE_TYPE. */
    public static final ResourceKey<Registry<ParticleType<?>>> f_256890_ = create("particle_type");
    /** ATTRIBUTE. */
    public static final ResourceKey<Registry<Attribute>> f_256728_ = create("attribute");
    /** BIOME. */
    public static final ResourceKey<Registry<Biome>> f_256952_ = create("worldgen/biome");
    /** DAMAGE_TYPE. */
    public static final ResourceKey<Registry<DamageType>> f_268580_ = create("damage_type");
    /** DIMENSION. */
    public static final ResourceKey<Registry<Level>> f_256858_ = create("dimension");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> create(String name) {
        return ResourceKey.m_135788_(new ResourceLocation(name));
    }
}
