/*
 * Armor item: durability defaults from material and type, and the type picks its equipment slot.
 */
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class ArmorItem extends Item {
    protected final ArmorItem.Type type;
    protected final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    /** getMaterial */
    public ArmorMaterial m_40401_() {
        return material;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        /** getSlot */
        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
