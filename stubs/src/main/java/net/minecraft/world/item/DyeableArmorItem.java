package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, armor that can be dyed (leather). */
public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    public DyeableArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
