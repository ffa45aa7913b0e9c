/*
 * Declares the mod's six entity types on a deferred register that TheCorvus attaches to the mod
 * bus. Each type is built only when the registry event runs, from its constructor reference, its
 * category, its box width and height in blocks, and its id. The Corvus is a MONSTER; the other
 * five are MISC.
 */
package com.ralronor.thecorvus.registry;

import com.ralronor.thecorvus.entities.BedWatcherEntity;
import com.ralronor.thecorvus.entities.BloodDropEntity;
import com.ralronor.thecorvus.entities.BloodStreamEntity;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.SkullShardEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntityTypes {
    /**
     * Entries exist only once this register is attached to the mod bus, and calling get() on one
     * of these RegistryObjects before registration fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thecorvus");

    /** The full standing box; CorvusEntity shrinks it while crouching, peeking or dead. */
    public static final RegistryObject<EntityType<CorvusEntity>> corvus = ENTITY_TYPES.register("corvus",
            () -> EntityType.Builder.<CorvusEntity>m_20704_(CorvusEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 4.7F).m_20712_("corvus"));
    /**
     * Blood drops and blood streams share a small box 0.1 blocks wide and 0.1 high.
     */
    public static final RegistryObject<EntityType<BloodDropEntity>> BLOOD_DROP = ENTITY_TYPES.register("blood_drop",
            () -> EntityType.Builder.<BloodDropEntity>m_20704_(BloodDropEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20712_("blood_drop"));
    public static final RegistryObject<EntityType<BloodStreamEntity>> BLOOD_STREAM = ENTITY_TYPES.register("blood_stream",
            () -> EntityType.Builder.<BloodStreamEntity>m_20704_(BloodStreamEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20712_("blood_stream"));
    /**
     * Fragments get a flat box, 0.6 wide and 0.4 high.
     */
    public static final RegistryObject<EntityType<BodyFragmentEntity>> BODY_FRAGMENT = ENTITY_TYPES.register("body_fragment",
            () -> EntityType.Builder.<BodyFragmentEntity>m_20704_(BodyFragmentEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.4F).m_20712_("body_fragment"));
    /**
     * Skull shards use a box 0.15 blocks wide and 0.15 high.
     */
    public static final RegistryObject<EntityType<SkullShardEntity>> SKULL_SHARD = ENTITY_TYPES.register("skull_shard",
            () -> EntityType.Builder.<SkullShardEntity>m_20704_(SkullShardEntity::new, MobCategory.MISC)
                    .m_20699_(0.15F, 0.15F).m_20712_("skull_shard"));
    /** 1.24 wide and 1.7 high: the space CorvusBedEvents checks beside the bed. */
    public static final RegistryObject<EntityType<BedWatcherEntity>> BED_WATCHER = ENTITY_TYPES.register("bed_watcher",
            () -> EntityType.Builder.<BedWatcherEntity>m_20704_(BedWatcherEntity::new, MobCategory.MISC)
                    .m_20699_(1.24F, 1.7F).m_20712_("bed_watcher"));

    private ModEntityTypes() {
    }
}
