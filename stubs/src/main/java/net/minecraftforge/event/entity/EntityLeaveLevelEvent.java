package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Forge 47: fired when an entity is removed from a level (not cancelable). */
public class EntityLeaveLevelEvent extends EntityEvent {
    public EntityLeaveLevelEvent(Entity entity, Level level) {
        super(entity);
    }
}
