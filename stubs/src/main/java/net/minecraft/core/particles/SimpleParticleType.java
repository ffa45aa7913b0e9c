package net.minecraft.core.particles;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A particle type without parameters; it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }

    @Override
    public String m_5942_() {
        return String.valueOf(getId());
    }
}
