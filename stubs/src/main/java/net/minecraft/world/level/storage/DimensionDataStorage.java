package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the saved data of a level, by name. Plain: kept in memory;
 * {@code m_78151_} save writes the dirty ones to in-memory tags, which a later load reads back.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** computeIfAbsent(load, factory, name) */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        T created = factory.get();
        m_164855_(name, created);
        return created;
    }

    /** get(load, name): the cached data, or the saved tag loaded, or null */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = load.apply(saved.get(name).m_6426_());
            cache.put(name, data);
        }
        return (T) data;
    }

    /** set */
    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** save: writes every dirty data to its tag and clears its dirty flag */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                saved.put(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
    }
}
