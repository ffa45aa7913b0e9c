package net.minecraft.core;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Lookup of registered holders (data generation); nothing is looked up in the stand-in. */
public interface HolderLookup<T> {
    /** Stand-in for Minecraft 1.20.1: the registries visible to data generation. */
    interface Provider {
    }
}
