package net.minecraft.server.network;

/** Stand-in for Minecraft 1.20.1 (SRG names): a player's connection as the server sees it (no members are called). */
public interface ServerPlayerConnection {
}
