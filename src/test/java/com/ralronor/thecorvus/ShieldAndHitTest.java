/*
 * Drives a started Launcher host tick by tick to check how a Corvus meets a raised shield, which
 * kinds of damage it counts toward a teleport, and how a config-driven noise timer is cut when it
 * vanishes. Each test starts its own host and stops it in finally. The only state shared between
 * tests is the ServerConfig values, and the timer test writes them back at the end. The shield
 * tests read wear and cooldown straight from the stack and the player. The hit test compares
 * position and health before and after each batch of damage. The timer test records when a
 * HostEffects event first appears.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** The shield block rule; the hit counter, its skip types and no knockback. */
class ShieldAndHitTest {
    /**
     * One block above Launcher.FLOOR; the Corvus is placed at this y, and the hit test expects
     * each teleport to land back on exactly this y.
     */
    static final int F = Launcher.FLOOR + 1;

    /**
     * x is truncated to int for the BlockPos, so 4 gives (4, F, 0); the cast assumes the
     * registered type builds a CorvusEntity.
     */
    static CorvusEntity corvus(Launcher host, double x) {
        return (CorvusEntity) ModEntityTypes.corvus.get().m_262496_(host.level, new BlockPos((int) x, F, 0), MobSpawnType.MOB_SUMMONED);
    }

    /** Steve holds up a shield in his off hand, facing east. */
    static ItemStack raiseShield(ServerPlayer player) {
        ItemStack shield = new ItemStack(Items.f_42740_);
        player.m_21008_(InteractionHand.OFF_HAND, shield);
        player.m_146922_(-90F);
        player.f_20885_ = -90F;
        player.m_6672_(InteractionHand.OFF_HAND);
        // Returned so callers can read its damage with m_41773_ after hits land.
        return shield;
    }

    @Test
    void corvusBiteOnAShieldCostsThirtyTwoAndAnEightyTickCooldown() {
        Launcher host = Launcher.start();
        try {
            ServerPlayer steve = host.player;
            CorvusEntity corvus = corvus(host, 4);
            ItemStack shield = raiseShield(steve);
            host.tick();
            corvus.m_6710_(steve);
            // Stops as soon as the shield shows any damage, so the check sees a single bite rather
            // than several added together; if nothing lands in 100 ticks the damage stays 0 and
            // the 32 check fails.
            for (int i = 0; i < 100 && shield.m_41773_() == 0; i++) host.tick();
            assertEquals(32, shield.m_41773_(), "fixed durability loss");
            assertFalse(steve.m_6117_(), "stopped using the shield");
            assertTrue(corvus.actions().hostile(steve), "provoked");
            int cooldown = 0;
            // Counts ticks while the shield item is still cooling down, capped at 120 so a
            // cooldown that never ends fails instead of hanging; exactly 80 means it cleared on
            // the 80th tick after the bite.
            while (cooldown < 120 && steve.m_36335_().m_41519_(Items.f_42740_)) { host.tick(); cooldown++; }
            assertEquals(80, cooldown, "80-tick cooldown");
        } finally {
            host.stop();
        }
    }

    @Test
    void otherAttackersKeepTheVanillaShieldRule() {
        Launcher host = Launcher.start();
        try {
            ServerPlayer steve = host.player;
            ItemStack shield = raiseShield(steve);
            // The zombie stands at x 3, east of the player, which is the way raiseShield turns
            // him.
            Zombie zombie = (Zombie) EntityType.ZOMBIE.m_262496_(host.level, new BlockPos(3, F, 0), MobSpawnType.MOB_SUMMONED);
            host.tick(6);
            assertTrue(steve.m_21254_());
            steve.m_6469_(host.level.m_269111_().m_269333_(zombie), 5F);
            // Damage 5 gives 1 + 5 = 6, unlike the fixed 32 a Corvus bite costs.
            assertEquals(6, shield.m_41773_(), "vanilla wear: 1 + damage");
            assertTrue(steve.m_6117_(), "still blocking");
            assertFalse(steve.m_36335_().m_41519_(Items.f_42740_), "no cooldown");
        } finally {
            host.stop();
        }
    }

    @Test
    void sixthCountedHitTeleportsToTheTarget() {
        Launcher host = Launcher.start();
        try {
            // Placed at x 20 so the later check, a horizontal distance to the player under 10,
            // shows it really moved.
            CorvusEntity corvus = corvus(host, 20);
            host.tick();
            corvus.m_6710_(host.player);
            DamageSources damage = host.level.m_269111_();
            Vec3 start = corvus.m_20182_();
            float health = corvus.m_21223_();
            for (int i = 0; i < 5; i++) assertFalse(corvus.m_6469_(damage.drown(), 4F));
            // In-wall damage is cancelled too but never counted.
            for (int i = 0; i < 3; i++) assertFalse(corvus.m_6469_(damage.inWall(), 4F));
            // The position check below still passes after this hit, so fall damage is not counted;
            // otherwise it would be the sixth counted hit.
            assertFalse(corvus.m_6469_(damage.fall(), 4F));
            assertEquals(start, corvus.m_20182_(), "five counted hits leave it where it was");
            assertEquals(health, corvus.m_21223_());
            // Seeded so the jittered point starts above the ground (2), inside it (1) or below the
            // world (0).
            for (long seed : new long[]{2L, 1L, 0L}) {
                // Seed 2 uses the five hits already counted; the later seeds add five more first,
                // so the test expects the count to start over after each teleport.
                if (seed != 2L) for (int i = 0; i < 5; i++) corvus.m_6469_(damage.drown(), 4F);
                // Each round teleports from the same start point, so only the seed varies.
                corvus.m_6021_(start.f_82479_, start.f_82480_, start.f_82481_);
                // Reseeding the random makes each round's jitter repeatable.
                corvus.m_217043_().m_188584_(seed);
                assertFalse(corvus.m_6469_(damage.drown(), 4F));
                // Only x and z enter the distance, so the drop to ground height does not count.
                Vec3 to = host.player.m_20182_().m_82546_(corvus.m_20182_());
                assertTrue(Math.hypot(to.f_82479_, to.f_82481_) < 10, "teleported toward its target: " + corvus.m_20182_());
                assertFalse(corvus.m_213877_());
                // It lands on the grass, centred on the block, not inside it.
                assertEquals(F, corvus.m_20186_(), 1e-9, "seed " + seed);
                // A fractional part of 0.5 means centred; this also holds for negatives: -3.5 -
                // floor(-3.5) = -3.5 + 4 = 0.5.
                assertEquals(0.5, corvus.m_20185_() - Math.floor(corvus.m_20185_()), 1e-9);
                assertEquals(0.5, corvus.m_20189_() - Math.floor(corvus.m_20189_()), 1e-9);
            }
            // Knockback never moves it.
            Vec3 motion = corvus.m_20184_();
            corvus.m_147240_(2.0, -1.0, 0.0);
            assertEquals(motion, corvus.m_20184_());
        } finally {
            host.stop();
        }
    }

    /**
     * These values outlive the test, so any caller must write values back afterwards, as the timer
     * test does in finally.
     */
    static void timers(int noiseMin, int noiseMax, int spawnMin, int spawnMax) {
        ServerConfig.RESET_NOISE_MIN.set(noiseMin);
        ServerConfig.RESET_NOISE_MAX.set(noiseMax);
        ServerConfig.CAN_SPAWN_MIN.set(spawnMin);
        ServerConfig.CAN_SPAWN_MAX.set(spawnMax);
    }

    @Test
    void withoutATargetItDisappearsAndCutsTheTimers() {
        Launcher host = Launcher.start();
        // Single-element arrays let the listener lambda write them; -1 means the sound has not
        // been heard yet, and only the first occurrence is kept.
        int[] noiseAt = {-1};
        int[] tick = {0};
        BiConsumer<String, String> listener = (kind, detail) -> {
            if (detail.contains("PersonalHorrorSound") && noiseAt[0] < 0) noiseAt[0] = tick[0];
        };
        HostEffects.listen(listener);
        // Min equals max, so the noise countdown is exactly 20 ticks; the spawn timers are set far
        // beyond the test's short run.
        timers(20, 20, 1000000, 1000000);
        try {
            CorvusEntity corvus = corvus(host, 40);
            host.tick();
            corvus.m_6710_(null);
            for (int i = 0; i < 6; i++) corvus.m_6469_(host.level.m_269111_().fellOutOfWorld(), 4F);
            assertTrue(corvus.m_213877_(), "disappeared");
            // Counting starts at 2 because one host tick already passed after spawning; the
            // listener reads tick[0] during host.tick, so noiseAt gets the tick the sound fired
            // on, and 20 minus 30% of 20 gives 14.
            for (tick[0] = 2; tick[0] <= 20 && noiseAt[0] < 0; tick[0]++) host.tick();
            // The 20-tick noise countdown was cut by 30% of its minimum: 6 ticks.
            assertEquals(14, noiseAt[0], "background noise 6 ticks early");
        } finally {
            HostEffects.unlisten(listener);
            timers(6000, 12000, 12000, 24000);
            host.stop();
        }
    }
}
