package net.minecraft.world.level.biome;

/** Stand-in for Minecraft 1.20.1 (SRG names): a biome. Plain: only its base temperature; its tags live on its holder. */
public final class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    /** getBaseTemperature */
    public float m_47554_() {
        return temperature;
    }
}
