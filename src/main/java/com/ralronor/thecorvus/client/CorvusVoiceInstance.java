/*
 * Plays a HOSTILE sound placed at its owner's x and z, with y raised by the owner's m_20192_ value
 * capped at 2.0, and updated on creation and every tick. Whether it is stopped once m_213877_
 * reports the owner gone depends on the sound's m_135815_ value being exactly "death".
 */
package com.ralronor.thecorvus.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/** A sound following its source. A "death" sound keeps playing after the source is removed;
 * any other sound stops then. */
final class CorvusVoiceInstance extends AbstractTickableSoundInstance {
    private final Entity owner;
    private final boolean finishAfterRemoval;

    CorvusVoiceInstance(SoundEvent sound, Entity owner, float volume, float pitch) {
        super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
        this.owner = owner;
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        // A whole-string comparison, so only exactly "death" matches.
        this.finishAfterRemoval = sound.m_11660_().m_135815_().equals("death");
        follow();
    }

    private void follow() {
        this.f_119575_ = owner.m_20185_();
        this.f_119576_ = owner.m_20186_() + Math.min(2.0F, owner.m_20192_());
        this.f_119577_ = owner.m_20189_();
    }

    @Override
    public void m_7788_() {
        // After this check passes, follow is no longer called, so a surviving death sound stays at
        // its last position.
        if (owner.m_213877_()) {
            if (!finishAfterRemoval) m_119609_();
            return;
        }
        follow();
    }
}
