/*
 * Holds one voice message in public final fields. encode writes the fields in declaration order,
 * the buffer constructor reads them back in that same order, and handle queues HandleSound.handle
 * on the client's main thread.
 */
package com.ralronor.thecorvus.network;

import com.ralronor.thecorvus.client.HandleSound;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * A Corvus voice, or with stop set the end of one, for HandleSound.handle. A negative entity id
 * marks ambience; sequence orders the voices of one owner.
 */
public class CorvusSound {
    public final UUID owner;
    public final int entityId;
    public final int sequence;
    public final boolean stop;
    public final ResourceLocation soundResource;
    public final BlockPos playerPosition;
    public final float volume;
    public final float pitch;

    public CorvusSound(UUID owner, int entityId, int sequence, boolean stop, ResourceLocation soundResource,
                       BlockPos playerPosition, float volume, float pitch) {
        this.owner = owner;
        this.entityId = entityId;
        this.sequence = sequence;
        this.stop = stop;
        this.soundResource = soundResource;
        this.playerPosition = playerPosition;
        this.volume = volume;
        this.pitch = pitch;
    }

    /**
     * The read order must match encode exactly: owner, entity id, sequence, stop, sound id,
     * position, volume, pitch. Swapping the two int reads would still decode without error but
     * would mix up the entity id and the sequence.
     */
    public CorvusSound(FriendlyByteBuf buf) {
        this(buf.m_130259_(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.m_130281_(),
                buf.m_130135_(), buf.readFloat(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(owner);
        buf.writeInt(entityId);
        buf.writeInt(sequence);
        buf.writeBoolean(stop);
        buf.m_130085_(soundResource);
        buf.m_130064_(playerPosition);
        buf.writeFloat(volume);
        buf.writeFloat(pitch);
    }

    /**
     * enqueueWork moves the handling off the network thread onto the client's main thread; the
     * packet is marked handled straight away.
     */
    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> HandleSound.handle(this));
        context.get().setPacketHandled(true);
    }
}
