package net.minecraftforge.eventbus.api;

/** Stand-in for Forge 47: plain, only what thecorvus calls. */
public enum EventPriority {
    HIGH, NORMAL, LOWEST;
}
