package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft 1.20.1 (SRG names): a registry of values by key, with their holders and tags. */
public interface Registry<T> extends Iterable<T> {
    /** key */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** getHolderOrThrow(key) */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }
}
