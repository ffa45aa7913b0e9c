package net.minecraft.core.particles;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A particle to spawn: its type and parameters. */
public interface ParticleOptions {
    /** getType(). */
    ParticleType<?> m_6012_();

    /** writeToString(): the type id and parameters. */
    String m_5942_();
}
