package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (colour kept in display.color). */
public interface DyeableLeatherItem {
    int DEFAULT_LEATHER_COLOR = 0xA06540;

    /** hasCustomColor */
    default boolean m_41113_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99);
    }

    /** getColor: the dyed colour, or the leather brown. */
    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : DEFAULT_LEATHER_COLOR;
    }

    /** setColor */
    default void m_41115_(ItemStack stack, int color) {
        stack.m_41698_("display").m_128405_("color", color);
    }
}
