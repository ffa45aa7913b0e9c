/*
 * Delivers messages without any connection: a send encodes the message, decodes it again and calls
 * the handler before returning, whereas in Forge the packet travels over the connection and is
 * handled on the network thread.
 */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Forge 47: a channel of indexed messages, delivered in process. Each send encodes the message into a
 * FriendlyByteBuf, reports a "packet" host effect per receiver, decodes a fresh copy from the bytes and hands it to
 * the registered handler with a NetworkEvent.Context (client-bound: only for the in-process client's player, see
 * NetworkRegistry).
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    private final Map<Class<?>, MessageHandler<?>> byType = new HashMap<>();
    private final Map<Integer, MessageHandler<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    private record MessageHandler<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                                     Optional<NetworkDirection> direction) {
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                                 Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                                 Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator byte " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Message " + messageType.getName() + " registered twice on channel " + name);
        MessageHandler<M> handler = new MessageHandler<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, handler);
        byType.put(messageType, handler);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    /** Sends the message to the target's players (or, for a server-bound target, to the server). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer player : target.players()) {
            if (player == null) continue;
            byte[] bytes = encode(message);
            HostEffects.report("packet", name + " " + message.getClass().getSimpleName() + " -> "
                    + player.m_7755_().getString() + " (" + bytes.length + " bytes)");
            // A client-bound message to any other player is only encoded and reported, and its
            // handler never runs.
            if (NetworkRegistry.reachesClient(player)) deliver(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message);
        HostEffects.report("packet", name + " " + message.getClass().getSimpleName() + " -> server (" + bytes.length + " bytes)");
        deliver(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, NetworkRegistry.getClientPlayer()));
    }

    /** Discriminator byte, then the message's own encoding. */
    @SuppressWarnings("unchecked")
    private synchronized <M> byte[] encode(M message) {
        MessageHandler<M> handler = (MessageHandler<M>) byType.get(message.getClass());
        if (handler == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(handler.index());
        handler.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    private void deliver(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        MessageHandler<?> handler;
        synchronized (this) {
            handler = byIndex.get(buf.readUnsignedByte() & 0xFF);
        }
        if (handler == null) {
            LOGGER.error("Received invalid discriminator byte on channel {}", name);
            return;
        }
        consume(handler, buf, context);
    }

    private <M> void consume(MessageHandler<M> handler, FriendlyByteBuf buf, NetworkEvent.Context context) {
        if (handler.direction().isPresent() && handler.direction().get() != context.getDirection()) {
            LOGGER.error("Received invalid message {} on channel {}", handler.type().getName(), name);
            return;
        }
        M message = handler.decoder().apply(buf);
        // The handler runs on the sender's thread, so an exception from the decoder or the handler
        // propagates out of send or sendToServer.
        handler.consumer().accept(message, () -> context);
    }

    /** Forge 47's message builder: encoder, decoder and consumer, then add(). */
    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as the message arrives; it enqueues main-thread work itself. */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
