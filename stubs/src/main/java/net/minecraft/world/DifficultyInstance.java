package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1 (SRG names): the local difficulty at a place. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
    }
}
