/*
 * Registers the single devour_mote particle type, which carries no data beyond its id, on a
 * deferred register that TheCorvus attaches to the mod bus.
 */
package com.ralronor.thecorvus.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    /**
     * Entries are added only after TheCorvus attaches this register to the mod bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "thecorvus");

    /** Drawn around a devouring Corvus on the client. */
    public static final RegistryObject<SimpleParticleType> DEVOUR_MOTE =
            PARTICLES.register("devour_mote", () -> new SimpleParticleType(false));

    private ModParticles() {
    }
}
