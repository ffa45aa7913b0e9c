/*
 * Creates a few vanilla items at class load and binds each to its minecraft id.
 */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, the vanilla items a world for thecorvus needs. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5.0F, new Item.Properties().m_41503_(250)));
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = register("iron_leggings",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));

    private static Item register(String name, Item item) {
        item.bindId(new ResourceLocation("minecraft", name));
        return item;
    }
}
