package net.minecraftforge.network;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Forge 47: creates the mods' channels. Messages are delivered in process (see SimpleChannel).
 * The host part (plain names): the in-process client may be tied to one player ({@link #setClientPlayer}), and
 * work that client-side handlers enqueue may wait for the client's tick ({@link #setClientWorkQueued},
 * {@link #runClientWork}); by default it runs at once.
 */
public class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();
    private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();
    private static volatile boolean clientWorkQueued;
    private static volatile UUID clientPlayer;
    private static volatile ServerPlayer clientServerPlayer;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own version " + version);
        }
        SimpleChannel channel = new SimpleChannel(name);
        if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalArgumentException("Network channel " + name + " already registered.");
        return channel;
    }

    /** The in-process client plays as this player: only messages to this player reach client handlers. Null: every player's. */
    public static void setClientPlayer(ServerPlayer player) {
        clientServerPlayer = player;
        clientPlayer = player == null ? null : player.m_20148_();
    }

    /** The server player of the in-process client, or null (it is the sender of messages sent to the server). */
    public static ServerPlayer getClientPlayer() {
        return clientServerPlayer;
    }

    /** Whether a message to the player is handled by the in-process client. */
    public static boolean reachesClient(ServerPlayer player) {
        UUID id = clientPlayer;
        return id == null || id.equals(player.m_20148_());
    }

    /** True: client-side enqueued work waits for runClientWork (the client's tick). False (default): it runs at once. */
    public static void setClientWorkQueued(boolean queued) {
        clientWorkQueued = queued;
        if (!queued) runClientWork();
    }

    /** Runs the client-side work enqueued so far, in order; returns how many ran. */
    public static int runClientWork() {
        int count = 0;
        Runnable work;
        while ((work = CLIENT_WORK.poll()) != null) {
            work.run();
            count++;
        }
        return count;
    }

    /** Like the client's main-thread executor: a failing task is logged and the next one runs. */
    static CompletableFuture<Void> enqueueClientWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                work.run();
                done.complete(null);
            } catch (RuntimeException e) {
                LOGGER.error("Error executing client task", e);
                done.completeExceptionally(e);
            }
        };
        if (clientWorkQueued) CLIENT_WORK.add(task);
        else task.run();
        return done;
    }
}
