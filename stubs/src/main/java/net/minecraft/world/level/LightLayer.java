package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public enum LightLayer {
    SKY, BLOCK;
}
