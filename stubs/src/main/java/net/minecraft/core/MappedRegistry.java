/*
 * Keeps each registered holder in two maps: one by location in insertion order and one by value
 * identity. Iteration follows the order in which keys were first registered.
 */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a registry kept in maps. Plain: {@code register(key, value)}
 * and {@code bindTags(tags)} fill it (see CONTRACT.md, internal members).
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds (or replaces) a value under a key (plain name). */
    public Holder.Reference<T> register(ResourceKey<T> entry, T value) {
        // A repeated key replaces the old entry here, whereas Minecraft's registry rejects a
        // duplicate key with an exception.
        Holder.Reference<T> old = byLocation.get(entry.m_135782_());
        if (old != null && old.m_203633_()) byValue.remove(old.m_203334_());
        Holder.Reference<T> holder = new Holder.Reference<>(entry, value);
        byLocation.put(entry.m_135782_(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Gives each holder the tags that list it (plain name). */
    public void bindTags(Map<TagKey<T>, ? extends Set<ResourceLocation>> tags) {
        for (Holder.Reference<T> holder : byLocation.values()) {
            List<TagKey<T>> of = new ArrayList<>();
            tags.forEach((tag, members) -> {
                if (members.contains(holder.m_205785_().m_135782_())) of.add(tag);
            });
            holder.bindTags(of);
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entry) {
        return Optional.ofNullable(byLocation.get(entry.m_135782_()));
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byValue.keySet().size());
        for (Holder.Reference<T> holder : byLocation.values()) values.add(holder.m_203334_());
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
