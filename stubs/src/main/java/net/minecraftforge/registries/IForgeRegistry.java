package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge 47: a registry of values by ResourceLocation. */
public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);
}
