package net.minecraft.network.protocol;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface Packet<T> {
}
