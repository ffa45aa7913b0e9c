package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a status effect. The periodic effects the game applies each
 * interval (poison, wither, regeneration) do so here too; the others only exist while they run.
 */
public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** applyEffectTick */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().magic(), 1.0F);
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().wither(), 1.0F);
        }
    }

    /** isDurationEffectTick: every 50 (regeneration), 25 (poison) or 40 (wither) ticks, halved per amplifier. */
    public boolean m_6584_(int duration, int amplifier) {
        int interval;
        if (this == MobEffects.f_19605_) interval = 50 >> amplifier;
        else if (this == MobEffects.f_19614_) interval = 25 >> amplifier;
        else if (this == MobEffects.f_19615_) interval = 40 >> amplifier;
        else return false;
        return interval <= 0 || duration % interval == 0;
    }
}
