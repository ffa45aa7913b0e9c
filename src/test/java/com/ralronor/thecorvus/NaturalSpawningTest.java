/*
 * Runs launcher worlds with a server config written to a temporary file, and counts what the host
 * reports to check natural Corvus spawning and the per-player noise. One listener, registered
 * before each test, records every host effect as "kind detail" text. Spawns are counted by the
 * CorvusEntity prefix, and noises by the PersonalHorrorSound packet prefix followed by a player
 * name. After each test, the listener is removed and the server config is reloaded from the
 * launcher's config directory. The tests cover the spawn ring and population cooldown, the biome,
 * light, game rule and dimension filters, the noise gap per player, and how
 * TheCorvus.speedUpTimers cuts countdowns per dimension.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.CorvusPopulation;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The spawn and noise countdowns in TheCorvus, driving CorvusSpawning and PersonalHorror. */
class NaturalSpawningTest {
    /** A spawn search every 20 ticks, a noise every 10. */
    private static final String FAST = "can_spawn_min = 20\ncan_spawn_max = 20\nreset_noise_min = 10\nreset_noise_max = 10\n";
    /**
     * Prefixes of recorded effects: a CorvusEntity entering the world, and a noise packet, which
     * gets the player's name appended.
     */
    private static final String CORVUS = "entity+ CorvusEntity", NOISE = "packet thecorvus:main PersonalHorrorSound -> ";

    private final List<String> effects = new ArrayList<>();
    /**
     * Records each effect in order. start clears the list, so only effects after setup are
     * counted.
     */
    private final BiConsumer<String, String> listener = (kind, detail) -> effects.add(kind + " " + detail);

    @BeforeEach
    void listen() {
        HostEffects.listen(listener);
    }

    @AfterEach
    void restore() {
        HostEffects.unlisten(listener);
        // Loading the server config from ModLoader.configDir() replaces the temporary one that
        // start loaded, so its entries do not carry into other tests.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, ModLoader.configDir());
    }

    /** A launcher world, then the server config read from a file holding only the given entries. */
    private Launcher start(String biome, long time, String toml) throws IOException {
        Launcher host = Launcher.start(0L, time, new ResourceLocation("minecraft", biome));
        Path dir = Files.createTempDirectory("thecorvus-config");
        Files.writeString(dir.resolve("thecorvus-server.toml"), toml);
        // Loaded after the world starts but before any tick, so the first countdowns use these
        // values.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, dir);
        // Anything reported while the world was starting is dropped, so counts cover only the
        // ticks the test runs.
        effects.clear();
        return host;
    }

    private long count(String prefix) {
        // Prefix match, so NOISE on its own counts noises for every player.
        return effects.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static CorvusEntity corvus(ServerLevel level) {
        // Returns the first Corvus in the level's entity list, or null if there is none.
        for (var entity : level.m_8583_()) if (entity instanceof CorvusEntity corvus) return corvus;
        return null;
    }

    @Test
    void corvusSpawnsInTheRingConsidersThePlayerAndItsDeathCoolsTheDimension() throws IOException {
        // Dark forest at 18000, a search every 20 ticks, at most one Corvus, and nearby_amount 8.
        Launcher host = start("dark_forest", 18000L, FAST + "maximum_amount = 1\nnearby_amount = 8\n");
        ServerPlayer steve = host.player;
        // The client's sound record is emptied, so the check below sees only sounds played during
        // this test.
        host.mc.m_91106_().clearRecord();
        try {
            CorvusEntity corvus = null;
            // Up to 40 ticks, two search periods, for the first spawn.
            for (int i = 0; i < 40 && corvus == null; i++) {
                host.tick();
                corvus = corvus(host.level);
            }
            assertNotNull(corvus, "no natural spawn");
            double distance = corvus.m_20182_().m_82554_(steve.m_20182_());
            // The spawn must lie between 24 and 48 blocks from the player, inclusive.
            assertTrue(distance >= 24 && distance <= 48, "outside the ring: " + distance);
            BlockPos at = corvus.m_20183_();
            // The sky-light reading at the spawn spot, less the level's m_7445_ value, must be at
            // most 7.
            assertTrue(host.level.m_45517_(LightLayer.SKY, at) - host.level.m_7445_() <= 7);
            // Checks the block directly under the spawn spot.
            assertTrue(host.level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50440_));
            // The noise reached Steve's client through PersonalHorror, once: its gap holds later ones.
            assertEquals(1, count(NOISE + "Steve"));
            assertTrue(host.mc.m_91106_().played().stream().anyMatch(e -> e.sound().m_7904_().m_135827_().equals("thecorvus")
                    && Set.of("cave_1", "cave_2", "cave_3", "distant_scream").contains(e.sound().m_7904_().m_135815_())));

            // Once it has emerged, its targeting weighs Steve (and remembers where he stood).
            for (int i = 0; i < 200 && corvus.targeting().lastKnown(steve) == null; i++) host.tick();
            assertNotNull(corvus.targeting().lastKnown(steve), "targeting never considered the player");
            // Searches ran every 20 ticks meanwhile: maximum_amount 1 held.
            assertEquals(1, count(CORVUS));
            assertEquals(1, count(NOISE + "Steve"));

            // A 1000-damage player attack from Steve kills the Corvus at once.
            corvus.m_6469_(host.level.m_269111_().playerAttack(steve), 1000F);
            assertFalse(corvus.m_6084_());
            // Still not ready 6000 ticks after the death, so the death set a cooldown longer than
            // that.
            assertFalse(CorvusPopulation.get(host.level).ready(host.level.m_46467_() + 6000L));
            host.tick(60);
            // 60 more ticks, three search periods, bring no second spawn.
            assertEquals(1, count(CORVUS), "spawned during the population cooldown");
        } finally {
            host.stop();
        }
    }

    /** Runs 25 ticks (one search) in a fresh world and returns how many Corvus spawned. */
    private int spawns(String biome, long time, String toml, Consumer<Launcher> setup) throws IOException {
        Launcher host = start(biome, time, toml);
        try {
            // Setup runs after the config loads and before any tick, so placed blocks or rule
            // changes affect the first search.
            setup.accept(host);
            // 25 ticks cover one search at the 20-tick period that FAST sets.
            host.tick(25);
            return (int) count(CORVUS);
        } finally {
            host.stop();
        }
    }

    @Test
    void searchKeepsToDarkValidPlaces() throws IOException {
        Consumer<Launcher> none = host -> { };
        // On the surface: plains is not a surface biome; at noon the sky is too bright.
        assertEquals(0, spawns("plains", 18000L, FAST, none));
        assertEquals(0, spawns("dark_forest", 6000L, FAST, none));
        // Under a stone roof neither applies: the cave search finds the floor.
        assertEquals(1, spawns("plains", 6000L, FAST, host -> {
            for (int x = -Launcher.RADIUS; x <= Launcher.RADIUS; x++)
                for (int z = -Launcher.RADIUS; z <= Launcher.RADIUS; z++)
                    host.level.m_7731_(new BlockPos(x, Launcher.FLOOR + 7, z), Blocks.f_50069_.m_49966_(), 3);
        }));
        // Dark forest at night, but with the game rule f_46134_ set to false, gives no spawn.
        assertEquals(0, spawns("dark_forest", 18000L, FAST, host ->
                host.level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, host.server)));
        // A dimension not listed gets no countdowns: no spawn, no noise.
        assertEquals(0, spawns("dark_forest", 18000L, FAST + "dimensions = [\"minecraft:the_nether\"]\n", none));
        // effects still holds the last spawns run, because it is cleared only when the next world
        // starts. That run, with the nether-only config, must have sent no noise.
        assertEquals(0, count(NOISE));
    }

    @Test
    void noisesKeepAGapPerPlayer() throws IOException {
        // Only noise entries are set: a noise every 10 ticks, in plains at 6000.
        Launcher host = start("plains", 6000L, "reset_noise_min = 10\nreset_noise_max = 10\n");
        try {
            ServerPlayer alex = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Alex"));
            // Alex stands 8 blocks from Steve's spot on both axes.
            alex.m_7678_(8.5, Launcher.FLOOR + 1, 8.5, 0, 0);
            host.server.m_6846_().placeNewPlayer(alex);
            // 100 ticks span ten noise periods, yet each player gets one noise, because the gap
            // after a noise holds off later ones.
            host.tick(100);
            assertEquals(1, count(NOISE + "Steve"));
            assertEquals(1, count(NOISE + "Alex"));
        } finally {
            host.stop();
        }
    }

    @Test
    void aDimensionTakenOutOfTheListGetsNeitherSearchNorNoise() throws IOException {
        Launcher host = start("dark_forest", 18000L, FAST + "dimensions = [\"minecraft:overworld\", \"minecraft:the_nether\"]\n");
        try {
            ServerLevel nether = host.server.m_129880_(Level.f_46429_);
            nether.m_7731_(new BlockPos(0, Launcher.FLOOR, 0), Blocks.f_50069_.m_49966_(), 3);
            ServerPlayer alex = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Alex"));
            alex.m_7678_(0.5, Launcher.FLOOR + 1, 0.5, 0, 0);
            host.server.m_6846_().placeNewPlayer(alex);
            // Alex moves to the nether while it is still listed.
            alex.m_5489_(nether);
            host.tick();
            // The nether is removed from the live config value while the world is running.
            ServerConfig.DIMENSIONS.set(List.of("minecraft:overworld"));
            // 25 ticks give one search and more than two noise periods after the change.
            host.tick(25);
            assertEquals(1, count(CORVUS), "the listed overworld keeps its search");
            assertEquals(1, count(NOISE + "Steve"), "and its noise");
            assertEquals(0, count(NOISE + "Alex"), "no noise for the nether taken out of the list");
            // No Corvus appears in the nether.
            assertNull(corvus(nether));
        } finally {
            host.stop();
        }
    }

    @Test
    void timersAreCutAndAddedForDimensionsThatLackThem() throws IOException {
        // 2000-tick countdowns, so nothing fires unless a countdown is cut.
        Launcher host = start("dark_forest", 18000L, "can_spawn_min = 2000\ncan_spawn_max = 2000\nreset_noise_min = 2000\n"
                + "reset_noise_max = 2000\ndimensions = [\"minecraft:overworld\", \"minecraft:the_nether\"]\n");
        try {
            host.tick();
            // Cuts the overworld's spawn countdown by 2000 and its noise countdown by 0, so the
            // next tick runs a search but makes no noise.
            TheCorvus.speedUpTimers("minecraft:overworld", 2000, 0);
            host.tick();
            assertEquals(1, count(CORVUS));
            assertEquals(0, count(NOISE));
            // The nether, made after the first tick, has no countdown to cut until a dimension change.
            ServerLevel nether = host.server.m_129880_(Level.f_46429_);
            nether.m_7731_(new BlockPos(0, Launcher.FLOOR, 0), Blocks.f_50069_.m_49966_(), 3);
            host.tick();
            // This first cut finds no nether countdown, so the noise count below stays 0.
            TheCorvus.speedUpTimers("minecraft:the_nether", 0, 2000);
            // The dimension change is what gives the nether its countdowns.
            host.player.m_5489_(nether);
            host.tick(2);
            assertEquals(0, count(NOISE));
            // The same cut after the change ends the nether's noise countdown, and Steve, now in
            // the nether, gets one noise.
            TheCorvus.speedUpTimers("minecraft:the_nether", 0, 2000);
            host.tick(2);
            assertEquals(1, count(NOISE + "Steve"));
        } finally {
            host.stop();
        }
    }
}
