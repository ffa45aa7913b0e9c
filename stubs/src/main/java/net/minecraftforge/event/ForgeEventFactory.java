package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Stand-in for Forge 47: the event hooks the mod calls (no mod subscribes to their events: the vanilla answer). */
public class ForgeEventFactory {
    /** Whether the entity may change blocks: the level's mobGriefing game rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        return level.m_46469_().m_46207_(GameRules.f_46132_);
    }
}
