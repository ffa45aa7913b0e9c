package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft 1.20.1 (SRG names): upper or lower half of a two-block-tall block. */
public enum DoubleBlockHalf {
    UPPER, LOWER;
}
