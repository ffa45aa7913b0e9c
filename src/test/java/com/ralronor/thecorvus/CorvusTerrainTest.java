/*
 * Builds small terrain layouts around a Corvus in a fresh Launcher world and waits, tick by tick,
 * for instinct modes from CorvusInstinctController and CorvusActivity. These cover leaping,
 * climbing, ceiling crawling, cover and peeking, roaring, torch stomps, portals, swimming and
 * crouching. Every test gets a new host from start(), with a listener collecting all HostEffects
 * reports into effects, and stop() removes the listener and shuts the host down. The last group
 * checks the rules behind these features directly through canLeap, beginPortal and surfaceMode,
 * and one test samples CorvusRig poses with no world at all.
 */
package com.ralronor.thecorvus;

import static com.ralronor.thecorvus.entities.CorvusInstinctController.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.entities.CorvusActivity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.CorvusRig;
import com.ralronor.thecorvus.util.TailMotion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Terrain instincts, torch stomp and portal exit, water, headroom crouch. */
class CorvusTerrainTest {
    /**
     * Unlike in CorvusLifeTest, F here is one above Launcher.FLOOR, so F is the layer a Corvus
     * stands in and F - 1 is the floor.
     */
    static final int F = Launcher.FLOOR + 1;
    Launcher host;
    final List<String> effects = new ArrayList<>();
    final BiConsumer<String, String> listener = (kind, detail) -> effects.add(kind + " " + detail);

    @BeforeEach void start() {
        host = Launcher.start();
        HostEffects.listen(listener);
    }

    @AfterEach void stop() {
        HostEffects.unlisten(listener);
        host.stop();
    }

    /**
     * Inclusive bounds like CorvusLifeTest.fill, but this version takes a Block and places its
     * default state.
     */
    void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            host.level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    /**
     * Made by its type and added to the world (no spawn reason, so no emergence). Its random is seeded and its id
     * fixed (decisions are staggered by id), so each run takes the same rolls whatever ran before.
     */
    CorvusEntity corvus(double x, double y, double z, long seed) {
        // It is made with no spawn reason, so it skips emergence. Fixing the id at 1027 before
        // adding it to the world keeps the staggered decision timing the same on every run.
        CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
        corvus.m_7678_(x, y, z, 0, 0);
        corvus.m_217043_().m_188584_(seed);
        corvus.m_20234_(1027);
        host.level.m_7967_(corvus);
        return corvus;
    }

    /** Ticks until the condition holds, at most limit ticks. */
    boolean until(int limit, BooleanSupplier condition) {
        for (int t = 0; t < limit; t++) {
            host.tick();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    void teleport(double x, double y, double z) {
        host.player.f_8906_.m_9774_(x, y, z, 0, 0);
    }

    @Test void leapsOverAFenceRingToReachThePlayer() {
        // Fences wherever the larger of the absolute x and z is 3 form a square ring of 24 posts
        // around the origin.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
            if (Math.max(Math.abs(x), Math.abs(z)) == 3) fill(x, F, z, x, F, z, Blocks.f_50132_);
        CorvusEntity corvus = corvus(10.5, F, 0.5, 3);
        // The second wait starts once the leap begins. Landing inside means being on the ground
        // with both coordinates within 2.5 of the centre.
        assertTrue(until(100, () -> corvus.instinctMode() == LEAP), "no leap at the fences");
        assertTrue(until(60, () -> corvus.m_20096_() && Math.abs(corvus.m_20185_()) < 2.5 && Math.abs(corvus.m_20189_()) < 2.5),
                "did not land inside the ring");
    }

    @Test void climbsAWallOntoTheLedgeWhereThePlayerStands() {
        // A stone block 5 wide, filled from F to F + 4, makes a wall whose top is at F + 5, where
        // Steve is put.
        fill(6, F, -2, 10, F + 4, 2, Blocks.f_50069_);
        teleport(8.5, F + 5, 0.5);
        CorvusEntity corvus = corvus(-4.5, F, 0.5, 3);
        // surfaceMode 1 marks it on the wall face and LEDGE_STAND follows as it mantles. After
        // that it must stand, in mode 0, on the top at F + 5.
        assertTrue(until(150, () -> corvus.instinctMode() == CLIMB && corvus.surfaceMode() == 1), "no climb");
        assertTrue(until(150, () -> corvus.instinctMode() == LEDGE_STAND), "no mantle onto the ledge");
        assertTrue(until(30, () -> corvus.m_20096_() && corvus.surfaceMode() == 0), "not standing after the ledge");
        assertEquals(F + 5, corvus.m_20186_(), 0.01);
    }

    @Test void climbsDownALedgeFaceToALowerPlayer() {
        // The Corvus starts on top of a stone block at F + 5 and must climb down its face in
        // surfaceMode 1 to reach the floor level F.
        fill(6, F, -3, 12, F + 4, 3, Blocks.f_50069_);
        CorvusEntity corvus = corvus(10.5, F + 5, 0.5, 3);
        assertTrue(until(100, () -> corvus.instinctMode() == DESCEND && corvus.surfaceMode() == 1), "no descent down the face");
        assertTrue(until(120, () -> corvus.m_20096_() && corvus.m_20186_() < F + 0.01), "never reached the ground");
    }

    @Test void crawlsAlongARockCeilingAndDropsWhenItsRoofIsBroken() {
        // A 17-block stone cube with a 15 by 5 by 15 air hollow leaves a rock roof two blocks
        // thick, from F + 5 to F + 6.
        fill(-8, F, -8, 8, F + 6, 8, Blocks.f_50069_);
        fill(-7, F, -7, 7, F + 4, 7, Blocks.f_50016_);
        teleport(0.5, F, -5.5);
        CorvusEntity corvus = corvus(0.5, F, 5.5, 3);
        assertTrue(until(250, () -> corvus.instinctMode() == CEILING && corvus.surfaceMode() == 2), "never reached the ceiling");
        // In mode 2 it hangs from the ceiling, and F + 3 puts the body two blocks below the roof's
        // underside at F + 5.
        assertEquals(F + 3, corvus.m_20186_(), 0.05, "hangs two below the roof");
        // Steve stands at z -5.5 and the Corvus starts at 5.5, so crawling toward him means z must
        // fall by more than 2.
        double start = corvus.m_20189_();
        assertTrue(until(400, () -> corvus.m_20189_() < start - 2), "did not crawl toward the player");
        assertEquals(2, corvus.surfaceMode());
        // Only the lower roof layer, straight above it at F + 5, is broken. One tick later
        // surfaceMode must be 0, and it falls to the floor.
        host.player.breakBlock(BlockPos.m_274561_(corvus.m_20185_(), F + 5, corvus.m_20189_()));
        host.tick();
        assertEquals(0, corvus.surfaceMode());
        assertTrue(until(40, () -> corvus.m_20096_() && corvus.m_20186_() < F + 0.01), "did not drop to the floor");
    }

    @Test void tailStrikeAndClawHitThePlayer() {
        CorvusEntity corvus = corvus(0.5, F, 6.5, 7);
        assertTrue(until(60, () -> corvus.instinctMode() == TAIL), "no tail strike");
        // lastStrike must report damageApplied before the claw is awaited. The effects list is
        // then sliced from its current size so only new damage reports count for the claw.
        assertTrue(until(40, () -> corvus.instincts().lastStrike() != null && corvus.instincts().lastStrike().damageApplied()), "tail missed");
        assertTrue(until(120, () -> corvus.instinctMode() == CLAW), "no claw");
        int before = effects.size();
        assertTrue(until(40, () -> effects.subList(before, effects.size()).stream().anyMatch(e -> e.startsWith("damage Steve took"))), "claw missed");
        // At least two damage lines in total are required: one from the tail strike and one from
        // the claw.
        assertTrue(effects.stream().filter(e -> e.startsWith("damage Steve took")).count() >= 2);
    }

    @Test void aTailStrikeIntoTheBodyFallsBackToTheWindUp() {
        // Two identical samples are run through the tail instinct, at ticks 8 and 16, with the
        // torso box centre as the target.
        CorvusRig.Pose windup = CorvusRig.sample(0f, 0f, 0f, 0f, 0f, new TailMotion());
        Vec3 torso = windup.boxes.get("torso").m_82399_();
        // The torso centre is in world units, and dividing by CorvusRig.SCALE gives the target in
        // the rig's own units.
        Vector3f target = new Vector3f((float) torso.f_82479_, (float) torso.f_82480_, (float) torso.f_82481_).div(CorvusRig.SCALE);
        // At tick 8 the strike has not begun, so the tail reaches for the wind-up point.
        CorvusRig.instinct(windup, TAIL, 8f, 1, new Vector3f(target));
        CorvusRig.Pose strike = CorvusRig.sample(0f, 0f, 0f, 0f, 0f, new TailMotion());
        // Each instinct call gets its own copy of target. At tick 16 the strike would aim into the
        // body. Every tail bone from tail_01 to tail_17 must match the wind-up rotation within
        // 1e-5, which shows the strike falls back to the wind-up point.
        CorvusRig.instinct(strike, TAIL, 16f, 1, new Vector3f(target));
        for (int i = 1; i < 18; i++) {
            String tail = String.format("tail_%02d", i);
            assertTrue(windup.bones.get(tail).rotation().equals(strike.bones.get(tail).rotation(), 1e-5f), tail);
        }
    }

    @Test void takesCoverAndPeeksWhenItSpotsThePlayer() {
        // A two-high stone wall from x 2 to 5 at z 13 stands next to the Corvus at z 12.5 to give
        // it cover.
        fill(2, F, 13, 5, F + 1, 13, Blocks.f_50069_);
        host.player.m_143403_(GameType.CREATIVE);
        CorvusEntity corvus = corvus(0.5, F, 12.5, 2);
        // While Steve is in creative mode for 40 ticks it takes no target. Switching him to
        // survival is what lets it spot him.
        host.tick(40);
        assertEquals(null, corvus.m_5448_());
        host.player.m_143403_(GameType.SURVIVAL);
        assertTrue(until(40, () -> corvus.instinctMode() == COVER), "no cover");
        assertTrue(until(120, () -> corvus.instinctMode() == PEEK), "no peek from cover");
        // A z above 13.5 puts it past the middle of the wall's block when it peeks.
        assertTrue(corvus.m_20189_() > 13.5, "peeks from behind the wall");
        corvus.setPeekPosture(1F);
        host.tick();
        // The client copy is found by the same entity id. One tick after the posture is set, it
        // must show the same 1.9 height as the server.
        CorvusEntity mirror = (CorvusEntity) host.mc.f_91073_.m_6815_(corvus.m_19879_());
        assertEquals(1.9F, corvus.m_20206_(), 1e-4, "a posture of 1 gives 1.9");
        assertEquals(1.9F, mirror.m_20206_(), 1e-4, "on the client too");
    }

    @Test void roarsWhenAloneAndStill() {
        host.player.m_143403_(GameType.CREATIVE);
        CorvusEntity corvus = corvus(0.5, F, 12.5, 3);
        // With Steve in creative it hunts with no target. Moving game time 1401 ticks ahead makes
        // a roar due within 5 ticks.
        host.tick(5);
        assertEquals(HUNT, corvus.instinctMode());
        host.server.setGameTime(host.level.m_46467_() + 1401);
        assertTrue(until(5, () -> corvus.instinctMode() == ROAR), "no roar");
        int heard = host.mc.m_91106_().played().size();
        // played() is read again on every tick, and only entries after the recorded count are
        // searched for thecorvus:roar.
        assertTrue(until(30, () -> host.mc.m_91106_().played().subList(heard, host.mc.m_91106_().played().size()).stream()
                .anyMatch(e -> e.sound().m_7904_().toString().equals("thecorvus:roar"))), "roar not heard on the client");
        assertTrue(until(100, () -> corvus.instinctMode() == HUNT), "roar never ended");
    }

    /** Eight torches on a ring of radius 3, or only the first count of them. */
    void torches(int count) {
        // Angles step by 45 degrees. Rounding 3 cos and 3 sin gives offsets from (20, 20) of (3,
        // 0), (2, 2), (0, 3), (-2, 2), (-3, 0), (-2, -2), (0, -3) and (2, -2): eight distinct
        // blocks.
        for (int i = 0; i < count; i++)
            fill(20 + (int) Math.round(3 * Math.cos(i * Math.PI / 4)), F, 20 + (int) Math.round(3 * Math.sin(i * Math.PI / 4)),
                    20 + (int) Math.round(3 * Math.cos(i * Math.PI / 4)), F, 20 + (int) Math.round(3 * Math.sin(i * Math.PI / 4)), Blocks.f_50081_);
    }

    @Test void stompsATorchAmongEight() {
        host.player.m_143403_(GameType.CREATIVE);
        torches(8);
        // The Corvus stands at the ring's centre, and moving time 2401 ticks ahead makes a stomp
        // due.
        CorvusEntity corvus = corvus(20.5, F, 20.5, 4);
        host.tick(2);
        host.server.setGameTime(host.level.m_46467_() + 2401);
        assertTrue(until(5, () -> corvus.instinctMode() == CorvusActivity.STOMP_APPROACH), "no stomp planned");
        assertTrue(until(60, () -> corvus.instinctMode() == CorvusActivity.STOMP), "never reached the torch");
        // The stomp counts once a block report ends in minecraft:torch -> minecraft:air.
        assertTrue(until(40, () -> effects.stream().anyMatch(e -> e.startsWith("block") && e.endsWith("minecraft:torch -> minecraft:air"))),
                "torch not stomped");
    }

    @Test void leavesThroughAPortalAfterItsMeal() {
        teleport(-40.5, F, 0.5);
        // With health at 5 and a Corvus four blocks away, Steve must be killed within 60 ticks,
        // after which hunger must be busy with the meal.
        host.player.m_21153_(5);
        CorvusEntity corvus = corvus(-36.5, F, 0.5, 4);
        assertTrue(until(60, () -> host.player.m_21224_()), "player not killed");
        assertTrue(corvus.hunger().busy());
        assertTrue(until(400, () -> corvus.instinctMode() == CorvusActivity.PORTAL), "no portal");
        // The squared distance must be at least 48 squared, so the portal opens at least 48 blocks
        // from where Steve died.
        assertTrue(corvus.m_20182_().m_82557_(new Vec3(-40.5, F, 0.5)) >= 48 * 48, "portal opened near the meal");
        // It must still be present after 120 ticks and gone within 10 more, with an entity- record
        // logged for its removal.
        host.tick(120);
        assertFalse(corvus.m_213877_());
        assertTrue(until(10, corvus::m_213877_), "portal did not remove it");
        assertTrue(effects.stream().anyMatch(e -> e.startsWith("entity- CorvusEntity")));
    }

    @Test void divesToASwimmerThenRoutesToABank() {
        // Water three blocks deep, from F - 3 to F - 1, covers x 4 to 12. Steve stands on its
        // bottom and the Corvus starts at its surface.
        fill(4, F - 3, -4, 12, F - 1, 4, Blocks.f_49990_);
        teleport(8.5, F - 3, 0.5);
        CorvusEntity corvus = corvus(8.5, F - 1, 3.5, 3);
        assertTrue(until(60, () -> corvus.m_20069_() && corvus.m_20186_() < F - 2.5), "did not dive");
        // Once Steve moves west to x -10.5 on land, it must leave the water. An x below 4 means it
        // used the west bank, the water's edge nearest him.
        teleport(-10.5, F, 0.5);
        assertTrue(until(60, () -> !corvus.m_20069_() && corvus.m_20096_()), "did not climb out onto a bank");
        assertTrue(corvus.m_20185_() < 4, "left by the bank nearest the player");
    }

    @Test void crouchesUnderALowCeiling() {
        // The tunnel has a 3 by 3 air bore from z -6 to 12 and a roof at F + 3, too low for a body
        // 4.7 tall.
        fill(-2, F, -6, 2, F + 3, 12, Blocks.f_50069_);
        fill(-1, F, -6, 1, F + 2, 12, Blocks.f_50016_);
        teleport(0.5, F, -4.5);
        CorvusEntity corvus = corvus(0.5, F, 20.5, 3);
        host.tick();
        assertFalse(corvus.m_6047_());
        // Standing at z 20.5, outside the tunnel, its box is 4.7 tall. Once past z 8, inside the
        // tunnel, it must be crouched at 1.85 and still reach Steve.
        assertEquals(4.7, corvus.m_20191_().m_82376_(), 0.01);
        assertTrue(until(200, () -> corvus.m_20189_() < 8), "did not enter the tunnel");
        assertTrue(corvus.m_6047_());
        assertEquals(1.85, corvus.m_20191_().m_82376_(), 0.01);
        assertTrue(until(200, () -> corvus.m_20280_(host.player) < 9), "did not reach the player");
    }

    // Rules the features rest on.

    @Test void leapsOnlyOverAGapOrBarrierWithinReachOntoAFloor() {
        // Checked from (0.5, F, 0.5), with a fence row at x 2 and a two-deep gap in the floor at x
        // -2.
        CorvusEntity corvus = corvus(0.5, F, 0.5, 3);
        fill(2, F, -1, 2, F, 1, Blocks.f_50132_);
        fill(-2, F - 2, -1, -2, F - 1, 1, Blocks.f_50016_);
        Vec3 start = corvus.m_20182_();
        // The point (0.5, 3.5) is 3 blocks off with nothing between, so no leap is needed. (4.5,
        // 0.5) is 4 blocks away beyond the fence and allowed. (5.5, 0.5) at 5 blocks exceeds the
        // 4.25 reach. (-3.5, 0.5) clears the gap. (-1.5, 0.5) lands in the gap's x -2 column and
        // is refused.
        assertFalse(corvus.instincts().canLeap(start, new Vec3(0.5, F, 3.5)), "walking would do");
        assertTrue(corvus.instincts().canLeap(start, new Vec3(4.5, F, 0.5)), "over the fence");
        assertFalse(corvus.instincts().canLeap(start, new Vec3(5.5, F, 0.5)), "beyond 4.25");
        assertTrue(corvus.instincts().canLeap(start, new Vec3(-3.5, F, 0.5)), "over the gap");
        assertFalse(corvus.instincts().canLeap(start, new Vec3(-1.5, F, 0.5)), "landing in the gap");
    }

    @Test void noStompWithFewerThanSixTorchesOrWithoutMobGriefing() {
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                host.stop();
                host = Launcher.start();
                host.level.m_46469_().m_46170_(GameRules.f_46132_).m_46246_(false, host.server);
            }
            host.player.m_143403_(GameType.CREATIVE);
            // Round 0 places five torches. Round 1 places all eight on a fresh host, so nothing
            // from round 0 remains, after switching the game rule off.
            torches(round == 0 ? 5 : 8);
            CorvusEntity corvus = corvus(20.5, F, 20.5, 4);
            host.tick(2);
            host.server.setGameTime(host.level.m_46467_() + 2401);
            // When allowed, a stomp begins within 5 ticks of the time jump, so 20 ticks with no
            // STOMP_APPROACH shows it was refused.
            assertFalse(until(20, () -> corvus.instinctMode() == CorvusActivity.STOMP_APPROACH), "stomp in round " + round);
        }
    }

    @Test void portalOnlyWhileRestingWithRoomInFront() {
        host.player.m_143403_(GameType.CREATIVE);
        CorvusEntity corvus = corvus(0.5, F, 0.5, 3);
        host.tick(2);
        // beginPortal is refused while the Corvus is not resting. withdrawFrom with 400 gives it
        // the resting state it needs.
        assertFalse(corvus.activity().beginPortal(), "not resting");
        corvus.hunger().withdrawFrom(new Vec3(0.5, F, -20.5), 400);
        // A two-high stone ring from -3 to 3 around a 5 by 5 air core walls it in. Once the ring
        // is replaced with air there is room, and the portal starts.
        fill(-3, F, -3, 3, F + 1, 3, Blocks.f_50069_);
        fill(-2, F, -2, 2, F + 1, 2, Blocks.f_50016_);
        assertFalse(corvus.activity().beginPortal(), "walled in");
        fill(-3, F, -3, 3, F + 1, 3, Blocks.f_50016_);
        assertTrue(corvus.activity().beginPortal());
        assertEquals(CorvusActivity.PORTAL, corvus.instinctMode());
    }

    @Test void onlyARockRoofCarriesItOnTheCeiling() {
        // Same hollow cube as the ceiling crawl test, built from a different block. In 250 ticks
        // it must never reach surfaceMode 2.
        fill(-8, F, -8, 8, F + 6, 8, Blocks.f_50705_);
        fill(-7, F, -7, 7, F + 4, 7, Blocks.f_50016_);
        teleport(0.5, F, -5.5);
        CorvusEntity corvus = corvus(0.5, F, 5.5, 3);
        assertFalse(until(250, () -> corvus.surfaceMode() == 2), "hung from a plank roof");
    }
}
