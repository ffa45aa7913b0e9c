package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A mob that walks by paths. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
