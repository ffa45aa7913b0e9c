package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** isLooping */
    boolean m_7775_();

    /** isRelative */
    boolean m_7796_();

    /** getVolume */
    float m_7769_();

    /** getPitch */
    float m_7783_();

    /** getX */
    double m_7772_();

    /** getY */
    double m_7780_();

    /** getZ */
    double m_7778_();

    /** getAttenuation */
    Attenuation m_7438_();

    /** canStartSilent */
    default boolean m_7767_() {
        return false;
    }

    /** canPlaySound */
    default boolean m_7784_() {
        return true;
    }

    enum Attenuation { NONE, LINEAR }
}
