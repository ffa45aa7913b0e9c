package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
@FunctionalInterface
public interface ResourceProvider {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);

    /** getResourceOrThrow */
    default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
