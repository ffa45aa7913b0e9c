/*
 * Checks the Corvus hunger count. Players it kills count as meals, and after the number of meals
 * it rolled, it rests, drops its target, goes at least 48 blocks from the kill spot and is removed
 * after entering its portal mode. The dimension's population wait then ends when its rest ends.
 * The helpers spawn a Corvus at x 4, place new players at 2.5, 2.5, kill them with a 1000-damage
 * hit from the Corvus, and read hunger through its saved tag.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.CorvusPopulation;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** After as many player kills as it rolled, the Corvus rests, drops its target, leaves the spot and portals out. */
class HungerTest {
    /**
     * Standing height, one above the launcher floor, shared by the Corvus and the players.
     */
    static final int F = Launcher.FLOOR + 1;

    static CorvusEntity corvus(Launcher host) {
        // Spawned with MOB_SUMMONED through the entity type, and cast because the call returns a
        // general entity.
        return (CorvusEntity) ModEntityTypes.corvus.get().m_262496_(host.level, new BlockPos(4, F, 0), MobSpawnType.MOB_SUMMONED);
    }

    static ServerPlayer newPlayer(Launcher host, String name) {
        ServerPlayer player = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(2.5, F, 2.5, 0, 0);
        host.server.m_6846_().placeNewPlayer(player);
        return player;
    }

    static ServerPlayer kill(Launcher host, CorvusEntity corvus, String name) {
        ServerPlayer victim = newPlayer(host, name);
        // The victim is made the Corvus's target first, so the later check that the target is
        // dropped has something to drop.
        corvus.m_6710_(victim);
        // 1000 damage with the Corvus as attacker, so the hit kills outright and the kill is
        // credited to it.
        victim.m_6469_(corvus.m_269291_().m_269333_(corvus), 1000F);
        return victim;
    }

    /**
     * Reads hunger through save, so tests see the stored keys, such as Meals, rather than live
     * fields.
     */
    static CompoundTag hunger(CorvusEntity corvus) {
        CompoundTag tag = new CompoundTag();
        corvus.hunger().save(tag);
        return tag;
    }

    @Test
    void fedCorvusRestsLeavesAndPortalsOut() {
        Launcher host = Launcher.start();
        try {
            CorvusEntity corvus = corvus(host);
            host.tick();
            // Seeded so that the first kill rolls a goal of two.
            corvus.m_217043_().m_188584_(2L);
            kill(host, corvus, "Victim1");
            // One meal is counted, but the goal of two is not met yet, so the Corvus is not busy.
            assertFalse(corvus.hunger().busy(), "one kill of two");
            host.tick();
            ServerPlayer victim = kill(host, corvus, "Victim2");
            // The second meal meets the goal, and the Corvus is busy immediately after the kill
            // call.
            assertTrue(corvus.hunger().busy() && !victim.m_6084_(), "rests after the second");
            assertNull(corvus.m_5448_(), "target dropped");
            Vec3 spot = new Vec3(2.5, F, 2.5);
            double farthest = 0;
            boolean portal = false;
            // Up to 800 ticks, stopping once the Corvus is removed. Each tick also checks that it
            // never takes a new target while resting.
            for (int i = 0; i < 800 && !corvus.m_213877_(); i++) {
                host.tick();
                assertNull(corvus.m_5448_());
                farthest = Math.max(farthest, corvus.m_20182_().m_82554_(spot));
                // Sticky flag: set once instinctMode reads 20, the value this test treats as
                // portalling.
                portal |= corvus.instinctMode() == 20;
            }
            // The greatest distance from the kill spot seen during the loop must reach 48.
            assertTrue(farthest >= 48, "left the kill spot: " + farthest);
            assertTrue(portal && corvus.m_213877_(), "portalled out");
            // The population's until value equals the rest end, so no Corvus returns before the
            // rest is over.
            assertEquals(corvus.hunger().restUntil(), CorvusPopulation.get(host.level).until(), "no return before the rest ends");
        } finally {
            host.stop();
        }
    }

    @Test
    void onlyPlayersKilledByTheCorvusCount() {
        Launcher host = Launcher.start();
        try {
            CorvusEntity corvus = corvus(host);
            host.tick();
            // A zombie killed by the Corvus, and then a player killed by the zombie; neither
            // should count.
            Zombie zombie = (Zombie) EntityType.ZOMBIE.m_262496_(host.level, new BlockPos(-4, F, 0), MobSpawnType.MOB_SUMMONED);
            zombie.m_6469_(corvus.m_269291_().m_269333_(corvus), 1000F);
            ServerPlayer other = newPlayer(host, "Other");
            other.m_6469_(host.level.m_269111_().m_269333_(zombie), 1000F);
            assertFalse(zombie.m_6084_() || other.m_6084_());
            // Meals must read 0 after both deaths.
            assertEquals(0, hunger(corvus).m_128451_("Meals"), "a zombie or another killer's victim is no meal");
        } finally {
            host.stop();
        }
    }
}
