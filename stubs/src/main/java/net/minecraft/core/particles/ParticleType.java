package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A particle type; the stand-in keeps its registry id on it. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    @Nullable private ResourceLocation id;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** getOverrideLimiter(). */
    public boolean m_123742_() {
        return overrideLimiter;
    }

    /** Registry id (plain name; set when registered), or null. */
    @Nullable
    public ResourceLocation getId() {
        return id;
    }

    /** Sets the registry id (plain name; called by the registry). */
    public void setId(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
