package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A block-textured particle. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    @Override
    public String m_5942_() {
        return type.getId() + " " + state;
    }
}
