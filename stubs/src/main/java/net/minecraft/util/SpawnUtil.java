package net.minecraft.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): spawning a mob near a place: random columns within the range,
 * each searched from yOffset above down to yOffset below for a spot the strategy accepts, then the mob is
 * made there and kept when its spawn rules and obstruction check pass.
 */
public class SpawnUtil {
    /** trySpawnMob */
    public static <T extends Mob> Optional<T> m_216403_(EntityType<T> type, MobSpawnType reason, ServerLevel level, BlockPos pos,
                                                        int attempts, int range, int yOffset, Strategy strategy) {
        for (int i = 0; i < attempts; i++) {
            int dx = level.f_46441_.m_216332_(-range, range);
            int dz = level.f_46441_.m_216332_(-range, range);
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.m_123341_() + dx, pos.m_123342_() + yOffset, pos.m_123343_() + dz);
            if (!level.m_6857_().m_61937_(cursor) || !moveToPossibleSpawnPosition(level, yOffset, cursor, strategy)) continue;
            T mob = type.m_262455_(level, null, null, cursor.m_7949_(), reason, false, false);
            if (mob == null) continue;
            if (mob.m_5545_(level, reason) && mob.m_6914_(level)) {
                level.m_7967_(mob);
                return Optional.of(mob);
            }
            mob.m_146870_();
        }
        return Optional.empty();
    }

    private static boolean moveToPossibleSpawnPosition(ServerLevel level, int yOffset, BlockPos.MutableBlockPos pos, Strategy strategy) {
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState aboveState = level.m_8055_(above);
        for (int y = yOffset; y >= -yOffset; y--) {
            pos.m_122173_(Direction.DOWN);
            above.m_122178_(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
            BlockState state = level.m_8055_(pos);
            if (strategy.canSpawnOn(level, pos, state, above, aboveState)) {
                pos.m_122173_(Direction.UP);
                return true;
            }
            aboveState = state;
        }
        return false;
    }

    public interface Strategy {
        /** on a solid block (not glass, leaves or cactus) with air or liquid above */
        Strategy LEGACY_IRON_GOLEM = (level, pos, state, abovePos, aboveState) -> {
            if (state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50185_) || state.m_60713_(Blocks.f_50058_)
                    || state.m_60734_() instanceof StainedGlassPaneBlock || state.m_60734_() instanceof StainedGlassBlock
                    || state.m_204336_(BlockTags.f_13035_)) {
                return false;
            }
            return (aboveState.m_60795_() || aboveState.m_278721_()) && (state.m_280296_() || state.m_60713_(Blocks.f_152499_));
        };
        /** nothing to collide with above, a full top face below */
        Strategy ON_TOP_OF_COLLIDER = (level, pos, state, abovePos, aboveState) ->
                aboveState.m_60812_(level, abovePos).m_83281_() && state.m_60783_(level, pos, Direction.UP);

        /** canSpawnOn (plain name, as the two strategies) */
        boolean canSpawnOn(ServerLevel level, BlockPos pos, BlockState state, BlockPos abovePos, BlockState aboveState);
    }
}
