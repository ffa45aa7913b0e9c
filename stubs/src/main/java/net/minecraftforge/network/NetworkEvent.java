package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge 47: holds the Context given to message handlers. */
public class NetworkEvent extends Event {
    /** Where a message arrived: its direction, its sender (server side) and the receiving side's main thread. */
    public static class Context {
        private final NetworkDirection direction;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public void setPacketHandled(boolean packetHandled) {
        }

        /** Runs the work on the receiving side's main thread (see NetworkRegistry for the client queue). */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            if (direction.getReceptionSide().isClient()) return NetworkRegistry.enqueueClientWork(runnable);
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
