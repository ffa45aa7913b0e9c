package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A sound id with its hearing range. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
    }

    /** createVariableRangeEvent(location): range 16, or 16 x volume above volume 1. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    /** createFixedRangeEvent(location, range). */
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    /** getLocation(). */
    public ResourceLocation m_11660_() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
