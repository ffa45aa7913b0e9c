package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND;
}
