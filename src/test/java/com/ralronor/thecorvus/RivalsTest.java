package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusRivals;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** Server side of rivals: duels, the devour scene and the rules of CorvusRivalEvents. */
class RivalsTest {
    static <T> T spawn(Launcher host, EntityType<?> type, int x, int z) {
        return (T) type.m_262496_(host.level, new BlockPos(x, Launcher.FLOOR + 1, z), MobSpawnType.MOB_SUMMONED);
    }

    static void await(Launcher host, int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) host.tick();
        assertTrue(done.getAsBoolean(), "not reached in " + ticks + " ticks");
    }

    static DamageSource hit(LivingEntity by) {
        return by.m_9236_().m_269111_().m_269333_(by);
    }

    @Test
    void zombieThreateningThePlayerIsClaimedDueledAndDevoured() {
        Launcher host = Launcher.start();
        List<String> sounds = new ArrayList<>();
        BiConsumer<String, String> listener = (kind, detail) -> {
            if (kind.equals("sound") && detail.matches("thecorvus:(devour_swallow|victory_roar) .*")) sounds.add(detail.split(" ")[0]);
        };
        HostEffects.listen(listener);
        try {
            CorvusEntity corvus = spawn(host, ModEntityTypes.corvus.get(), 10, 0);
            Zombie zombie = spawn(host, EntityType.ZOMBIE, 6, 0);
            await(host, 200, () -> CorvusRivals.duelOwner(zombie) == corvus);
            assertSame(zombie, corvus.m_5448_());
            assertSame(corvus, zombie.m_5448_());
            await(host, 400, () -> corvus.rivals().victoryRoars() == 1);
            assertFalse(zombie.m_6084_());
            assertEquals(1, corvus.rivals().mealsCompleted());
            assertEquals(List.of("thecorvus:devour_swallow", "thecorvus:victory_roar"), sounds);
        } finally {
            HostEffects.unlisten(listener);
            host.stop();
        }
    }

    @Test
    void damageAndTargetRules() {
        Launcher host = Launcher.start();
        try {
            // Far from Steve: no zombie threatens him, no scan claims one.
            CorvusEntity corvus = spawn(host, ModEntityTypes.corvus.get(), 40, 40), other = spawn(host, ModEntityTypes.corvus.get(), 40, 30);
            Zombie rival = spawn(host, EntityType.ZOMBIE, 44, 40), bystander = spawn(host, EntityType.ZOMBIE, 36, 30);
            host.tick();
            // A mob's hit on a Corvus is cut to 65%, and the Corvus takes it as its rival.
            assertTrue(corvus.m_6469_(hit(rival), 4f));
            assertEquals(200f - 2.6f, corvus.m_21223_(), 1e-3);
            assertSame(corvus, CorvusRivals.duelOwner(rival));
            // A duel-held mob is turned back onto its owner and hurts no player.
            rival.m_6710_(host.player);
            assertSame(corvus, rival.m_5448_());
            assertFalse(host.player.m_6469_(hit(rival), 3f));
            // Engaged, the Corvus hurts only its rival, an edible one only once swallowed; no other Corvus hurts it.
            assertFalse(bystander.m_6469_(hit(corvus), 5f));
            assertFalse(rival.m_6469_(hit(corvus), 5f));
            assertFalse(rival.m_6469_(hit(other), 5f));
            rival.getPersistentData().m_128379_("CorvusNoDevour", true);
            assertTrue(rival.m_6469_(hit(corvus), 5f), "an inedible rival is fought down");
            // A free Corvus hits a competitor at 160% plus 3.5% of its max health: 5 * 1.6 + 0.7.
            bystander.m_21051_(Attributes.f_22284_).m_22100_(0);
            assertTrue(bystander.m_6469_(hit(other), 5f));
            assertEquals(20f - 8.7f, bystander.m_21223_(), 1e-3);
            // A free mob targeting a player is marked as his threat, and so edible.
            bystander.m_6710_(host.player);
            assertEquals(host.player.m_20148_(), bystander.getPersistentData().m_128342_("CorvusThreatPlayer"));
            assertTrue(CorvusRivals.edible(bystander));
            // Its owner gone, the rival may hurt players again; a stale duel mark goes on the next
            // recovery tick, and when a mob joins the level.
            corvus.m_146870_();
            assertTrue(host.player.m_6469_(hit(rival), 3f));
            CompoundTag stale = new CompoundTag();
            stale.m_128362_("Owner", UUID.randomUUID());
            stale.m_128356_("Until", host.level.m_46467_() + 900);
            bystander.getPersistentData().m_128365_("CorvusRivalDuel", stale.m_6426_());
            await(host, 21, () -> !bystander.getPersistentData().m_128441_("CorvusRivalDuel"));
            Zombie joining = new Zombie(host.level);
            joining.m_6034_(30.5, Launcher.FLOOR + 1, 30.5);
            joining.getPersistentData().m_128365_("CorvusRivalDuel", stale);
            host.level.m_7967_(joining);
            assertFalse(joining.getPersistentData().m_128441_("CorvusRivalDuel"));
        } finally {
            host.stop();
        }
    }
}
