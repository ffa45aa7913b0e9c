package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A tab-list entry; skins are the defaults for the UUID (none are downloaded). */
public class PlayerInfo {
    private final UUID id;

    public PlayerInfo(UUID id, String name) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    /** getSkinLocation */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(id);
    }

    /** getModelName: "default" or "slim". */
    public String m_105336_() {
        return DefaultPlayerSkin.m_118629_(id);
    }
}
