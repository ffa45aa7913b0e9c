package net.minecraft.core;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A point in space (Vec3). */
public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
