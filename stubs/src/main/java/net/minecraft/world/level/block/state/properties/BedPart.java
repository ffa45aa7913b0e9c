package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft 1.20.1 (SRG names): head or foot of a bed. */
public enum BedPart {
    HEAD, FOOT;
}
