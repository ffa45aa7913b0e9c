package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, a sword with its attack damage bonus (tiers folded in). */
public class SwordItem extends Item {
    private final float attackDamage;

    public SwordItem(float attackDamage, Item.Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    /** getDamage: the attack damage the sword adds. */
    public float m_43299_() {
        return attackDamage;
    }
}
