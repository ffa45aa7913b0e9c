package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** getSound */
    Sound m_5891_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** isRelative */
    boolean m_7796_();

    /** getDelay */
    int m_7766_();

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

    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    enum Attenuation { NONE, LINEAR }
}
