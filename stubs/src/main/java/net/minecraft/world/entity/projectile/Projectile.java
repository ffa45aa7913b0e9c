package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (a shot entity with an owner). */
public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** getOwner: the shooter, or null when there is none or it is gone. */
    @Nullable
    public Entity m_19749_() {
        return owner == null || owner.m_213877_() ? null : owner;
    }
}
