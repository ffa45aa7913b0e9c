package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
