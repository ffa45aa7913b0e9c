package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge 47: the running server (set by the host when it starts, cleared when it stops). */
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Plain setter for the host: the server now running, or null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
