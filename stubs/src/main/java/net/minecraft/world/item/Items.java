package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, the vanilla items a world for thecorvus needs. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5.0F, new Item.Properties().m_41503_(250)));
    /** DIAMOND_SWORD */
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(6.0F, new Item.Properties().m_41503_(1561)));
    /** LEATHER_HELMET */
    public static final Item f_42407_ = register("leather_helmet",
            new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));
    /** LEATHER_CHESTPLATE */
    public static final Item f_42408_ = register("leather_chestplate",
            new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** LEATHER_LEGGINGS */
    public static final Item f_42462_ = register("leather_leggings",
            new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** LEATHER_BOOTS */
    public static final Item f_42463_ = register("leather_boots",
            new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = register("iron_chestplate",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = register("iron_leggings",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** IRON_BOOTS */
    public static final Item f_42471_ = register("iron_boots",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));

    private static Item register(String name, Item item) {
        item.bindId(new ResourceLocation("minecraft", name));
        return item;
    }
}
