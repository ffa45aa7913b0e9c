package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A value, with its registry key and tags when it has them. */
public interface Holder<T> {
    /** value(). */
    T m_203334_();

    /** is(ResourceKey). */
    boolean m_203565_(ResourceKey<T> key);

    /** is(TagKey). */
    boolean m_203656_(TagKey<T> tag);

    /** unwrapKey(). */
    Optional<ResourceKey<T>> m_203543_();

    /** Stand-in for Minecraft 1.20.1: a registered value with its key and the tags bound to it. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags;

        public Reference(ResourceKey<T> key, T value) {
            this(key, value, Set.of());
        }

        public Reference(ResourceKey<T> key, T value, Collection<TagKey<T>> tags) {
            this.key = key;
            this.value = value;
            this.tags = Set.copyOf(tags);
        }

        /** key(). */
        public ResourceKey<T> m_205785_() {
            return key;
        }

        /** Stand-in setter (plain name): replaces the tag set. */
        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        public boolean m_203633_() {
            return value != null;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
