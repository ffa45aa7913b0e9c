package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A value, with its registry key and tags when it has them. */
public interface Holder<T> {
    /** value(). */
    T m_203334_();

    /** isBound(). */
    boolean m_203633_();

    /** is(ResourceLocation). */
    boolean m_203373_(ResourceLocation location);

    /** is(ResourceKey). */
    boolean m_203565_(ResourceKey<T> key);

    /** is(Predicate of key). */
    boolean m_203425_(Predicate<ResourceKey<T>> predicate);

    /** is(TagKey). */
    boolean m_203656_(TagKey<T> tag);

    /** tags(). */
    Stream<TagKey<T>> m_203616_();

    /** unwrapKey(). */
    Optional<ResourceKey<T>> m_203543_();

    /** direct(value). */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    /** Stand-in for Minecraft 1.20.1: a holder of a bare value, no key, no tags. */
    record Direct<T>(T f_205722_) implements Holder<T> {
        @Override
        public T m_203334_() {
            return f_205722_;
        }

        @Override
        public boolean m_203633_() {
            return true;
        }

        @Override
        public boolean m_203373_(ResourceLocation location) {
            return false;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean m_203425_(Predicate<ResourceKey<T>> predicate) {
            return false;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return Stream.empty();
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Direct{" + f_205722_ + "}";
        }
    }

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

        /** Stand-in setter (plain name): binds the value. */
        public void bindValue(T value) {
            this.value = value;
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

        @Override
        public boolean m_203633_() {
            return value != null;
        }

        @Override
        public boolean m_203373_(ResourceLocation location) {
            return key.m_135782_().equals(location);
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }

        @Override
        public boolean m_203425_(Predicate<ResourceKey<T>> predicate) {
            return predicate.test(key);
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return tags.stream();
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
