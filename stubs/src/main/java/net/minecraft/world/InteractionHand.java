package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}
