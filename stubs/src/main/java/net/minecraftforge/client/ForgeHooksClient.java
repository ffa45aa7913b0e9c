package net.minecraftforge.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Forge 47: the client hooks the mod calls. */
public class ForgeHooksClient {
    /**
     * The armor texture to use: the item's own (Forge's IForgeItem.getArmorTexture, which no stand-in item
     * overrides, so none) or the default.
     */
    public static String getArmorTexture(Entity entity, ItemStack armor, String _default, EquipmentSlot slot, String type) {
        return _default;
    }
}
