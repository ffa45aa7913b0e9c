package net.minecraft.world.item;

import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's tool actions: plain, a shield that can block. */
public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }

    /** Forge: a shield performs the shield block action. */
    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        return toolAction == ToolActions.SHIELD_BLOCK;
    }
}
