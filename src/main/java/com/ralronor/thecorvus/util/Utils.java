/*
 * Static helpers for tick conversion, target checks, surface detection and spawning. isValidTarget
 * filters an entity through config and player-state checks, while getValidTarget asks the corvus's
 * level for a nearby living entity that corvus.canHunt accepts. isOnSurface only answers true on a
 * ServerLevel, and it falls back to biome tags and then sky light when its first check fails.
 * trySpawnMob hands corvus spawns to CorvusSpawning and returns empty for every other type.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.SpawnUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.Tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Utils {

    /**
     * Assumes 20 ticks per second; integer division drops the remainder, so 39 ticks gives 1.
     */
    public static int ticksToSeconds(int ticks) {
        return ticks / 20;
    }

    /**
     * There is no overflow guard: inputs above 107,374,182 seconds wrap the int result.
     */
    public static int secondsToTicks(int seconds) {
        return seconds * 20;
    }

    /**
     * Goes through seconds first, so 2 minutes becomes 120 seconds and then 2400 ticks.
     */
    public static int minutesToTicks(int minutes) {
        return secondsToTicks(minutes * 60);
    }

    public static String getTextureAppend() {
        return "";
    }

    public static boolean isValidTarget(Entity entity) {
        if (entity == null) return false;
        if (!entity.m_6084_()) return false;
        // Entities failing this check are rejected only when the TARGET_INVISIBLE setting is off.
        if (!ServerConfig.TARGET_INVISIBLE.get() && entity.m_20145_()) return false;
        if (entity instanceof Player player) {
            if (player.m_5833_() || player.m_7500_()) return false;
            // A player already recorded as grabbed by CorvusAttackManager is never picked again.
            if (CorvusAttackManager.isGrabbed(player.m_20148_())) return false;
        }
        return true;
    }

    public static LivingEntity getValidTarget(@NotNull CorvusEntity corvus){
        // Searches from the corvus's own coordinates, passing 128.0 and a predicate that keeps
        // only living entities that corvus.canHunt allows.
        return corvus.m_9236_().m_5788_(
                corvus.m_20182_().f_82479_,
                corvus.m_20182_().f_82480_,
                corvus.m_20182_().f_82481_,
                128.0,
                candidate -> candidate instanceof LivingEntity living && corvus.canHunt(living)
        );
    }

    public static boolean isOnSurface(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            BlockPos pos = entity.m_20183_();
            if (level.m_45527_(pos)) {
                return true;
            }

            // Cave and underground biome tags rule out the surface even though the check above
            // failed, before any light is read.
            Holder<Biome> biome = level.m_204166_(pos);
            if (biome.m_203656_(Tags.Biomes.IS_CAVE) || biome.m_203656_(Tags.Biomes.IS_UNDERGROUND)) {
                return false;
            }

            // Sky light minus the value from m_7445_ must stay positive; for example, 15 minus 4
            // leaves 11 and passes, while a subtrahend of 15 or more fails.
            int skyLight = level.m_45517_(LightLayer.SKY, pos) - level.m_7445_();
            return skyLight > 0;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Mob> Optional<T> trySpawnMob(@NotNull Entity currentVictim, EntityType<T> pEntityType, MobSpawnType pReason, ServerLevel pServerLevel, BlockPos pPos, int pAttempts, int pMinDistance, int pMaxDistance, SpawnUtil.Strategy pSpawnStrategy) {
        // Any other type yields an empty Optional without attempting a spawn; for the corvus type,
        // only pAttempts is passed on with the level and victim.
        if (pEntityType != ModEntityTypes.corvus.get()) return Optional.empty();

        return CorvusSpawning.trySpawn(pServerLevel, currentVictim, pAttempts).map(mob -> (T) mob);
    }
}
