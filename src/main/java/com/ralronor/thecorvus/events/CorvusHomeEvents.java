/*
 * Feeds CorvusHomes two kinds of record for each server player whose m_5833_ is false, keyed by
 * m_20148_ and the dimension id string. On each tick that m_5803_ holds with m_36318_ at 100 or
 * more, the bed's head position is recorded as slept. Whenever f_19797_ is a multiple of 100, the
 * player's position and level time are recorded as observed.
 */
package com.ralronor.thecorvus.events;

import com.ralronor.thecorvus.util.CorvusHomes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CorvusHomeEvents {
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player) || player.m_5833_()) return;

        ServerLevel level = player.m_284548_();
        CorvusHomes homes = CorvusHomes.get(player.f_8924_);
        String dimension = level.m_46472_().m_135782_().toString();

        if (player.m_5803_() && player.m_36318_() >= 100) {
            player.m_21257_().ifPresent(pos -> {
                BlockState state = level.m_8055_(pos);
                if (state.m_60734_() instanceof BedBlock) {
                    // A FOOT half is moved one block along facing, so both halves of a bed record
                    // the same head position.
                    BlockPos head = state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT
                            ? pos.m_121945_(state.m_61143_(BedBlock.f_54117_)) : pos;
                    // The day index is m_46468_ divided by 24,000 with the remainder dropped, so
                    // 50,000 gives day 2.
                    homes.slept(player.m_20148_(), dimension, head, level.m_46468_() / 24_000L);
                }
            });
        }

        if (player.m_6084_() && player.f_19797_ % 100 == 0) {
            homes.observed(player.m_20148_(), dimension, player.m_20183_(), level.m_46467_());
        }
    }
}
