package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The sound file a sound instance plays; no audio is loaded. */
public class Sound {
    private final ResourceLocation location;
    private final int attenuationDistance;

    public Sound(ResourceLocation location, int attenuationDistance) {
        this.location = location;
        this.attenuationDistance = attenuationDistance;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public int getAttenuationDistance() {
        return attenuationDistance;
    }

    @Override
    public String toString() {
        return "Sound[" + location + "]";
    }
}
