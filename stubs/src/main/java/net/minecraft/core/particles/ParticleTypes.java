package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Vanilla particle types the mod uses. */
public class ParticleTypes {
    /** BLOCK. */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false) {});

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        type.setId(new ResourceLocation(name));
        return type;
    }
}
