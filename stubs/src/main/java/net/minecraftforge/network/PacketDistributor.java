package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Stand-in for Forge 47: picks the receivers of a message. Targets resolve to players of the server; an entity is
 * tracked by the players of its level within {@link #TRACKING_RANGE} blocks horizontally (plain).
 */
public class PacketDistributor<T> {
    /** Horizontal distance within which a player tracks an entity (plain stand-in rule). */
    public static final double TRACKING_RANGE = 64.0D;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, s) -> () -> List.of(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>((d, s) -> List::of, NetworkDirection.PLAY_TO_SERVER);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((d, s) -> () -> playersIn(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((d, s) -> () -> near(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, s) -> PacketDistributor::allPlayers, NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, s) -> () -> tracking(s.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((d, s) -> () -> tracking(s.get(), true), NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor, NetworkDirection direction) {
        this.functor = functor;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(functor.apply(this, input), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(functor.apply(this, () -> null), direction);
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return List.of();
        List<ServerPlayer> out = new ArrayList<>();
        for (Object player : server.m_6846_().m_11314_()) {
            if (player instanceof ServerPlayer serverPlayer) out.add(serverPlayer);
        }
        return out;
    }

    private static List<ServerPlayer> playersIn(ResourceKey<Level> dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(dimension);
        return level == null ? List.of() : serverPlayers(level);
    }

    private static List<ServerPlayer> serverPlayers(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Object player : level.m_6907_()) {
            if (player instanceof ServerPlayer serverPlayer) out.add(serverPlayer);
        }
        return out;
    }

    private static List<ServerPlayer> near(TargetPoint point) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : playersIn(point.dim)) {
            if (player == point.excluded) continue;
            double dx = point.x - player.m_20185_();
            double dy = point.y - player.m_20186_();
            double dz = point.z - player.m_20189_();
            if (dx * dx + dy * dy + dz * dz < point.r2) out.add(player);
        }
        return out;
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer player : serverPlayers(level)) {
            if (player == entity) {
                if (self) out.add(player);
                continue;
            }
            double dx = player.m_20185_() - entity.m_20185_();
            double dz = player.m_20189_() - entity.m_20189_();
            if (dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) out.add(player);
        }
        if (self && entity instanceof ServerPlayer player && !out.contains(player)) out.add(player);
        return out;
    }

    /** A point in a dimension and the squared radius around it; one player may be left out. */
    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint point = new TargetPoint(x, y, z, r2, dim);
            return () -> point;
        }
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
