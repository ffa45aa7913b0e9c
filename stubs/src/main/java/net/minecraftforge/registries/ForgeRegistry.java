/*
 * Keeps entries by id and by value identity and reports each registration as a host effect; unlike
 * Forge's registry, it assigns no numeric ids and has no lock or freeze.
 */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Forge 47: the plain registry behind IForgeRegistry. Entries are kept in insertion order by id; each
 * registration is reported as a "register" host effect.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.name = key.m_135782_();
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (key == null || value == null) throw new NullPointerException("Registry " + name + ": null key or value");
        if (byId.containsKey(key)) throw new IllegalStateException("Registry " + name + ": duplicate id " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Registry " + name + ": value registered twice: " + key);
        byId.put(key, value);
        byValue.put(value, key);
        HostEffects.report("register", name + " " + key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byId.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableList(new java.util.ArrayList<>(byId.values()));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
