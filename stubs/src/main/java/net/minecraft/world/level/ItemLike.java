package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus and the stand-in call. */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
