package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): what a family of doors shares: whether a hand opens it and its
 * door sounds.
 */
public record BlockSetType(String name, boolean canOpenByHand, SoundEvent doorClose, SoundEvent doorOpen) {
    public static final BlockSetType IRON = new BlockSetType("iron", false,
            SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.iron_door.close")),
            SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.iron_door.open")));
}
