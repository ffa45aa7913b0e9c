package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public abstract class AbstractSoundInstance implements SoundInstance {
    /** location */
    protected final ResourceLocation f_119572_;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x */
    protected double f_119575_;
    /** y */
    protected double f_119576_;
    /** z */
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** attenuation */
    protected Attenuation f_119580_ = Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this(event.m_11660_(), source, random);
    }

    /**
     * The source and random arguments are dropped in this stub, unlike Minecraft, which keeps both
     * in fields of the sound instance.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119572_ = location;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119572_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }

    @Override
    public float m_7783_() {
        return f_119574_;
    }

    @Override
    public double m_7772_() {
        return f_119575_;
    }

    @Override
    public double m_7780_() {
        return f_119576_;
    }

    @Override
    public double m_7778_() {
        return f_119577_;
    }

    @Override
    public Attenuation m_7438_() {
        return f_119580_;
    }

    @Override
    public boolean m_7796_() {
        return f_119582_;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + f_119572_ + "]";
    }
}
