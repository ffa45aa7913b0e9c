package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the players on the server. Plain: {@code placeNewPlayer(player)}
 * adds the player to its level and fires PlayerLoggedInEvent; {@code m_11286_} remove fires
 * PlayerLoggedOutEvent and takes the player out of its level.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUuid = new HashMap<>();

    public PlayerList(MinecraftServer server) {
    }

    /** Logs a player in: into the list, into its level, then PlayerLoggedInEvent (plain; the real one takes a connection). */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUuid.put(player.m_20148_(), player);
        ServerLevel level = player.m_284548_();
        level.m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: PlayerLoggedOutEvent, then out of its level and the list */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUuid.get(player.m_20148_()) == player) playersByUuid.remove(player.m_20148_());
    }

    /** removeAll */
    public void m_11313_() {
        for (ServerPlayer player : new ArrayList<>(players)) m_11286_(player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer(uuid) */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUuid.get(uuid);
    }
}
