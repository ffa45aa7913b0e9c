/*
 * Builds two closed stone rooms, each with one player inside and a seeded Corvus outside, then
 * checks knocking, provocation, breaking in and reaching through. Siege owns the host, the extra
 * player Alex and a listener that stores every HostEffects event as a "kind detail" string. Tests
 * poll those strings with tickUntil and saw. Each test builds a fresh Siege and calls stop in
 * finally, which unregisters the listener before stopping the host. The config test also sets
 * CAN_BREAK_DOOR back to true.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** A player shut in behind a door or glass is knocked for, broken in on and reached through. */
class SiegeTest {
    /**
     * GLASS_Z puts the second room 32 blocks along z from the first, so the two Corvus scenes sit
     * well apart.
     */
    static final int F = Launcher.FLOOR + 1, GLASS_Z = -32;
    /**
     * Both openings are at x 3, in the east wall that room builds where |x| == 3; the pane is one
     * block above the floor, with a second pane above it.
     */
    static final BlockPos DOOR = new BlockPos(3, F, 0), PANE = new BlockPos(3, F + 1, GLASS_Z);

    /** Two closed stone rooms 32 blocks apart: Steve behind an iron door, Alex against a window of two panes. */
    static final class Siege {
        final Launcher host = Launcher.start();
        final ServerLevel level = host.level;
        final ServerPlayer alex = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Alex"));
        final CorvusEntity atDoor, atGlass;
        final List<String> effects = new ArrayList<>();
        final BiConsumer<String, String> listener = (kind, detail) -> effects.add(kind + " " + detail);

        Siege() {
            room(0);
            room(GLASS_Z);
            // Both door halves share this state and differ only in the f_52730_ half.
            BlockState door = Blocks.f_50166_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.WEST);
            level.m_46597_(DOOR, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
            level.m_46597_(DOOR.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            level.m_46597_(PANE, Blocks.f_50185_.m_49966_());
            level.m_46597_(PANE.m_7494_(), Blocks.f_50185_.m_49966_());
            // x 2.65 keeps Alex just inside the wall at x 3; the first test later asserts he is
            // still below 3.0.
            alex.m_7678_(2.65, F, GLASS_Z + 0.5, 0, 0);
            host.server.m_6846_().placeNewPlayer(alex);
            // Registered before the Corvus are added, so every event from spawning onward is
            // recorded.
            HostEffects.listen(listener);
            atDoor = corvus(0);
            atGlass = corvus(GLASS_Z);
            host.tick();
            atDoor.m_6710_(host.player);
            atGlass.m_6710_(alex);
        }

        private void room(int cz) {
            // Only the outer ring (|x| or |z - cz| equal to 3) and the roof at F + 4 are placed,
            // leaving a 5 by 5 interior four blocks high on the existing floor.
            for (int x = -3; x <= 3; x++) for (int z = cz - 3; z <= cz + 3; z++) for (int y = F; y <= F + 4; y++)
                if (Math.abs(x) == 3 || Math.abs(z - cz) == 3 || y == F + 4)
                    level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        }

        /** Made by its type with a seeded random and a fixed id, so each run takes the same rolls. */
        private CorvusEntity corvus(int z) {
            CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(level);
            corvus.m_217043_().m_188584_(z);
            // Ids 1027 - z give 1027 for the door Corvus and 1059 for the glass one, so they never
            // clash.
            corvus.m_20234_(1027 - z);
            // x 12.5 centres it on a block nine blocks east of the room's east wall.
            corvus.m_7678_(12.5, F, z + 0.5, 0, 0);
            level.m_7967_(corvus);
            return corvus;
        }

        boolean tickUntil(int max, BooleanSupplier done) {
            // Checks before each tick, so it ticks zero times if already done.
            for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick();
            // Reports the final state, so it is true even when the condition first held after the
            // last tick.
            return done.getAsBoolean();
        }

        boolean saw(String... texts) {
            // A match needs every text inside one recorded entry, not spread across several;
            // saw("damage Steve took", "from CorvusEntity") needs both in the same event.
            return effects.stream().anyMatch(e -> java.util.Arrays.stream(texts).allMatch(e::contains));
        }

        void stop() {
            HostEffects.unlisten(listener);
            host.stop();
        }
    }

    @Test
    void knocksIsDrawnByTouchBreaksInAndReachesThrough() {
        Siege s = new Siege();
        try {
            // Both knocks must appear while neither Corvus is provoked, which the next two asserts
            // confirm.
            assertTrue(s.tickUntil(200, () -> s.saw("knock_door_a") && s.saw("knock_glass_tap")), "knocks at door and glass");
            assertFalse(s.atDoor.actions().hostile(s.host.player));
            assertFalse(s.atGlass.actions().hostile(s.alex));
            // An iron door stays shut when used, but the right-click still draws the Corvus knocking on it.
            s.host.player.useBlock(DOOR.m_7494_(), InteractionHand.MAIN_HAND);
            assertTrue(s.atDoor.actions().hostile(s.host.player), "door right-click provokes");
            // Alex breaks the upper pane; the lower one, where the Corvus taps, is left for it.
            s.alex.breakBlock(PANE.m_7494_());
            assertTrue(s.atGlass.actions().hostile(s.alex), "glass break provokes");
            // Up to 200 ticks for both players to be hurt; Steve's event must also name
            // CorvusEntity as its source.
            assertTrue(s.tickUntil(200, () -> s.saw("damage Alex took") && s.saw("damage Steve took", "from CorvusEntity")),
                    "door broken in and Steve reached, Alex reached");
            assertTrue(s.level.m_8055_(DOOR).m_60795_() && s.level.m_8055_(DOOR.m_7494_()).m_60795_(), "both door halves gone");
            assertTrue(s.level.m_8055_(PANE).m_60795_(), "pane broken by the Corvus");
            assertTrue(s.saw("damage Alex took", "(minecraft:mob_attack from CorvusEntity"), "scratch through the window");
            assertTrue(s.alex.m_20185_() < 3.0, "Alex was still inside");
        } finally {
            s.stop();
        }
    }

    @Test
    void doorNeedsTheConfigWhileGlassBreaksAfterTheWait() {
        Siege s = new Siege();
        // Set after the Siege constructor has already run one tick, and set back to true in
        // finally so later tests break doors again.
        ServerConfig.CAN_BREAK_DOOR.set(false);
        try {
            // The glass is given up to 400 ticks, double the first test's waits, because here
            // nobody provokes the Corvus.
            assertTrue(s.tickUntil(400, () -> s.level.m_8055_(PANE).m_60795_()), "ignored knocking breaks the glass");
            s.host.tick(20);
            assertTrue(s.saw("knock_door_a"));
            assertEquals(Blocks.f_50166_, s.level.m_8055_(DOOR).m_60734_(), "door kept without can_break_door");
            assertEquals(0, s.atDoor.actionKind(), "gave the door up after the wait");
        } finally {
            ServerConfig.CAN_BREAK_DOOR.set(true);
            s.stop();
        }
    }
}
