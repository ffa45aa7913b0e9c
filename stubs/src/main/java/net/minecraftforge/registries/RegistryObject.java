package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge 47: a registry entry by id, filled when its registry fires RegisterEvent. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;
    private T value;

    RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    /** A reference to the entry of that id in the registry, present once it is registered. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        RegistryObject<U> ret = new RegistryObject<>(name, registry);
        ret.updateReference();
        return ret;
    }

    @Override
    public T get() {
        if (value == null) updateReference();
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    /** Looks the id up in the registry again (Forge's updateReference). */
    @SuppressWarnings("unchecked")
    void updateReference() {
        value = (T) registry.getValue(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> other && other.name.equals(name) && other.registry == registry;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
