package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Stand-in for Forge 47: the game registries the mod registers into. They hold what the mods (and ForgeMod)
 * register, not vanilla's content; the mods' DeferredRegisters fill them when the loader fires RegisterEvent.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Keys.ITEMS);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(Keys.PARTICLE_TYPES);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(Keys.ATTRIBUTES);

    public static final class Keys {
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = Registries.f_256840_;
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = Registries.f_256939_;
        public static final ResourceKey<Registry<Item>> ITEMS = Registries.f_256913_;
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = Registries.f_256890_;
        public static final ResourceKey<Registry<Attribute>> ATTRIBUTES = Registries.f_256728_;
    }

    /** Every registry, in the order the loader fires RegisterEvent (not a Forge member). */
    public static List<IForgeRegistry<?>> all() {
        return List.of(SOUND_EVENTS, ATTRIBUTES, ENTITY_TYPES, ITEMS, PARTICLE_TYPES);
    }
}
