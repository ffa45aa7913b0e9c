package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class ArmorItem extends Item {
    protected final ArmorItem.Type type;
    protected final ArmorMaterial material;
    private final int defense;
    private final float toughness;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
    }

    /** getType */
    public ArmorItem.Type m_266204_() {
        return type;
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    /** getMaterial */
    public ArmorMaterial m_40401_() {
        return material;
    }

    /** getDefense */
    public int m_40404_() {
        return defense;
    }

    /** getToughness */
    public float m_40405_() {
        return toughness;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        /** getSlot */
        public EquipmentSlot m_266308_() {
            return slot;
        }

        /** getName */
        public String m_266355_() {
            return name;
        }
    }
}
