/*
 * Drives a started Launcher world through a player's sleep beside a north-facing bed and checks
 * the watcher that appears there: where it stands, which way it faces, that it rises and later
 * sinks, that each sleep rolls only once, and how the chance and cooldown settings gate it. Each
 * test builds its host through sleeping(), which writes both settings before the player lies down.
 * restore() puts the defaults back after every test, so one test's values never leak into the
 * next.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.BedWatcherEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The bed watcher beside a sleeping player's bed (CorvusBedEvents, BedWatcherEntity). */
class BedWatcherTest {
    /**
     * FOOT is one block above Launcher.FLOOR at x 3, z 3. HEAD is one block north at z 2, so the
     * bed lies along z and the block south of the foot, z 4, is behind it.
     */
    static final BlockPos FOOT = new BlockPos(3, Launcher.FLOOR + 1, 3), HEAD = FOOT.m_121945_(Direction.NORTH);

    /** A bed facing north, its head one block north of the foot. */
    static void bed(Launcher host, BlockPos head) {
        host.level.m_46597_(head, Blocks.RED_BED.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH).m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        // The foot half goes one block south of head and both halves keep the same facing, which
        // matches the FOOT and HEAD constants when head is HEAD.
        host.level.m_46597_(head.m_121945_(Direction.SOUTH), Blocks.RED_BED.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH).m_61124_(BedBlock.f_49440_, BedPart.FOOT));
    }

    /**
     * Searches an 8-block margin around the foot block, wide enough to catch a watcher placed
     * beside either half of the bed.
     */
    static List<BedWatcherEntity> watchers(Launcher host) {
        return host.level.m_45976_(BedWatcherEntity.class, new AABB(FOOT).m_82400_(8));
    }

    /**
     * Both settings are written before the bed is placed and the player lies down, so the roll
     * made on sleeping sees them. The assert stops the test early if the player cannot sleep,
     * since nothing after it would hold.
     */
    static Launcher sleeping(double chance, int cooldown) {
        Launcher host = Launcher.start();
        ServerConfig.BED_WATCH_CHANCE.set(chance);
        ServerConfig.BED_WATCH_COOLDOWN.set(cooldown);
        bed(host, HEAD);
        assertTrue(host.player.startSleepInBed(HEAD));
        return host;
    }

    @AfterEach
    void restore() {
        ServerConfig.BED_WATCH_CHANCE.set(ServerConfig.BED_WATCH_CHANCE.getDefault());
        ServerConfig.BED_WATCH_COOLDOWN.set(ServerConfig.BED_WATCH_COOLDOWN.getDefault());
    }

    @Test
    void sleeperGetsOneWatcherPerSleepThatSinksOnWaking() {
        Launcher host = sleeping(1.0, 0);
        try {
            // After 40 ticks the watcher has spawned and begun rising, so emergence(0) is above
            // zero but need not yet be 1.
            host.tick(40);
            // One watcher, behind the foot, facing the head.
            assertEquals(1, watchers(host).size());
            BedWatcherEntity watcher = watchers(host).get(0);
            // The foot centre is (3.5, 3.5), so the expected 3.5 and 4.65 put the watcher 1.15
            // behind it. The next check expects the angle offset by 180 to come out 0, facing the
            // head.
            assertEquals(3.5, watcher.m_20185_(), 1e-6);
            assertEquals(4.65, watcher.m_20189_(), 1e-6);
            assertEquals(0f, Mth.m_14177_(watcher.m_146908_() - 180f), 1e-3);
            assertTrue(watcher.emergence(0f) > 0f);
            // Well after it has risen it stays beside the bed while he sleeps.
            host.tick(60);
            assertFalse(watcher.retreating(), "stays while the player sleeps");
            assertEquals(1f, watcher.emergence(0f), 1e-6);
            // Once the player is up, retreating() must already be true one tick later.
            host.player.m_6145_(true, true);
            host.tick();
            assertTrue(watcher.retreating());
            // RETREAT_TICKS plus one extra tick lets the sink finish and the entity be removed.
            host.tick(BedWatcherEntity.RETREAT_TICKS + 1);
            assertTrue(watcher.m_213877_() && watchers(host).isEmpty(), "sinks away once the player is up");
            // The next sleep rolls again and gives the same spot.
            host.player.startSleepInBed(HEAD);
            // Only two ticks are needed for the new watcher to appear, and it stands at the same z
            // 4.65, so the placement does not vary between rolls.
            host.tick(2);
            assertEquals(4.65, watchers(host).get(0).m_20189_(), 1e-6);
            // One roll per sleep, even with no cooldown: a watcher gone while the player sleeps is not replaced.
            watchers(host).get(0).m_146870_();
            host.tick(20);
            assertTrue(watchers(host).isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    void cooldownZeroChanceAndBlockedSpot() {
        // A cooldown of 72000 ticks keeps the first sleep's watcher the only one for the whole
        // first block.
        Launcher host = sleeping(1.0, 72000);
        try {
            // Behind the foot is blocked: the watcher takes the foot's east side.
            host.level.m_46597_(FOOT.m_121945_(Direction.SOUTH), Blocks.f_50069_.m_49966_());
            host.tick(2);
            assertEquals(4.65, watchers(host).get(0).m_20185_(), 1e-6);
            assertEquals(3.5, watchers(host).get(0).m_20189_(), 1e-6);
            host.player.m_6145_(true, true);
            // Two ticks past RETREAT_TICKS ensure the first watcher is gone before the second
            // sleep. An empty list 20 ticks later then shows the cooldown blocked a new one.
            host.tick(BedWatcherEntity.RETREAT_TICKS + 2);
            host.player.startSleepInBed(HEAD);
            host.tick(20);
            assertTrue(watchers(host).isEmpty(), "none within the cooldown");
        } finally {
            host.stop();
        }
        // A separate host with chance 0 and cooldown 0 is used, so only the chance can stop a
        // spawn.
        Launcher never = sleeping(0.0, 0);
        try {
            never.tick(20);
            assertTrue(watchers(never).isEmpty(), "chance 0 never spawns one");
        } finally {
            never.stop();
        }
    }
}
