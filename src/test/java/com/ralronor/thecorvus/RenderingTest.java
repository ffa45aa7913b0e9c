/*
 * Checks what the client draws for the mod's entities and effects by counting vertices per render
 * type over single ticks of a started Launcher. Each test spawns or sets up server-side objects
 * and ticks until a client copy exists. It then calls frame, which clears the vertex counters,
 * ticks once and reads the counts, and drawn filters those counts by texture path and, if asked,
 * render type name. Expected counts are built from quads of four vertices: portal ring segments,
 * pool bands, head cells and shard faces. Teardown turns entity culling back on and resets every
 * client config value the tests change, so no test inherits another's settings.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.client.CorvusRenderer;
import com.ralronor.thecorvus.client.DevourMote;
import com.ralronor.thecorvus.config.ClientConfig;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.BedWatcherEntity;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.BloodEffects;
import com.ralronor.thecorvus.util.CorvusRig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client rendering and the client side of rival devouring, through the launcher's client (one render of each entity per tick). */
class RenderingTest {
    /**
     * Texture fragment that picks out Corvus geometry in the counts; the portal ring and
     * death-pose clipping show up under it too.
     */
    private static final String LEG = "corvus_leg_material";
    /**
     * A new host for each test, started in start and stopped in stop.
     */
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start();
        // A creative player is never hunted, so the Corvus keeps still where it is put.
        host.player.m_143403_(GameType.CREATIVE);
        // Entity culling stays off for every test here and is switched back on in stop.
        host.mc.setCullEntities(false);
    }

    @AfterEach
    void stop() {
        host.stop();
        // The host is stopped before settings are restored; the three config values go back to
        // true, AUTO and false whether or not a test changed them.
        host.mc.setCullEntities(true);
        ClientConfig.CULL_INTERIOR.set(true);
        ClientConfig.EFFECTS.set(ClientConfig.Effects.AUTO);
        ClientConfig.RENDER_DIAGNOSTICS.set(false);
    }

    /** One tick; the vertices drawn in its frame per render type. */
    private Map<RenderType, Integer> frame() {
        // The counters are cleared first, so the map holds only this tick's frame.
        RenderType.resetDrawn();
        host.tick();
        return RenderType.drawnVertices();
    }

    /** Vertices whose texture path contains the text, optionally only of one render type name. */
    private static int drawn(Map<RenderType, Integer> frame, String texture, String typeName) {
        // The sum runs over every matching render type; a null typeName takes them all.
        return frame.entrySet().stream().filter(e -> e.getKey().texture().toString().contains(texture)
                && (typeName == null || e.getKey().name().equals(typeName))).mapToInt(Map.Entry::getValue).sum();
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(host.level);
        // Placed with both rotations at zero, then added to the server level.
        entity.m_7678_(x, y, z, 0, 0);
        host.level.m_7967_(entity);
        return entity;
    }

    private <T extends Entity> T client(T entity) {
        // Looks the entity up by id in the client level; the result is null until the client has
        // its copy and again once the copy is gone.
        @SuppressWarnings("unchecked") T mirror = (T) host.mc.f_91073_.m_6815_(entity.m_19879_());
        return mirror;
    }

    @Test
    void corvusRendersTheRigPoseThroughCorvusModelWithInteriorFacesCulledPerConfig() {
        // Hatched from an egg, it emerges: a pose far from rest.
        CorvusEntity corvus = (CorvusEntity) ModEntityTypes.corvus.get().m_262496_(host.level,
                new BlockPos(0, Launcher.FLOOR + 1, 6), MobSpawnType.SPAWN_EGG);
        // Two ticks so the client copy exists and has been drawn once.
        host.tick(2);
        // Counted under the current interior culling, which stop leaves at true.
        int culled = drawn(frame(), LEG, null);
        CorvusEntity mirror = client(corvus);
        CorvusRenderer renderer = (CorvusRenderer) host.mc.m_91290_().m_114382_(mirror);
        // The rig pose at partial tick 1, compared with the renderer's bones as left by the frame
        // just drawn.
        CorvusRig.Pose pose = mirror.rig(1F);
        boolean posed = false;
        // Each listed bone must match its rig rotation within 1e-5; posed records whether any rig
        // rotation is larger than 0.1 in length.
        for (String name : List.of("torso", "rightarm", "leftarm", "lowerright", "rightleg", "leftlow", "tail_05")) {
            var bone = renderer.getGeoModel().getAnimationProcessor().getBone(name);
            Vec3 rig = new Vec3(pose.bones.get(name).rotation().x, pose.bones.get(name).rotation().y, pose.bones.get(name).rotation().z);
            assertEquals(0, rig.m_82554_(new Vec3(bone.getRotX(), bone.getRotY(), bone.getRotZ())), 1.0E-5, name);
            posed |= rig.m_82553_() > 0.1;
        }
        assertTrue(posed, "the rig bends some bone away from rest");
        // The placeholder torso holds a plate whose inner face lies inside the torso box: one quad.
        ClientConfig.CULL_INTERIOR.set(false);
        // With interior culling off, exactly 4 more vertices are drawn, which is one quad.
        assertEquals(culled + 4, drawn(frame(), LEG, null));
    }

    @Test
    void corvusDrawsThePortalRingWhilePortalingAndIsClippedInDeathPoses() {
        CorvusEntity corvus = spawn(ModEntityTypes.corvus.get(), 0.5, Launcher.FLOOR + 1, 6.5);
        // Culling is off, so every count in this test includes interior faces.
        ClientConfig.CULL_INTERIOR.set(false);
        host.tick(2);
        int whole = drawn(frame(), LEG, null);
        // Instinct 20 with a target 2.1 blocks ahead starts the portal; three ticks let the client
        // show the ring.
        corvus.setInstinct(20, corvus.m_20182_().m_82520_(0, 0, 2.1));
        host.tick(3);
        // 32 ring segments, each a quad at two depths.
        assertEquals(whole + 32 * 2 * 4, drawn(frame(), LEG, null));
        // Instinct 0 ends it, and two ticks later the count is back to whole.
        corvus.setInstinct(0, Vec3.f_82478_);
        host.tick(2);
        assertEquals(whole, drawn(frame(), LEG, null));

        // At zero health, after a generic death, deathPose must be one of 1, 2 or 3.
        corvus.m_21153_(0F);
        corvus.m_6667_(host.level.m_269111_().generic());
        assertTrue(corvus.deathPose() >= 1 && corvus.deathPose() <= 3, "pose " + corvus.deathPose());
        boolean cut = false;
        // Over six frames, at least one count must differ from whole.
        for (int i = 0; i < 6; i++) {
            Map<RenderType, Integer> frame = frame();
            // Clipped geometry never takes the back-face-culled material.
            assertEquals(0, drawn(frame, LEG, "entity_cutout"));
            cut |= drawn(frame, LEG, null) != whole;
        }
        assertTrue(cut, "the ground plane cuts the lying body");
    }

    @Test
    void bedWatcherRisesBesideTheBed() {
        // The bed faces north, with its head one block north of the foot.
        BlockPos foot = new BlockPos(3, Launcher.FLOOR + 1, 3), head = foot.m_121945_(Direction.NORTH);
        var bed = Blocks.RED_BED.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH);
        host.level.m_46597_(foot, bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        host.level.m_46597_(head, bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        double chance = ServerConfig.BED_WATCH_CHANCE.get();
        // A chance of 1.0 makes the watcher appear on every sleep; the old value is put back in
        // finally.
        ServerConfig.BED_WATCH_CHANCE.set(1.0);
        try {
            assertTrue(host.player.startSleepInBed(head));
            host.tick(2);
            // Exactly one watcher within 6 blocks of the player's bounding box.
            List<BedWatcherEntity> watchers = host.level.m_45976_(BedWatcherEntity.class, host.player.m_20191_().m_82400_(6));
            assertEquals(1, watchers.size());
            BedWatcherEntity watcher = client(watchers.get(0));
            List<Integer> hidden = new ArrayList<>(), rising = new ArrayList<>(), risen = new ArrayList<>();
            // Sixty frames, each filed as hidden, rising or risen by the client copy's emergence
            // at partial tick 1, with 0.001 and 0.999 as the limits.
            for (int i = 0; i < 60; i++) {
                // All of the mod's entity textures are counted here, not only the watcher's.
                int vertices = drawn(frame(), "thecorvus:textures/entity/", null);
                float emergence = watcher.emergence(1F);
                (emergence <= 0.001F ? hidden : emergence < 0.999F ? rising : risen).add(vertices);
            }
            // Below the floor it draws nothing; rising through it, the floor plane cuts it; risen, it is whole.
            assertTrue(hidden.stream().allMatch(v -> v == 0) && !hidden.isEmpty(), hidden.toString());
            // All risen frames share one positive count, and at least one rising frame has a
            // positive count different from it.
            assertTrue(!risen.isEmpty() && risen.stream().allMatch(v -> v.equals(risen.get(0)) && v > 0), risen.toString());
            assertTrue(rising.stream().anyMatch(v -> v > 0 && !v.equals(risen.get(0))), rising.toString());
        } finally {
            ServerConfig.BED_WATCH_CHANCE.set(chance);
        }
    }

    @Test
    void bloodDropsPoolsAndStreamsDrawWithFewerPoolBandsOnLowEffects() {
        // On FULL the pool draws both its bands.
        ClientConfig.EFFECTS.set(ClientConfig.Effects.FULL);
        // A pool 16 blocks ahead of the camera: two bands of 24 quads, one band on LOW.
        BloodEffects.stain(host.level, new Vec3(0.5, Launcher.FLOOR + 1, 16.5), 1F, 0.5F, 0F);
        host.tick();
        // 2 bands of 24 quads at 4 vertices each: 192.
        assertEquals(2 * 24 * 4, drawn(frame(), "fluid_white", null));
        ClientConfig.EFFECTS.set(ClientConfig.Effects.LOW);
        // The same pool on LOW gives 24 quads, 96 vertices; this count is the baseline for the
        // stream check below.
        int pool = drawn(frame(), "fluid_white", null);
        assertEquals(24 * 4, pool);

        BloodEffects.drops(host.level, new Vec3(0.5, Launcher.FLOOR + 3, 5.5), 9, 0.2);
        assertTrue(drawn(frame(), "blood_pool", null) > 0, "falling drops");
        // A fragment set up with the player's id and part 0, floating two blocks above the floor.
        BodyFragmentEntity body = spawn(ModEntityTypes.BODY_FRAGMENT.get(), 0.5, Launcher.FLOOR + 2, 5.5);
        body.configure(host.player.m_20148_(), 0);
        host.tick();
        // Three bleeds, each followed by a tick, then a fourth just before the counted frame.
        for (int i = 0; i < 3; i++) {
            body.bleed(host.level, false, 1F);
            host.tick();
        }
        body.bleed(host.level, false, 1F);
        // The pool is still drawn, so anything above pool comes from the stream.
        assertTrue(drawn(frame(), "fluid_white", null) > pool, "the wound stream");
    }

    @Test
    void bodyFragmentsDrawBothHalvesWithTheBrokenHeadAndThePlayersEquipment() {
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        host.player.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        BodyFragmentEntity upper = null;
        // Parts 0 and 1 are spawned at the same spot with the player's equipment copied; part 0 is
        // kept as upper.
        for (int part = 0; part < 2; part++) {
            BodyFragmentEntity fragment = ModEntityTypes.BODY_FRAGMENT.get().m_20615_(host.level);
            fragment.configure(host.player.m_20148_(), part);
            fragment.copyEquipment(host.player);
            fragment.setSceneTick(100);
            fragment.m_6034_(0.5, Launcher.FLOOR + 2, 4.5);
            host.level.m_7967_(fragment);
            if (part == 0) upper = fragment;
        }
        host.tick();
        // The texture the renderer reports for the upper fragment; skin vertices are counted by
        // this path.
        String skin = host.mc.m_91290_().m_114382_(client(upper)).m_5478_(client(upper)).toString();
        int[] skinVertices = new int[4];
        for (int stage = 0; stage <= 3; stage++) {
            // Each head damage stage is set before its frame, and the item render log is cleared
            // so only this frame's items count.
            upper.damageHead(stage);
            host.mc.m_91291_().clearRendered();
            Map<RenderType, Integer> frame = frame();
            skinVertices[stage] = drawn(frame, skin, null);
            // The helmet and the leggings: the held upper fragment draws the lower half too.
            assertTrue(drawn(frame, "iron_layer_1", null) > 0 && drawn(frame, "iron_layer_2", null) > 0, frame.toString());
            // In every stage the main-hand item must be drawn in the third-person right hand.
            assertTrue(host.mc.m_91291_().rendered().stream().anyMatch(r -> r.stack().m_41720_() == Items.f_42383_
                    && r.context() == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND));
        }
        // Cells broken off per stage, each leaving fewer outer faces: 94, 80 and 76 of the head's 96.
        assertEquals((94 - 80) * 4, skinVertices[1] - skinVertices[2]);
        // Stage 2 to 3 removes 80 - 76 = 4 outer faces, 16 vertices, just as stage 1 to 2 removes
        // 14 faces, 56 vertices.
        assertEquals((80 - 76) * 4, skinVertices[2] - skinVertices[3]);
        // Stages 0 and 1 only need to differ.
        assertNotEquals(skinVertices[0], skinVertices[1]);
    }

    @Test
    void skullShardsDraw() {
        spawn(ModEntityTypes.SKULL_SHARD.get(), 1, Launcher.FLOOR + 1.5, 4);
        host.tick();
        // One cube of six quads: 24 vertices.
        assertEquals(6 * 4, drawn(frame(), "bone_block_side", null));
    }

    @Test
    void renderDiagnosticsLogRenderTimeWithFpsEveryFiveSeconds() {
        spawn(ModEntityTypes.corvus.get(), 0.5, Launcher.FLOOR + 1, 6.5);
        host.tick();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for an auto-flushing capture and put back in finally even if the
        // loop throws.
        System.setErr(new PrintStream(log, true));
        long start = System.nanoTime();
        try {
            // Diagnostics start only once the capture is in place; ticks run until the first
            // report appears or 20 seconds pass.
            ClientConfig.RENDER_DIAGNOSTICS.set(true);
            while (!log.toString().contains("Corvus render:") && System.nanoTime() - start < 20_000_000_000L) host.tick();
        } finally {
            System.setErr(err);
        }
        // The first report came no sooner than five seconds.
        assertTrue(System.nanoTime() - start >= 5_000_000_000L);
        // The line must give the render and sampled counts, total and per-render microseconds, and
        // an fps of at least 1, as its first digit is 1 to 9.
        assertTrue(log.toString().matches("(?s).*Corvus render: \\d+ renders \\(\\d+ sampled\\), \\d+ us in all, \\d+ us each, fps=[1-9]\\d*.*"), log.toString());
    }

    @Test
    void devourMotesCircleTheDevouringCorvusAndTheVictimIsHiddenFromTick146() {
        CorvusEntity corvus = spawn(ModEntityTypes.corvus.get(), 0.5, Launcher.FLOOR + 1, 6.5);
        // Within reach of the jaw.
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5, Launcher.FLOOR + 1, 7);
        // begin is tried again after each tick, up to 20 times, until the devour scene reports
        // active.
        for (int i = 0; i < 20 && !corvus.rivals().active(); i++) {
            host.tick();
            corvus.rivals().begin(zombie);
        }
        assertTrue(corvus.rivals().active(), "the devour scene runs");
        CorvusEntity mirror = client(corvus);
        boolean shown = false, motes = false;
        // Frames run until the zombie's client copy is gone or the copy's instinct time, at
        // partial tick 0, reaches 160.
        while (client(zombie) != null && mirror.instinctTime(0F) < 160F) {
            int victim = drawn(frame(), "textures/entity/zombie", null);
            // Time at partial tick 1 matches the frame just drawn; from 146 on, the zombie must
            // draw nothing.
            float time = mirror.instinctTime(1F);
            if (time >= 146F) assertEquals(0, victim, "hidden at " + time);
            else shown |= victim > 0;
            // Every DevourMote among the client particles must be within 6 blocks of the client
            // Corvus.
            for (Particle mote : host.mc.f_91061_.particles())
                if (mote instanceof DevourMote) {
                    motes = true;
                    assertTrue(new Vec3(mote.x(), mote.y(), mote.z()).m_82554_(mirror.m_20182_()) < 6, "mote near the Corvus");
                }
        }
        assertTrue(shown, "held, the victim is drawn at the jaw");
        assertTrue(motes, "devour motes");
        // The scene must have reached 146, so the loop did not end only because the zombie's copy
        // vanished earlier.
        assertTrue(mirror.instinctTime(0F) >= 146F);
    }
}
