package net.minecraft.sounds;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT;
}
