/*
 * Runs the Corvus finisher end to end in a launcher world: a Corvus a few blocks from a low-health
 * player starts the grab on its own, and the server is then ticked while the tests watch the held
 * player, the two body fragment entities, the effects reported through HostEffects and the
 * Corvus's execution tick. The first test follows the grab to the player's death and checks the
 * damage source and the scene packets that both connected players receive. The second checks what
 * a grab blocks and that switching to creative undoes all of it. The third checks that a player
 * caught in the air stays held and connected.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.ralronor.thecorvus.entities.BloodDropEntity;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.SkullShardEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.CorvusAttackManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The finisher grab, as the Corvus's chase goal starts it and the server tick drives it. */
class FinisherTest {
    /**
     * Assigned at the start of each test, so stop() can end that test's world even when an
     * assertion fails.
     */
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A Corvus of its entity type at x, 0.5, its random seeded so that it hunts the player at once. */
    private static CorvusEntity corvus(Launcher host, double x) {
        CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
        // A fixed seed makes the Corvus's random rolls repeat on every run, so the grab starts
        // within the tests' tick limits.
        corvus.m_217043_().m_188584_(0L);
        corvus.m_7678_(x, Launcher.FLOOR + 1, 0.5, 90, 0);
        // Added to the level so that host ticks advance it.
        host.level.m_7967_(corvus);
        return corvus;
    }

    /**
     * Checks done before every tick and stops early once it holds. It returns the final check so
     * callers can assert on it, and a condition that is already true costs no tick.
     */
    private static boolean await(Launcher host, int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) host.tick();
        return done.getAsBoolean();
    }

    /**
     * Lists the level's entities of the given type near the player, with 24 as the margin around
     * the player's bounding box.
     */
    private static <T extends Entity> List<T> around(Launcher host, Class<T> type) {
        return host.level.m_45976_(type, host.player.m_20191_().m_82400_(24));
    }

    @Test
    void corvusFinishesALowHealthPlayer() {
        host = Launcher.start();
        // A bystander about 41 blocks from the player's spot, there to check that the scene
        // packets reach other players too.
        ServerPlayer alex = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Alex"));
        alex.m_7678_(-40.5, Launcher.FLOOR + 1, 0.5, 0, 0);
        host.server.m_6846_().placeNewPlayer(alex);
        ServerPlayer steve = host.player;
        // The head item is looked for later on both fragments, so it must carry over to them.
        steve.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        steve.m_21153_(3.0F);
        List<String> effects = new ArrayList<>();
        // Each effect is recorded as "kind detail", and the later checks match that text by prefix
        // or substring.
        BiConsumer<String, String> listener = (kind, detail) -> effects.add(kind + " " + detail);
        HostEffects.listen(listener);
        CorvusEntity corvus = corvus(host, 4.0);
        // The test never calls tryStart here, so the Corvus must start the grab by itself within
        // 100 ticks.
        assertTrue(await(host, 100, () -> CorvusAttackManager.isGrabbed(steve)), "grab started");
        Vec3 start = steve.m_20182_();
        host.tick(30);
        // The camera path ends 3.8 ahead of the Corvus, 2.6 to the side and 1.4 up.
        assertTrue(steve.m_20182_().m_82554_(start) > 1.0, "held and moved along the camera path");
        // Worked: sqrt(14.44 + 6.76 + 1.96) = sqrt(23.16), about 4.81 blocks between player and
        // Corvus, to within 0.001.
        assertEquals(Math.sqrt(3.8 * 3.8 + 2.6 * 2.6 + 1.4 * 1.4), steve.m_20182_().m_82554_(corvus.m_20182_()), 1e-3);
        // The test's second case names these states as visibility and gravity. The Corvus's
        // execution tick must also be above 30.
        assertTrue(steve.m_20145_() && steve.m_20068_() && corvus.getExecutionTick() > 30);
        List<BodyFragmentEntity> halves = around(host, BodyFragmentEntity.class);
        // Exactly two fragments, each tied to the player's UUID and wearing the head item.
        assertEquals(2, halves.size());
        for (BodyFragmentEntity half : halves) {
            assertEquals(steve.m_20148_(), half.getOwnerUuid());
            assertEquals(Items.f_42468_, half.equipment(EquipmentSlot.HEAD).m_41720_());
        }
        // Equality, not at-least: the wait ends only when exactly three head_impact effects have
        // been recorded.
        assertTrue(await(host, 60, () -> effects.stream().filter(e -> e.contains("head_impact")).count() == 3), "three slams");
        assertFalse(around(host, SkullShardEntity.class).isEmpty(), "skull cells broke off");
        assertTrue(await(host, 60, () -> around(host, BloodDropEntity.class).stream().anyMatch(BloodDropEntity::landed)), "blood pooled");
        // Allows up to 200 ticks for both halves to be released and to settle.
        assertTrue(await(host, 200, () -> halves.stream().allMatch(h -> h.isReleased() && h.hasSettled())), "halves released and settled");
        assertTrue(await(host, 40, () -> !steve.m_6084_()), "player died");
        // The damage effect must name the player and carry the thecorvus:finisher source.
        assertTrue(effects.stream().anyMatch(e -> e.startsWith("damage Steve") && e.contains("thecorvus:finisher")), "finisher damage");
        for (String name : new String[] {"Steve", "Alex"})
            assertEquals(2, effects.stream().filter(e -> e.startsWith("packet thecorvus:main CaptureSceneSound -> " + name)).count(), "scene start and end sent to " + name);
        // Settled halves are not removed, unlike the cancelled grab in the next test, where both
        // are discarded.
        assertTrue(halves.stream().allMatch(h -> !h.m_213877_()), "settled halves stay");
        // Unregistered so that later tests do not record into this list.
        HostEffects.unlisten(listener);
    }

    @Test
    void grabbedPlayerIsShieldedAndCreativeCancelsWithEverythingRestored() {
        host = Launcher.start();
        ServerPlayer steve = host.player;
        steve.m_21153_(3.0F);
        CorvusEntity corvus = corvus(host, 4.0);
        // Out of reach: refused, nothing touched.
        assertFalse(CorvusAttackManager.tryStart(corvus, steve));
        // The refused call must leave no grab, gravity unchanged and the execution tick at zero.
        assertFalse(CorvusAttackManager.isGrabbed(steve) || steve.m_20068_() || corvus.getExecutionTick() != 0);
        assertTrue(await(host, 100, () -> CorvusAttackManager.isGrabbed(steve)), "grab started");
        // A second tryStart on a player who is already held also returns false.
        assertFalse(CorvusAttackManager.tryStart(corvus, steve), "one grab per player");
        // The spot that cancelling must return the player to; the check below calls it where the
        // grab found the player.
        Vec3 start = new Vec3(0.5, Launcher.FLOOR + 1, 0.5);
        host.tick(40);
        // A hit from the Corvus while held returns false, and health stays at 3.
        assertFalse(steve.m_6469_(steve.m_269291_().m_269333_(corvus), 5.0F), "hit cancelled");
        assertEquals(3.0F, steve.m_21223_());
        // Travel to another dimension is refused while held: the call returns null and the player
        // stays in the launcher level.
        assertNull(steve.m_5489_(host.server.m_129880_(Level.f_46429_)), "dimension change refused");
        assertSame(host.level, steve.m_9236_());
        List<BodyFragmentEntity> halves = around(host, BodyFragmentEntity.class);
        assertEquals(2, halves.size());
        // Switching to creative is the cancel path, and a single tick completes it.
        steve.m_143403_(GameType.CREATIVE);
        host.tick();
        assertFalse(CorvusAttackManager.isGrabbed(steve));
        assertFalse(steve.m_20068_() || steve.m_20147_() || steve.m_20145_(), "gravity, vulnerability, visibility back");
        // Position must be back within 0.1 of the starting spot.
        assertTrue(steve.m_20182_().m_82554_(start) < 0.1, "back where the grab found it: " + steve.m_20182_());
        assertTrue(steve.m_6084_() && !steve.f_8906_.isFloating());
        assertTrue(halves.stream().allMatch(h -> h.m_213877_()), "halves discarded");
        assertEquals(0, corvus.getExecutionTick());
        // The Corvus is freed as well: m_21525_ and pleaseStopMoving must both be cleared.
        assertFalse(corvus.m_21525_() || corvus.pleaseStopMoving);
        // The same dimension change that was refused during the grab now succeeds.
        assertNotNull(steve.m_5489_(host.server.m_129880_(Level.f_46429_)), "free to travel again");
    }

    @Test
    void playerCaughtInMidAirIsNotKickedForFlying() {
        host = Launcher.start();
        ServerPlayer steve = host.player;
        steve.m_21153_(3.0F);
        // Gravity is off and the player is 0.7 above standing height, so the player hangs in the
        // air.
        steve.m_20242_(true);
        steve.m_6034_(0.5, Launcher.FLOOR + 1.7, 0.5);
        host.tick(30);
        // After 30 ticks, f_8906_ reports floating with at least 29 above-ground ticks.
        assertTrue(steve.f_8906_.isFloating() && steve.f_8906_.aboveGroundTicks() >= 29);
        // Closer than in the other tests, at 2.0, so the grab starts within 20 ticks.
        corvus(host, 2.0);
        assertTrue(await(host, 20, () -> CorvusAttackManager.isGrabbed(steve)), "grab started");
        // Starting the grab resets the above-ground count to zero.
        assertEquals(0, steve.f_8906_.aboveGroundTicks());
        host.tick(100);
        // After 100 more ticks the player is still held and has not been disconnected.
        assertTrue(CorvusAttackManager.isGrabbed(steve) && !steve.f_8906_.isDisconnected(), "still held, still connected");
    }
}
