package net.minecraft.client.particle;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. How a particle sheet is drawn; only the name is kept. */
public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = named("PARTICLE_SHEET_TRANSLUCENT");
    /** NO_RENDER */
    ParticleRenderType f_107434_ = named("NO_RENDER");

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
