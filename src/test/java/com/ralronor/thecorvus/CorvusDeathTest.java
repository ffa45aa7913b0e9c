/*
 * Kills Corvus entities made with CorvusLifeTest's summon and fill helpers and checks what
 * follows. This covers damage on a part hitbox reaching the body, which death pose is chosen from
 * where it died, the body's box shrinking, and how many ticks pass before removal. Effects
 * reported to HostEffects are captured through a listener that finally always unregisters.
 */
package com.ralronor.thecorvus;

import static com.ralronor.thecorvus.CorvusLifeTest.F;
import static com.ralronor.thecorvus.CorvusLifeTest.STONE;
import static com.ralronor.thecorvus.CorvusLifeTest.fill;
import static com.ralronor.thecorvus.CorvusLifeTest.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusPart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** Death poses, body removal and part hitboxes; the landing spot of teleportToTarget. */
class CorvusDeathTest {
    @Test
    void partHitboxesForwardDamageAndTheKilledBodyLiesThenGoes() {
        Launcher host = Launcher.start();
        List<String> effects = new ArrayList<>();
        // Only effect kinds starting with entity are kept, so the list holds entity records and
        // the assert message stays short.
        BiConsumer<String, String> listener = (kind, detail) -> { if (kind.startsWith("entity")) effects.add(kind + " " + detail); };
        try {
            CorvusEntity corvus = summon(host, 10, F + 1, 0, MobSpawnType.MOB_SUMMONED);
            host.player.m_6842_(true);
            host.tick(2);
            CorvusPart head = null;
            for (CorvusPart part : corvus.getParts()) if (part.bone.equals("HEAD")) head = part;
            // The head part's box must start more than 3.5 above the body's feet, so it is a
            // separate, raised hitbox.
            assertTrue(head.m_20191_().f_82289_ > corvus.m_20186_() + 3.5, "the head box sits up on the body");
            assertTrue(head.m_6469_(host.level.m_269111_().playerAttack(host.player), 5F));
            // Health of 195 is the starting 200 less the 5 dealt to the head, so the part passes
            // on the whole amount.
            assertEquals(195F, corvus.m_21223_(), "a part passes its damage on");

            HostEffects.listen(listener);
            // 1000 damage is far above its health, so this single hit kills it. The listener is
            // registered just before so the removal record is caught.
            corvus.m_6469_(host.level.m_269111_().genericKill(), 1000F);
            assertEquals(1, corvus.deathPose(), "killed standing still");
            int removedAt = -1;
            // Ticks one at a time to find the exact tick of removal, giving up after 110.
            for (int t = 1; t <= 110 && removedAt < 0; t++) {
                host.tick();
                if (t == 12) assertEquals(0.65F, corvus.m_20206_(), 1e-4, "the body's box shrinks");
                if (corvus.m_213877_()) removedAt = t;
            }
            // Allows one tick either side of 100, depending on where the count starts.
            assertTrue(removedAt >= 99 && removedAt <= 101, "removed after 100 ticks, at " + removedAt);
            assertEquals(Entity.RemovalReason.KILLED, corvus.m_146911_());
            assertTrue(effects.contains("entity- " + corvus.describe()), effects.toString());
        } finally {
            HostEffects.unlisten(listener);
            host.stop();
        }
    }

    @Test
    void deathPoseFollowsWhereItDiedAndDecidesHowLongTheBodyStays() {
        Launcher host = Launcher.start();
        try {
            // Water fills x 10 to 16 from two below F up to F, and the swimmer is summoned inside
            // it.
            fill(host, 10, F - 2, -3, 16, F, 3, Blocks.f_49990_.m_49966_());
            // A stone roof at F + 3 over the crouched spawn leaves two blocks of headroom above F
            // + 1.
            fill(host, -22, F + 3, -2, -18, F + 3, 2, STONE);
            CorvusEntity swimmer = summon(host, 13, F - 2, 0, MobSpawnType.MOB_SUMMONED);
            CorvusEntity crouched = summon(host, -20, F + 1, 0, MobSpawnType.NATURAL);
            host.tick(3);
            swimmer.m_6469_(host.level.m_269111_().genericKill(), 1000F);
            crouched.m_6469_(host.level.m_269111_().genericKill(), 1000F);
            assertEquals(4, swimmer.deathPose(), "died in water");
            assertEquals(3, crouched.deathPose(), "died compact under a low ceiling");
            // No removal after 47 ticks but removal after 49 means poses above 3 go at tick 48.
            // The crouched body, pose 3, must still be there.
            host.tick(47);
            assertFalse(swimmer.m_213877_());
            host.tick(2);
            assertTrue(swimmer.m_213877_(), "poses above 3 are removed after 48 ticks");
            assertFalse(crouched.m_213877_(), "poses up to 3 stay 100 ticks");
        } finally {
            host.stop();
        }
    }
}
