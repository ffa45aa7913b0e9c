package net.minecraft.world.entity;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public enum MobCategory {
    MONSTER,
    MISC;
}
