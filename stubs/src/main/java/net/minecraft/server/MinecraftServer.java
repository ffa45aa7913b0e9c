package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the integrated server. Plain: {@code new MinecraftServer(seed)}
 * reads the registries (RegistryAccess.createServer), keeps its levels by key (the overworld, the nether and
 * the end are made when first asked for), the world's time, game rules and difficulty, and the player list.
 * {@code m_5705_} runs one tick: ServerTickEvent START, each level's tick, END. Constructing one makes it the
 * current server (ServerLifecycleHooks); stopping clears that.
 */
public class MinecraftServer {
    private final long seed;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(long seed) {
        this.seed = seed;
        this.registryAccess = RegistryAccess.createServer();
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** The world seed (internal). */
    public long seed() {
        return seed;
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    /** Keeps a new level under its dimension (internal; the ServerLevel constructor calls it). */
    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** getLevel: the vanilla dimensions are made on first use; others only once built */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        ServerLevel level = levels.get(dimension);
        if (level == null && (dimension == Level.f_46428_ || dimension == Level.f_46429_ || dimension == Level.f_46430_)) {
            level = new ServerLevel(this, dimension);
        }
        return level;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return m_129880_(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getGameRules */
    public GameRules m_129900_() {
        return gameRules;
    }

    /** The world's difficulty (internal). */
    public Difficulty difficulty() {
        return difficulty;
    }

    /** The world's game time (internal; ServerLevel.m_46467_ reads it). */
    public long gameTime() {
        return gameTime;
    }

    /** The world's day time (internal; ServerLevel.m_46468_ reads it). */
    public long dayTime() {
        return dayTime;
    }

    /** Sets the world's game time (internal). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Sets the world's day time (internal). */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One tick of world time (internal; the overworld's tick calls it). */
    public void advanceTime(boolean daylightCycle) {
        gameTime++;
        if (daylightCycle) dayTime++;
    }

    /** tickServer */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(hasTimeLeft, this, TickEvent.Phase.START));
        tickCount++;
        for (ServerLevel level : m_129785_()) level.m_8793_(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(hasTimeLeft, this, TickEvent.Phase.END));
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** stopServer: ServerStoppingEvent, every player logged out, saved data written */
    public void m_7041_() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.m_11313_();
        for (ServerLevel level : m_129785_()) level.m_8895_().m_78151_();
        running = false;
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }
}
