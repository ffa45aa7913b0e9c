package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (no sound or repair ingredient). */
public interface ArmorMaterial {
    /** getDurabilityForType */
    int m_266425_(ArmorItem.Type type);

    /** getName */
    String m_6082_();
}
