package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, a sword with its attack damage bonus (tiers folded in). */
public class SwordItem extends Item {
    public SwordItem(float attackDamage, Item.Properties properties) {
        super(properties);
    }
}
