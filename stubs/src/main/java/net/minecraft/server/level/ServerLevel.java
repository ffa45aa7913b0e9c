package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a server level. Game time, day time, game rules and difficulty
 * are the server's (the overworld's tick advances the time); each level keeps its own blocks, entities,
 * biomes and saved data. Build one with {@code new ServerLevel(server, dimension)} or ask the server.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        // The level's random is seeded from the world seed and the dimension name, so runs repeat,
        // whereas Minecraft's levels each take an unseeded random.
        super(dimension, server.m_206579_(), false,
                RandomSource.m_216335_(server.seed() ^ dimension.m_135782_().toString().hashCode()));
        this.server = server;
        server.addLevel(this);
    }

    /** tick: time (overworld), every entity, then removed entities dropped */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        // The tick only advances time and ticks entities; weather, chunks and block ticks are not
        // handled as in Minecraft.
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, hasTimeLeft));
        if (m_46472_() == f_46428_) advanceTime();
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, hasTimeLeft));
    }

    protected void advanceTime() {
        server.advanceTime(m_46469_().m_46207_(GameRules.f_46140_));
    }

    @Override
    public long m_46467_() {
        return server.gameTime();
    }

    @Override
    public long m_46468_() {
        return server.dayTime();
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    @Override
    public Difficulty m_46791_() {
        return server.difficulty();
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entityList());
    }

    /** getEntity(uuid) */
    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entityList()) if (!entity.m_213877_() && entity.m_20148_().equals(uuid)) return entity;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    /** getPlayers(filter) */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : m_6907_()) if (filter.test(player)) found.add(player);
        return found;
    }

    /** addNewPlayer: joins like any entity (EntityJoinLevelEvent; cancelled -> not added) */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** removePlayerImmediately: removed with that reason and dropped now */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
        dropEntity(player);
    }

    /** sendParticles: reported; the count is the number of players within 32 blocks */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        // No particle packet reaches any player: the particle is only reported to the host, while
        // the returned count still counts players within 32 blocks.
        HostEffects.report("particle", particle.m_5942_() + " x" + count + " at "
                + String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z));
        int reached = 0;
        for (ServerPlayer player : m_6907_()) {
            double ddx = player.m_20185_() - x, ddy = player.m_20186_() - y, ddz = player.m_20189_() - z;
            if (ddx * ddx + ddy * ddy + ddz * ddz < 32.0D * 32.0D) reached++;
        }
        return reached;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
