package net.minecraft.world.entity.monster;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (marker of hostile mobs). */
public interface Enemy {
}
