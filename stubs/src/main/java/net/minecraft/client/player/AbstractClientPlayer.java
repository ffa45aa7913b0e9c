package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A player on the client; skin and game mode as the server's player has them. */
public abstract class AbstractClientPlayer extends Player {
    private boolean creative;
    private boolean spectator;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    /** getPlayerInfo */
    @Nullable
    protected PlayerInfo m_108558_() {
        ClientPacketListener connection = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.m_104949_(m_20148_());
    }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    /** getModelName: "default" or "slim". */
    public String m_108564_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : info.m_105336_();
    }

    /** The game mode as the server reports it (the client mirror sets it). */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
