/*
 * Defines the mote particle and registers its factory. The nested Registration class, subscribed
 * on the client mod bus, maps ModParticles.DEVOUR_MOTE to a provider that builds one mote per
 * spawn from the given position, velocity and sprite set. Each tick then updates f_107230_ and
 * f_107231_ after the superclass tick.
 */
package com.ralronor.thecorvus.client;

import com.ralronor.thecorvus.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Short-lived, full-bright, translucent mote that fades out and spins over its lifetime. */
public final class DevourMote extends TextureSheetParticle {
    private DevourMote(ClientLevel level, double x, double y, double z,
                       double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.m_108335_(sprites);
        this.f_107225_ = 18;
        // Random spread from 0.10 up to 0.16.
        this.f_107663_ = 0.10f + this.f_107223_.m_188501_() * 0.06f;
        // The given velocity is stored again after the superclass constructor, replacing any value
        // that constructor chose.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107219_ = false;
        this.f_107230_ = 0.65f;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Falls linearly with f_107224_; with f_107225_ = 18 and f_107224_ = 9 it is 0.65 * 0.5 =
        // 0.325.
        this.f_107230_ = 0.65f * (1f - (float) this.f_107224_ / (float) this.f_107225_);
        this.f_107204_ = this.f_107231_;
        // The previous value is kept in f_107204_ before the 0.06 step, giving two values per tick
        // to blend between.
        this.f_107231_ += 0.06f;
    }

    /** Always full brightness. */
    @Override
    public int m_6355_(float partialTick) {
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void providers(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ModParticles.DEVOUR_MOTE.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new DevourMote(level, x, y, z, vx, vy, vz, sprites));
        }
    }
}
