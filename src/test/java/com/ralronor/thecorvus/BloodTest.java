/*
 * Spawns blood through BloodEffects and through a bleeding BodyFragmentEntity in a fresh Launcher
 * world, then follows the resulting drops and streams tick by tick. The first test covers a burst
 * falling and pooling on the ground, a drop merging into a pool, a stain growing an existing pool,
 * and pools drying within a bounded window. The second covers a stream fed by repeated bleed calls
 * reaching the ground and leaving a stain under the wound. Both tests store their host in the host
 * field so the shared @AfterEach can stop it.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronor.thecorvus.entities.BloodDropEntity;
import com.ralronor.thecorvus.entities.BloodStreamEntity;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.BloodEffects;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Blood drops fall, pool and merge; streams from a bleeding body fall and stain the ground. */
class BloodTest {
    private static final double GROUND = Launcher.FLOOR + 1;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * The condition is checked before each tick, so no ticks run if done already holds. It returns
     * the final state, which is false when ticks run out first.
     */
    private boolean await(int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) host.tick();
        return done.getAsBoolean();
    }

    /**
     * Finds drops within 6 blocks of a point. The points center and dry are 15 blocks apart in x
     * and z, so their searches never overlap.
     */
    private List<BloodDropEntity> drops(Vec3 around) {
        return host.level.m_45976_(BloodDropEntity.class, new AABB(around, around).m_82400_(6));
    }

    @Test
    void dropsLandPoolMergeAndDryUp() {
        host = Launcher.start();
        Vec3 center = new Vec3(6.5, GROUND + 1.5, 6.5);
        BloodEffects.burst(host.level, center);
        List<BloodDropEntity> burst = drops(center);
        assertEquals(4, burst.size(), "a burst of ten makes four drops");
        assertTrue(await(60, () -> drops(center).stream().allMatch(BloodDropEntity::landed)), "all landed or merged");
        // GROUND is one above Launcher.FLOOR, the top of the floor blocks, so each pool must rest
        // exactly on it.
        for (BloodDropEntity pool : drops(center)) assertEquals(GROUND, pool.m_20186_(), 1e-6, "pools lie on the grass");

        BloodDropEntity pool = drops(center).get(0);
        float size = pool.size();
        BloodDropEntity drop = ModEntityTypes.BLOOD_DROP.get().m_20615_(host.level);
        drop.m_146884_(pool.m_20182_().m_82520_(0, 1.0, 0));
        drop.setSize(0.2F);
        host.level.m_7967_(drop);
        assertTrue(await(30, drop::m_213877_), "a drop landing on a pool is taken in");
        // Merging adds areas: the new size squared is the old size squared plus 0.2 squared times
        // 0.4. For a pool of 0.3 this gives sqrt(0.09 + 0.016), about 0.326.
        assertEquals(Math.sqrt(size * size + 0.2 * 0.2 * 0.4), pool.size(), 1e-4, "the pool grows by the drop's area");

        Vec3 dry = new Vec3(-8.5, GROUND + 0.3, -8.5);
        BloodEffects.stain(host.level, dry, 0.2F, 1.25F, 0F);
        assertEquals(1, drops(dry).size());
        BloodDropEntity stain = drops(dry).get(0);
        // The stain is dropped from 0.3 above GROUND, yet it must be already landed, lying exactly
        // on GROUND and keeping the stretch of 1.25 it was given.
        assertTrue(stain.landed() && stain.m_20186_() == GROUND && stain.stretch() == 1.25F);
        BloodEffects.stain(host.level, dry.m_82520_(0.1, 0, 0), 0.2F, 1.25F, 0F);
        assertEquals(1, drops(dry).size(), "a stain on a pool grows it");
        assertTrue(stain.size() > 0.2F);

        // The stain must still be alive after 380 ticks, and both areas must be empty within 40
        // more, which bounds the drying time from both sides.
        host.tick(380);
        assertTrue(stain.m_6084_(), "still there short of 400 ticks");
        assertTrue(await(40, () -> drops(dry).isEmpty() && drops(center).isEmpty()), "pools dry up");
    }

    @Test
    void streamFallsAndStainsTheGround() {
        host = Launcher.start();
        BodyFragmentEntity body = ModEntityTypes.BODY_FRAGMENT.get().m_20615_(host.level);
        body.m_146884_(new Vec3(-5.5, GROUND + 2.5, 4.5));
        body.configure(UUID.randomUUID(), 1);
        host.level.m_7967_(body);
        // The first bleed creates the stream. The ten later calls, four ticks apart, must feed
        // that same stream rather than add new ones.
        body.bleed(host.level, false, 1.0F);
        BloodStreamEntity stream = host.level.m_45976_(BloodStreamEntity.class, body.m_20191_().m_82400_(2)).get(0);
        for (int i = 0; i < 10; i++) {
            host.tick(4);
            body.bleed(host.level, false, 1.0F);
        }
        assertEquals(1, host.level.m_45976_(BloodStreamEntity.class, body.m_20191_().m_82400_(2)).size(), "fed, not replaced");
        assertNotNull(stream.terminal(), "the stream reaches the ground");
        assertEquals(GROUND, stream.terminal().f_82480_, 0.02);
        Vec3 wound = body.getWoundPosition();
        assertTrue(drops(wound).stream().anyMatch(p -> p.landed() && p.m_20186_() == GROUND
                && Math.hypot(p.m_20185_() - wound.f_82479_, p.m_20189_() - wound.f_82481_) < 1.0), "a stain under the wound");
        // Bleeding stops after the loop, so the stream has at most 20 ticks to end once it is no
        // longer fed.
        assertTrue(await(20, stream::m_213877_), "an unfed stream ends");
    }
}
