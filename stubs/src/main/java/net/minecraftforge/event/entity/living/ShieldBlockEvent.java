package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Forge 47: fired when a shield blocks an attack; cancel -> not blocked. */
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private float dmgBlocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.source = source;
        this.dmgBlocked = blocked;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public float getBlockedDamage() {
        return dmgBlocked;
    }

    public boolean shieldTakesDamage() {
        return shieldTakesDamage;
    }

    public void setShieldTakesDamage(boolean shieldTakesDamage) {
        this.shieldTakesDamage = shieldTakesDamage;
    }
}
