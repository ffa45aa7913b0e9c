package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1 (SRG names): the kinds of column height a level answers. */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_),
        OCEAN_FLOOR(BlockState::m_280555_),
        MOTION_BLOCKING(state -> state.m_280555_() || !state.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.m_280555_() || !state.m_60819_().m_76178_()) && !state.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** isOpaque: the blocks that count for this height */
        public Predicate<BlockState> m_64299_() {
            return isOpaque;
        }
    }
}
