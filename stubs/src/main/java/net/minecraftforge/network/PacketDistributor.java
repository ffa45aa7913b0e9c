package net.minecraftforge.network;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Forge 47: picks the receivers of a message. Targets resolve to players of the server.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, s) -> () -> List.of(s.get()), NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor, NetworkDirection direction) {
        this.functor = functor;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(functor.apply(this, input), direction);
    }

    /** The resolved receivers of a send and its direction. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        /** The players the message goes to (server-bound targets: none). */
        public List<ServerPlayer> players() {
            return players.get();
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
