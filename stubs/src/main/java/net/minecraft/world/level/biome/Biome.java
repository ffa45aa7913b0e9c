package net.minecraft.world.level.biome;

/** Stand-in for Minecraft 1.20.1 (SRG names): a biome. Plain: only its base temperature; its tags live on its holder. */
public final class Biome {
    public Biome(float temperature) {
    }
}
