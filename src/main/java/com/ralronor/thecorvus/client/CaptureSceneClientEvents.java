package com.ralronor.thecorvus.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The capture scene running around each victim on this client; cleared with the sounds on logout. */
@Mod.EventBusSubscriber(modid = "thecorvus", value = Dist.CLIENT)
public final class CaptureSceneClientEvents {
    private static final Map<UUID, UUID> SCENES = new HashMap<>();

    private CaptureSceneClientEvents() {
    }

    static void beginScene(UUID victim, UUID scene) {
        SCENES.put(victim, scene);
    }

    /** Ends the victim's scene only if it is that same scene, so a newer one keeps running. */
    static void endScene(UUID victim, UUID scene) {
        SCENES.remove(victim, scene);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        SCENES.clear();
        HandleSound.clearSceneSounds();
    }
}
