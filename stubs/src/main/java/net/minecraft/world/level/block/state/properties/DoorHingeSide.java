package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft 1.20.1 (SRG names): the side a door hangs on. */
public enum DoorHingeSide {
    LEFT, RIGHT;
}
