package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

/** Stand-in for Forge 47: the loaded mods; get() is null until the loader has listed them. */
public class ModList {
    private static ModList INSTANCE;

    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = List.copyOf(mods);
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Set by the loader once it has found the mods. */
    public static ModList of(List<ModContainer> mods) {
        INSTANCE = new ModList(mods);
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if ("minecraft".equals(modId) || "forge".equals(modId)) return true;
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
