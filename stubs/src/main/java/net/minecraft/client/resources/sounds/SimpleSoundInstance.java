package net.minecraft.client.resources.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    /** At the centre of a block. */
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random, BlockPos pos) {
        this(event, source, volume, pitch, random, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this(event, source, volume, pitch, random, false, 0, Attenuation.LINEAR, x, y, z);
    }

    private SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
                                boolean looping, int delay, Attenuation attenuation, double x, double y, double z) {
        this(event.m_11660_(), source, volume, pitch, random, looping, delay, attenuation, x, y, z, false);
    }

    /**
     * The delay argument is ignored here and no delay is stored, unlike Minecraft, which keeps it
     * as the instance's start delay.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119578_ = looping;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }
}
