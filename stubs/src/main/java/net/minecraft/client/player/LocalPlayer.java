package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The player this client plays as; it mirrors the server's player. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
