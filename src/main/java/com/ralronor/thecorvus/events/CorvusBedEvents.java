/*
 * Gives a server player at most one roll per unbroken stretch of m_5803_ at having a
 * BedWatcherEntity spawned beside the bed's foot. playerTick passes the configured chance to
 * attempt on every END tick. attempt keeps a roll flag in the player's persistent data and a
 * cooldown time in that data's PlayerPersisted sub-tag. It then spawns the watcher at the first of
 * up to three spots around the foot that passes every check, turned to face the head.
 */
package com.ralronor.thecorvus.events;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.BedWatcherEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CorvusBedEvents {
    /**
     * Set once a stretch has used its roll, and cleared on the first tick that m_5803_ is false.
     */
    private static final String ROLLED   = "thecorvus:bed_roll";
    private static final String COOLDOWN = "thecorvus:bed_next";

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;

        attempt(player, ServerConfig.BED_WATCH_CHANCE.get());
    }

    /**
     * Attempts one bed-side check. It never rolls again
     * while the same sleep session remains.
     */
    public static BedWatcherEntity attempt(ServerPlayer player, double chance) {
        CompoundTag data = player.getPersistentData();
        if (!player.m_5803_()) {
            data.m_128473_(ROLLED);
            return null;
        }
        if (data.m_128471_(ROLLED)) return null;
        // The flag is set before the later checks, so a lost roll, an active cooldown or no free
        // spot still uses up this stretch's only try.
        data.m_128379_(ROLLED, true);

        if (!player.m_6084_() || player.m_5833_()) return null;

        ServerLevel level = player.m_284548_();
        CompoundTag persistent = data.m_128469_("PlayerPersisted");
        long now = player.f_8924_.m_129783_().m_46467_();
        // A chance of 0 or less never spawns; with chance 0.25, a draw of 0.30 fails and returns
        // null.
        if (now < persistent.m_128454_(COOLDOWN)
                || (chance <= 0 || player.m_217043_().m_188500_() >= chance)) return null;

        BlockPos head = player.m_21257_().orElse(null);
        if (head == null) return null;
        BlockState state = level.m_8055_(head);
        if (!(state.m_60734_() instanceof BedBlock)) return null;

        Direction facing = state.m_61143_(BedBlock.f_54117_);
        // The bed position may be either half, so a FOOT half is stepped one block along facing
        // and head always ends on the head half.
        if (state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) head = head.m_121945_(facing);
        BlockPos foot = head.m_121945_(facing.m_122424_());

        // Try behind the feet, then to either side of them.
        Direction[] tries = { facing.m_122424_(), facing.m_122427_(), facing.m_122428_() };
        for (Direction side : tries) {
            double standoff = 1.15;
            // Example: foot at x 10 with a side that steps x by -1 gives x = 10.5 - 1.15 = 9.35,
            // so the ±0.62 footprint (8.73 to 9.97) stays clear of the foot block.
            double x = foot.m_123341_() + 0.5 + side.m_122429_() * standoff;
            double z = foot.m_123343_() + 0.5 + side.m_122431_() * standoff;
            BlockPos pos = BlockPos.m_274561_(x, head.m_123342_(), z);

            if (!level.m_46805_(pos) || !level.m_46805_(pos.m_7494_())
                    || !level.m_46805_(BlockPos.m_274561_(x - .62, head.m_123342_(), z - .62))
                    || !level.m_46805_(BlockPos.m_274561_(x + .62, head.m_123342_(), z + .62))) continue;
            if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) continue;

            AABB space = new AABB(x - .62, head.m_123342_() + .02, z - .62,
                    x + .62, head.m_123342_() + 1.7, z + .62);
            // The 0.02 to 1.7 box above the floor must pass m_45772_, and no other
            // BedWatcherEntity may be within 2 blocks of that box.
            if (!level.m_45772_(space) || !level.m_6425_(pos).m_76178_()
                    || !level.m_45976_(BedWatcherEntity.class, space.m_82400_(2)).isEmpty()) continue;

            BedWatcherEntity watcher = ModEntityTypes.BED_WATCHER.get().m_20615_(level);
            if (watcher == null) return null;
            // The yaw aims at the head block's centre: with the head straight along +z, atan2
            // gives 90 degrees and subtracting 90 yields a yaw of 0.
            float yaw = (float) Math.toDegrees(Math.atan2(
                    head.m_123343_() + .5 - z, head.m_123341_() + .5 - x)) - 90f;
            watcher.m_7678_(x, head.m_123342_(), z, yaw, 0f);
            watcher.begin(player, head);
            if (!level.m_7967_(watcher)) return null;

            // The cooldown starts only once a watcher has been added to the level; the sub-tag is
            // written back under PlayerPersisted so the new time is stored in data.
            persistent.m_128356_(COOLDOWN, now + ServerConfig.BED_WATCH_COOLDOWN.get());
            data.m_128365_("PlayerPersisted", persistent);
            return watcher;
        }
        return null;
    }
}
