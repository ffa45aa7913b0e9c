package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Forge 47: fired in LivingEntity.knockback; strength and ratios may change; cancel -> no knockback. */
public class LivingKnockBackEvent extends LivingEvent {
    protected float strength;
    protected double ratioX;
    protected double ratioZ;

    public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() {
        return strength;
    }

    public double getRatioX() {
        return ratioX;
    }

    public double getRatioZ() {
        return ratioZ;
    }
}
