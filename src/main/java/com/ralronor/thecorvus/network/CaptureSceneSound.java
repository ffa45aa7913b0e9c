/*
 * Carries one capture-scene step from server to client. The buffer constructor reads victim,
 * scene, phase, sound and position in the order encode writes them, and handle passes the record
 * to HandleSound.handleScene on the client thread.
 */
package com.ralronor.thecorvus.network;

import com.ralronor.thecorvus.client.HandleSound;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** A phase of a capture scene around one victim, for HandleSound.handleScene; phase -1 ends it. */
public record CaptureSceneSound(UUID victim, UUID scene, int phase, ResourceLocation sound, BlockPos position) {
    public CaptureSceneSound(FriendlyByteBuf buf) {
        this(buf.m_130259_(), buf.m_130259_(), buf.readInt(), buf.m_130281_(), buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(victim);
        buf.m_130077_(scene);
        buf.writeInt(phase);
        buf.m_130085_(sound);
        buf.m_130064_(position);
    }

    /**
     * The work runs later on the client's main thread, while the packet is marked handled at once.
     */
    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> HandleSound.handleScene(this));
        context.get().setPacketHandled(true);
    }
}
