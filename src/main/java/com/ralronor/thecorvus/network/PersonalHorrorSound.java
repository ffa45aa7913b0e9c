/*
 * One personal sound message. The event id, sound id and volume are written and read in that
 * order, and handle passes the decoded record to HandleSound.handlePersonal on the client's main
 * thread.
 */
package com.ralronor.thecorvus.network;

import com.ralronor.thecorvus.client.HandleSound;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** A background sound heard by one player only, once per event id, for HandleSound.handlePersonal. */
public record PersonalHorrorSound(UUID event, ResourceLocation sound, float volume) {
    public PersonalHorrorSound(FriendlyByteBuf buf) {
        this(buf.m_130259_(), buf.m_130281_(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(event);
        buf.m_130085_(sound);
        // Volume travels as a raw float; TheCorvus's noise timer sends 1.0.
        buf.writeFloat(volume);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> HandleSound.handlePersonal(this));
        context.get().setPacketHandled(true);
    }
}
