package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft 1.20.1 (SRG names): a level accessor on the server that knows its ServerLevel. */
public interface ServerLevelAccessor extends LevelAccessor {
}
