package net.minecraftforge.fml.loading;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Part of the stand-in host (not a Forge class): does the host's part and no more. Loads the mods from the
 * classpath as Forge does (integrated single player: client side), builds a small flat world, logs a player in
 * and runs the server for N ticks with the client in the same process (client work, one render frame a tick),
 * printing each host-side effect on a line. Tests build their worlds through {@link #start} the same way.
 *
 * <pre>
 * --ticks N       server ticks to run (200)
 * --seed S        world seed (0)
 * --config DIR    folder of the config files (config/)
 * --time T        day time at the start, 0..23999 (18000, midnight)
 * --biome ID      biome of the whole world (minecraft:plains)
 * --data DIR      run data generation into DIR instead, then stop
 * </pre>
 */
public final class Launcher {
    /** The flat floor spans -RADIUS..RADIUS on x and z; its top (grass) is at FLOOR, the player stands on it. */
    public static final int RADIUS = 64, FLOOR = -61;
    private static Minecraft client;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft mc;
    private boolean stopped;

    private Launcher(long seed, long time, ResourceLocation biome) {
        mc = client;
        server = new MinecraftServer(seed);
        server.setDayTime(time);
        level = server.m_129783_();
        level.setDefaultBiome(ResourceKey.m_135785_(Registries.f_256952_, biome));
        for (int x = -RADIUS; x <= RADIUS; x++)
            for (int z = -RADIUS; z <= RADIUS; z++) {
                level.m_7731_(new BlockPos(x, FLOOR - 3, z), Blocks.f_50752_.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, FLOOR - 2, z), Blocks.f_50493_.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, FLOOR - 1, z), Blocks.f_50493_.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, FLOOR, z), Blocks.f_50440_.m_49966_(), 3);
            }
        player = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve"));
        player.m_7678_(0.5, FLOOR + 1, 0.5, 0, 0);
        server.m_6846_().placeNewPlayer(player);
        NetworkRegistry.setClientPlayer(player);
        NetworkRegistry.setClientWorkQueued(true);
        mc.joinLevel(player);
    }

    /**
     * Loads the mods once per process (client side), then builds a new server with a flat world of the biome,
     * the day time set, and the player Steve logged in at the centre with the client joined.
     */
    public static synchronized Launcher start(long seed, long time, ResourceLocation biome) {
        MixinHost.apply();
        if (client == null) {
            client = new Minecraft();
            ModLoader.load(Dist.CLIENT);
            client.createRenderers();
        }
        return new Launcher(seed, time, biome);
    }

    public static Launcher start() {
        return start(0L, 18000L, new ResourceLocation("minecraft", "plains"));
    }

    /**
     * One server tick, the entities it added mirrored, the client's queued work and tick, and one render frame of
     * every visible entity.
     */
    public void tick() {
        server.m_5705_(() -> true);
        mc.mirrorAddedEntities();
        NetworkRegistry.runClientWork();
        mc.tick();
        mc.renderFrame(1.0F);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Logs the client and the player out and stops the server. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        mc.leaveLevel();
        server.m_6846_().m_11286_(player);
        server.m_7041_();
    }

    public static void main(String[] args) throws java.io.IOException {
        int ticks = 200;
        long seed = 0L, time = 18000L;
        String biome = "minecraft:plains", data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                case "--config" -> System.setProperty("forge.configDir", args[i + 1]);
                case "--time" -> time = Long.parseLong(args[i + 1]);
                case "--biome" -> biome = args[i + 1];
                case "--data" -> data = args[i + 1];
                default -> throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        // Tick -1 while the world is built: its blocks are the setup, not effects.
        int[] tick = {-1};
        HostEffects.listen((kind, detail) -> {
            if (tick[0] >= 0 || !kind.equals("block")) System.out.println("[" + Math.max(0, tick[0]) + "] " + kind + " " + detail.replace("\n", "\\n"));
        });
        if (data != null) {
            ModLoader.runData(Path.of(data));
            return;
        }
        Launcher host = start(seed, time, new ResourceLocation(biome));
        for (tick[0] = 1; tick[0] <= ticks; tick[0]++) host.tick();
        host.stop();
    }
}
