package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (no sound or repair ingredient). */
public interface ArmorMaterial {
    /** getDurabilityForType */
    int m_266425_(ArmorItem.Type type);

    /** getDefenseForType */
    int m_7366_(ArmorItem.Type type);

    /** getEnchantmentValue */
    int m_6646_();

    /** getName */
    String m_6082_();

    /** getToughness */
    float m_6651_();

    /** getKnockbackResistance */
    float m_6649_();
}
