package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge 47: the client's connection events. Forge passes the game mode, player and connection; the
 * stand-in has no connection, so these events carry nothing (plain constructors).
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** Fired when the client player logs out (the launcher fires it when the client leaves the world). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }

    /** Fired when the client player has logged in. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {
        }
    }
}
