/*
 * Creates the single play channel thecorvus:main and gives its three server-to-client messages
 * consecutive ids.
 */
package com.ralronor.thecorvus.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's channel. All three messages go from the server to the client. */
public final class NetworkHandler {
    /**
     * Each side reports this string and accepts only an equal one, so sides with different values
     * do not accept each other on this channel.
     */
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("thecorvus", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private NetworkHandler() {
    }

    /** Registers the messages; called once while the mod loads. */
    public static void register() {
        // Ids follow registration order, 0, 1 and 2; reordering these calls changes the id each
        // message travels under, so both sides must register in the same order.
        int id = 0;
        CHANNEL.messageBuilder(CorvusSound.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CorvusSound::encode).decoder(CorvusSound::new).consumerNetworkThread(CorvusSound::handle).add();
        CHANNEL.messageBuilder(CaptureSceneSound.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CaptureSceneSound::encode).decoder(CaptureSceneSound::new)
                .consumerNetworkThread(CaptureSceneSound::handle).add();
        CHANNEL.messageBuilder(PersonalHorrorSound.class, id, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PersonalHorrorSound::encode).decoder(PersonalHorrorSound::new)
                .consumerNetworkThread(PersonalHorrorSound::handle).add();
    }
}
