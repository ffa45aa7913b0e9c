/*
 * Exercises a Corvus from spawn to attack in a Launcher world. It covers how the spawn reason sets
 * emergence, persistence and crouching; the config stats; which player it targets; chasing around
 * a wall and over a trench; the kick; and the calls it makes. The static helpers F, STONE, fill
 * and summon are also used by CorvusDeathTest. ticksUntilHit reads the host's damage reports and
 * heardSince reads the client sound log. Tests that change ServerConfig or register a listener
 * undo it in finally.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusTargeting;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.registry.ModItems;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** Emergence and config stats, targeting, chase and melee, calls on the server side. */
class CorvusLifeTest {
    /**
     * F here is Launcher.FLOOR itself, so F + 1 is the first layer above the floor, where summons
     * stand.
     */
    static final int F = Launcher.FLOOR;
    static final BlockState STONE = Blocks.f_50069_.m_49966_(), AIR = Blocks.f_50016_.m_49966_();

    /**
     * Bounds are inclusive on every axis. A call with x0 equal to x1 sets a wall one block thick
     * across its full y and z range.
     */
    static void fill(Launcher host, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            host.level.m_46597_(new BlockPos(x, y, z), state);
    }

    /** Spawned by its type; its random is seeded so each run takes the same rolls. */
    static CorvusEntity summon(Launcher host, int x, int y, int z, MobSpawnType reason) {
        // Seeding with 7 right after spawning fixes its later rolls. The spawn reason passed in is
        // what these tests use to decide emergence and persistence.
        CorvusEntity corvus = ModEntityTypes.corvus.get().m_262496_(host.level, new BlockPos(x, y, z), reason);
        corvus.m_217043_().m_188584_(7L);
        return corvus;
    }

    /**
     * from is the number of sounds already played, taken before the step under test. Only sounds
     * played since then are returned, each as its sound location string.
     */
    static List<String> heardSince(Launcher host, int from) {
        List<SoundManager.Event> played = host.mc.m_91106_().played();
        return played.subList(from, played.size()).stream().map(e -> e.sound().m_7904_().toString()).toList();
    }

    /** Ticks until the host reports damage to Steve from a Corvus (his health kept up, so no finisher starts). */
    static int ticksUntilHit(Launcher host, int limit, Runnable each) {
        // A report counts as a hit only if it names Steve as taking damage from a CorvusEntity;
        // any other damage is ignored.
        List<String> hits = new ArrayList<>();
        BiConsumer<String, String> listener = (kind, detail) -> {
            if (kind.equals("damage") && detail.startsWith("Steve took") && detail.contains("from CorvusEntity")) hits.add(detail);
        };
        HostEffects.listen(listener);
        try {
            for (int t = 1; t <= limit; t++) {
                host.tick();
                // Health is put back to 20 after every tick, so Steve never drops low enough for a
                // finisher to begin and change the fight.
                host.player.m_21153_(20F);
                each.run();
                // Returns the tick number of the first hit, counting from 1, or -1 if none came
                // within limit. The listener is removed either way.
                if (!hits.isEmpty()) return t;
            }
            return -1;
        } finally {
            HostEffects.unlisten(listener);
        }
    }

    @Test
    void spawnEggCorvusEmergesFrozenWithItsVoiceAndTakesConfigStats() {
        Launcher host = Launcher.start();
        // The current values are saved first so finally can put them back for later tests.
        double health = ServerConfig.MAX_HEALTH.get(), damage = ServerConfig.ATTACK_DAMAGE.get();
        try {
            ServerConfig.MAX_HEALTH.set(300.0);
            ServerConfig.ATTACK_DAMAGE.set(9.0);
            // The length of the client sound log is noted before the egg is used, so the spawn
            // voice is looked for only among newer sounds.
            int from = host.mc.m_91106_().played().size();
            BlockPos ground = new BlockPos(8, F, 0);
            ModItems.CORVUS_SPAWN_EGG.get().m_6225_(new UseOnContext(host.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
            CorvusEntity corvus = host.level.m_45976_(CorvusEntity.class, new AABB(ground).m_82400_(2)).get(0);
            assertEquals(300F, corvus.m_21233_());
            // It must join with full health at the new 300, not at the old maximum.
            assertEquals(300F, corvus.m_21223_(), "raising the maximum on join heals by the difference");
            assertEquals(9.0, corvus.m_21133_(Attributes.f_22281_));
            Vec3 start = corvus.m_20182_();
            int voiceAt = -1;
            // For ticks 1 to 99 the mode stays 16 and the position does not move. The voice must
            // first be heard on tick 28, 29 or 30.
            for (int t = 1; t < 100; t++) {
                host.tick();
                assertEquals(16, corvus.instinctMode(), "emerging at tick " + t);
                assertEquals(start, corvus.m_20182_(), "frozen at tick " + t);
                if (voiceAt < 0 && heardSince(host, from).contains("thecorvus:spawn")) voiceAt = t;
            }
            assertTrue(voiceAt >= 28 && voiceAt <= 30, "spawn voice heard on the client at tick " + voiceAt);
            host.tick(2);
            // Two more ticks take it past tick 100, by which point mode 0 must have replaced
            // emergence.
            assertEquals(0, corvus.instinctMode(), "emergence ends after 100 ticks");
        } finally {
            ServerConfig.MAX_HEALTH.set(health);
            ServerConfig.ATTACK_DAMAGE.set(damage);
            host.stop();
        }
    }

    @Test
    void emergenceAndPersistenceDependOnHowItSpawned() {
        Launcher host = Launcher.start();
        try {
            // Stone at F + 3 over the natural spawn at x 20 gives it only two blocks of headroom.
            fill(host, 18, F + 3, -2, 22, F + 3, 2, STONE);
            CorvusEntity natural = summon(host, 20, F + 1, 0, MobSpawnType.NATURAL);
            CorvusEntity dispensed = summon(host, -20, F + 1, 0, MobSpawnType.DISPENSER);
            CorvusEntity summoned = summon(host, 0, F + 1, 20, MobSpawnType.MOB_SUMMONED);
            assertEquals(16, natural.instinctMode());
            assertEquals(16, dispensed.instinctMode());
            // The summoned Corvus skips emergence, while the natural and dispensed ones start in
            // mode 16.
            assertEquals(0, summoned.instinctMode());
            assertFalse(natural.m_21532_());
            assertTrue(dispensed.m_21532_(), "dispensed and egg Corvus are persistent");
            assertFalse(summoned.m_21532_());
            // Two blocks of headroom: the natural spawn starts compact instead of standing 4.7 tall.
            assertTrue(natural.m_6047_());
            // Its crouched height is 1.85, against a standing height of 4.7 that could not fit
            // under the roof.
            assertEquals(1.85F, natural.m_20206_(), 1e-4);
            assertFalse(dispensed.m_6047_());
        } finally {
            host.stop();
        }
    }

    @Test
    void picksTheNearestSeenPlayerThenHuntsTheOneWhoHurtIt() {
        Launcher host = Launcher.start();
        try {
            // Alex's profile id is derived from his name, so it is the same on every run.
            ServerPlayer alex = new ServerPlayer(host.server, host.level,
                    new GameProfile(UUID.nameUUIDFromBytes("Alex".getBytes(StandardCharsets.UTF_8)), "Alex"));
            // Alex stands at x -29.5, about 40 blocks from the Corvus at x 10, while Steve is
            // about 9.5 away.
            alex.m_7678_(-29.5, F + 1, 0.5, 0, 0);
            host.server.m_6846_().placeNewPlayer(alex);
            CorvusEntity corvus = summon(host, 10, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            host.tick(2);
            assertNotNull(corvus.targeting().lastKnown(host.player), "Steve, 9.5 blocks away, is considered");
            assertNull(corvus.targeting().lastKnown(alex), "Alex, 40 blocks away, scores lower");
            // Only Steve is remembered after two ticks.
            assertEquals(1, corvus.targeting().memorySize());
            // Calling encounterIntent for Alex rolls an intent, yet lastKnown must stay null, so
            // rolling an intent and remembering a position are separate.
            corvus.targeting().encounterIntent(alex);
            assertNull(corvus.targeting().lastKnown(alex), "an intent rolled for Alex records no position");

            // One point of damage from Alex makes him the target, fixes the intent as HUNT and
            // records his current position.
            assertTrue(corvus.m_6469_(host.level.m_269111_().playerAttack(alex), 1F));
            assertSame(alex, corvus.m_5448_());
            assertEquals(CorvusTargeting.Intent.HUNT, corvus.targeting().encounterIntent(alex));
            assertEquals(alex.m_20182_(), corvus.targeting().lastKnown(alex));
            host.tick(40);
            assertSame(alex, corvus.m_5448_(), "the attacker stays the target although Steve is nearer");
            // After 40 ticks it must have moved from x 10 to below x 8, toward Alex at x -29.5.
            assertTrue(corvus.m_20185_() < 8, "it runs toward Alex: x " + corvus.m_20185_());
        } finally {
            host.stop();
        }
    }

    @Test
    void chasesAroundAWallAndClawsThePlayer() {
        Launcher host = Launcher.start();
        try {
            // A wall at x 4, seven blocks tall and spanning z -3 to 3, stands between the Corvus
            // at x 8 and Steve. Being hurt by Steve makes him its target.
            fill(host, 4, F + 1, -3, 4, F + 7, 3, STONE);
            CorvusEntity corvus = summon(host, 8, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            corvus.m_6469_(host.level.m_269111_().playerAttack(host.player), 1F);
            double[] widest = {0};
            int hitAt = ticksUntilHit(host, 150, () -> {
                // Tracks the largest distance from z 0 while the Corvus is still east of x 3. A
                // value above 3.3 means it went past an end of the wall rather than over it.
                if (corvus.m_20185_() > 3) widest[0] = Math.max(widest[0], Math.abs(corvus.m_20189_()));
            });
            assertTrue(hitAt > 0, "Steve was hit");
            assertTrue(widest[0] > 3.3, "went round the wall's end (|z| " + widest[0] + ")");
            assertTrue(corvus.m_20185_() < 4, "came to Steve's side of the wall");
        } finally {
            host.stop();
        }
    }

    @Test
    void leapsATrenchAlongAJumpEdge() {
        Launcher host = Launcher.start();
        try {
            // Clears a trench two blocks wide at x 4 and 5, four deep down to F - 3, and 129 long,
            // so it cannot be walked around.
            fill(host, 4, F - 3, -64, 5, F, 64, AIR);
            CorvusEntity corvus = summon(host, 10, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            corvus.m_6469_(host.level.m_269111_().playerAttack(host.player), 1F);
            boolean[] leapt = {false};
            double[] lowest = {0};
            int hitAt = ticksUntilHit(host, 120, () -> {
                // Mode 15 is taken as the leap, and the flag stays set once it has been seen.
                leapt[0] |= corvus.instinctMode() == 15;
                // lowest starts at 0 and tracks how far the feet sank below F + 1. Staying above
                // -0.01 rules out a fall into the trench.
                lowest[0] = Math.min(lowest[0], corvus.m_20186_() - (F + 1));
            });
            assertTrue(leapt[0], "the route used a leap");
            assertTrue(lowest[0] > -0.01, "never dropped into the trench: " + lowest[0]);
            assertTrue(hitAt > 0, "Steve was hit after the leap");
        } finally {
            host.stop();
        }
    }

    @Test
    void kickDamagesByPowerAndThrowsThePlayerAgainstTheWall() {
        Launcher host = Launcher.start();
        List<String> effects = new ArrayList<>();
        BiConsumer<String, String> listener = (kind, detail) -> effects.add(kind + " " + detail);
        try {
            // A stone wall at x -3, four blocks high, stands behind Steve so the kick can throw
            // him into it.
            fill(host, -3, F + 1, -3, -3, F + 4, 3, STONE);
            host.player.m_6842_(true);
            CorvusEntity corvus = summon(host, 2, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            host.tick(2);
            host.player.m_6842_(false);
            corvus.m_6710_(host.player);
            // A power of 60 is refused, while 80 starts a kick.
            assertFalse(corvus.activity().startKick(60), "only the powers 25, 50 and 80 kick");
            assertTrue(corvus.activity().startKick(80));
            HostEffects.listen(listener);
            for (int t = 0; t < 20; t++) {
                host.tick();
                // Because health is reset to 20 each tick, the expected damage line reads 20.0 ->
                // 8.0 for the 12 dealt.
                host.player.m_21153_(20F);
            }
            assertTrue(effects.contains("damage Steve took 12.0 (minecraft:mob_attack from " + corvus.describe() + "), health 20.0 -> 8.0"),
                    effects.toString());
            // An x below -1.6 puts Steve close to the wall's face at x -2.
            assertTrue(host.player.m_20185_() < -1.6, "thrown back to the wall: x " + host.player.m_20185_());
            assertTrue(effects.stream().anyMatch(e -> e.startsWith("sound thecorvus:head_impact")), "hit the wall");
            // Right after a kick, the same power is refused.
            assertFalse(corvus.activity().startKick(80), "cooling down");
        } finally {
            HostEffects.unlisten(listener);
            host.stop();
        }
    }

    @Test
    void distantSearchAndCaveCallsReachThePlayer() {
        Launcher host = Launcher.start();
        List<String> sounds = new ArrayList<>();
        BiConsumer<String, String> listener = (kind, detail) -> { if (kind.equals("sound")) sounds.add(detail); };
        try {
            // Steve shut in a stone box; one Corvus 175 blocks out, one hunting him, one roofed in 30 blocks away.
            fill(host, -2, F + 1, -2, 2, F + 3, 2, STONE);
            fill(host, -1, F + 1, -1, 1, F + 2, 1, AIR);
            // Stone at floor level under x 170 to 180 gives the far Corvus something to stand on.
            fill(host, 170, F, -3, 180, F, 3, STONE);
            // A stone shell with a 5 by 5 by 5 air core and a roof at F + 6 closes in the Corvus
            // at x -30.
            fill(host, -33, F + 1, -3, -27, F + 6, 3, STONE);
            fill(host, -32, F + 1, -2, -28, F + 5, 2, AIR);
            CorvusEntity far = summon(host, 175, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            CorvusEntity hunter = summon(host, 20, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            CorvusEntity cave = summon(host, -30, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            host.tick();
            // The first calls come 400 to 800 ticks after the first tick.
            host.server.setGameTime(host.level.m_46467_() + 1000);
            // Reseeding the cave Corvus with 12 fixes the roll that decides its cave call.
            cave.m_217043_().m_188584_(12L);
            // Hurting the hunter makes Steve its target while the box keeps him out of sight,
            // which is the case the search call covers.
            hunter.m_6469_(host.level.m_269111_().playerAttack(host.player), 1F);
            int from = host.mc.m_91106_().played().size();
            HostEffects.listen(listener);
            host.tick(2);
            // The host's sound report gives the call's x as 175.50, the far Corvus's position.
            assertTrue(sounds.stream().anyMatch(s -> s.startsWith("thecorvus:distant_call at 175.50")), sounds.toString());
            assertSame(host.player, hunter.m_5448_());
            assertNull(cave.m_5448_());
            // heard reads the client log, so search_call and cave_call must actually reach Steve's
            // client.
            List<String> heard = heardSince(host, from);
            assertTrue(heard.contains("thecorvus:search_call"), "the hunter that lost sight calls: " + heard);
            assertTrue(heard.contains("thecorvus:cave_call"), "the roofed-in Corvus calls to Steve alone: " + heard);
        } finally {
            HostEffects.unlisten(listener);
            host.stop();
        }
    }
}
