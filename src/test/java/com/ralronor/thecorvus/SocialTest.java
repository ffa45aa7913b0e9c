package com.ralronor.thecorvus;

import static com.ralronor.thecorvus.RivalsTest.await;
import static com.ralronor.thecorvus.entities.CorvusSocialController.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.CorvusHomes;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** Homes from beds (CorvusHomeEvents, CorvusHomes), night home visits, curious and play scenes. */
class SocialTest {
    static final int F = Launcher.FLOOR;

    /** A saved Corvus loaded into the world, remembering Steve with the given intent for long. */
    static CorvusEntity loaded(Launcher host, double x, double z, String intent) {
        CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
        // Seeded, with a fixed id, so each run takes the same rolls.
        corvus.m_217043_().m_188584_(7L);
        corvus.m_20234_(1027 + intent.length());
        corvus.m_7678_(x, F + 1, z, 90, 0);
        CompoundTag tag = corvus.m_20240_(new CompoundTag()), memory = new CompoundTag();
        memory.m_128362_("Player", host.player.m_20148_());
        memory.m_128356_("Encounter", host.level.m_46467_());
        memory.m_128359_("Intent", intent);
        memory.m_128356_("IntentUntil", host.level.m_46467_() + 100000);
        ListTag memories = new ListTag();
        memories.add(memory);
        tag.m_128365_("CorvusSearchMemory", memories);
        corvus.m_20258_(tag);
        host.level.m_7967_(corvus);
        return corvus;
    }

    @Test
    void twoNightsInOneBedMakeAHomeThatACorvusVisitsAtNight() {
        Launcher host = Launcher.start();
        try {
            // A stone room (inside x, z 0..4) with a glass block in its east wall and a bed.
            for (int x = -1; x <= 5; x++) for (int z = -1; z <= 5; z++) for (int y = F + 1; y <= F + 4; y++)
                if (x == -1 || x == 5 || z == -1 || z == 5 || y == F + 4) host.level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
            host.level.m_46597_(new BlockPos(5, F + 2, 2), Blocks.f_50058_.m_49966_());
            BlockPos head = new BlockPos(1, F + 1, 1);
            BedWatcherTest.bed(host, head);
            UUID steve = host.player.m_20148_();
            CorvusHomes homes = CorvusHomes.get(host.server);
            host.player.startSleepInBed(head);
            host.tick(101);
            host.player.m_6145_(true, true);
            assertNull(homes.home(steve, host.level), "one night is not enough");
            host.server.setDayTime(18000 + 24000);
            host.player.startSleepInBed(head.m_121945_(Direction.SOUTH));
            host.tick(101);
            host.player.m_6145_(true, true);
            assertEquals(head, homes.home(steve, host.level));

            host.player.m_6021_(3.5, F + 1, 2.5);
            CorvusEntity corvus = loaded(host, 16.5, 2.5, "ROAM");
            // A night pass visits on a 1 in 4 roll: bring the pass forward (as /data merge would) until one starts.
            for (int tries = 0; tries < 40 && corvus.socialMode() == NONE; tries++) {
                CompoundTag tag = corvus.m_20240_(new CompoundTag());
                tag.m_128356_("SocialHome", 0);
                corvus.m_20258_(tag);
                host.tick();
            }
            assertEquals(HOME_APPROACH, corvus.socialMode());
            assertFalse(homes.visitReady(steve, host.level.m_46467_()), "the next visit waits a day or more");
            // It walks to the window and watches through it quietly.
            await(host, 200, () -> corvus.actionKind() == 15);
            assertSame(host.player, corvus.m_5448_());
        } finally {
            host.stop();
        }
    }

    @Test
    void curiousAndPlayScenesStartFromTargeting() {
        Launcher host = Launcher.start();
        try {
            CorvusEntity curious = loaded(host, 14.5, 0.5, "WATCH");
            await(host, 40, () -> curious.socialMode() == CURIOUS_WATCH);
            assertSame(host.player, curious.m_5448_());
            // Coming too close startles it: it flees, then avoids the player.
            host.player.m_6021_(12.5, F + 1, 0.5);
            await(host, 5, () -> curious.socialMode() == STARTLE);
            await(host, 20, () -> curious.socialMode() == FEAR_RETREAT);
            assertTrue(curious.social().avoids(host.player));
            curious.m_146870_();
            host.player.m_6021_(0.5, F + 1, 0.5);
            CorvusEntity playful = loaded(host, 14.5, 0.5, "PLAY");
            await(host, 40, () -> playful.socialMode() == PLAY_STALK);
            assertSame(host.player, playful.m_5448_());
        } finally {
            host.stop();
        }
    }

    @Test
    void homeRules() {
        Launcher host = Launcher.start();
        try {
            CorvusHomes homes = new CorvusHomes();
            UUID steve = host.player.m_20148_();
            BlockPos a = new BlockPos(10, F + 1, 10), b = new BlockPos(20, F + 1, 10);
            BedWatcherTest.bed(host, a);
            BedWatcherTest.bed(host, b);
            // Nights in bed a, b, ...: one day counts once; a first home takes two nights in a row in one bed,
            // a new one three; a gone bed is forgotten.
            for (Object[] step : new Object[][]{{a, 0, null}, {a, 0, null}, {a, 1, a}, {b, 2, a}, {b, 3, a},
                    {a, 4, a}, {b, 5, a}, {b, 6, a}, {b, 7, b}}) {
                homes.slept(steve, "minecraft:overworld", (BlockPos) step[0], (Integer) step[1]);
                assertEquals(step[2], homes.home(steve, host.level), "day " + step[1]);
            }
            host.level.m_46597_(b, Blocks.f_50016_.m_49966_());
            assertNull(homes.home(steve, host.level));
            homes.slept(steve, "minecraft:overworld", a, 8);
            homes.slept(steve, "minecraft:overworld", a, 9);
            assertEquals(a, homes.home(steve, host.level));
        } finally {
            host.stop();
        }
    }
}
