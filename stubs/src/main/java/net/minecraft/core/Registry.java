package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1 (SRG names): a registry of values by key, with their holders and tags. */
public interface Registry<T> extends Iterable<T> {
    /** key */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey(value) */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** getResourceKey(value) */
    Optional<ResourceKey<T>> m_7854_(T value);

    /** get(key) */
    @Nullable
    T m_6246_(@Nullable ResourceKey<T> key);

    /** get(location) */
    @Nullable
    T m_7745_(@Nullable ResourceLocation location);

    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** getHolderOrThrow(key) */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    /** keySet */
    Set<ResourceLocation> m_6566_();

    /** containsKey(location) */
    boolean m_7804_(ResourceLocation location);

    /** getTagOrEmpty */
    Iterable<Holder<T>> m_206058_(TagKey<T> tag);
}
