package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (colour kept in display.color). */
public interface DyeableLeatherItem {
    int DEFAULT_LEATHER_COLOR = 0xA06540;

    /** getColor: the dyed colour, or the leather brown. */
    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : DEFAULT_LEATHER_COLOR;
    }
}
