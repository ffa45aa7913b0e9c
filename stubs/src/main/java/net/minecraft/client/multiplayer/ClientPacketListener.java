package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The client's connection: only its player list is kept. */
public class ClientPacketListener implements net.minecraft.network.protocol.game.ClientGamePacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        return List.copyOf(playerInfoMap.values());
    }

    /** getPlayerInfo(UUID) */
    @Nullable
    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    /** Adds a player to the list, as a player-info update does. */
    public void addPlayer(UUID id, String name) {
        playerInfoMap.computeIfAbsent(id, key -> new PlayerInfo(key, name));
    }

    /** Removes a player from the list. */
    public void removePlayer(UUID id) {
        playerInfoMap.remove(id);
    }
}
