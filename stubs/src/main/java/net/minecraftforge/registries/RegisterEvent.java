package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import java.util.function.Supplier;

/** Stand-in for Forge 47: fired on each mod bus once per registry, in the loader's registry order. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) registry;
    }

    public ResourceLocation getRegistryName() {
        return registry.getRegistryName();
    }

    /** Registers one value into the given registry if it is this event's registry. */
    public <T> void register(IForgeRegistry<T> target, ResourceLocation name, Supplier<T> valueSupplier) {
        if (target == registry) target.register(name, valueSupplier.get());
    }
}
