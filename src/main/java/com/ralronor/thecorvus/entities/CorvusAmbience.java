/*
 * Schedules ambient calls for one CorvusEntity, skipping whenever the mob fails m_6084_, passes
 * m_21525_, has an execution tick, or its timer has not run out. The first check only sets a delay
 * of 400 to 800. Later checks reschedule 600 to 1500 ahead, then play at most one kind of call. A
 * distant call plays if any valid player's m_20280_ lies between 150² and 200². Otherwise a search
 * call plays for a target failing m_142582_ with m_20280_ over 64. Otherwise, off the surface,
 * each valid player between 16² and 64² who fails m_142582_ toward the mob gets a private cave
 * call.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.PersonalHorror;
import com.ralronor.thecorvus.util.Utils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class CorvusAmbience {
    private final CorvusEntity mob;
    private long next;

    public CorvusAmbience(CorvusEntity mob) {
        this.mob = mob;
    }

    public void tick() {
        long now = mob.m_9236_().m_46467_();
        if (mob.m_9236_().m_5776_() || !mob.m_6084_() || mob.m_21525_() || now < next || mob.getExecutionTick() > 0)
            return;

        if (next == 0) {
            next = now + 400 + mob.m_217043_().m_188503_(401);
            return;
        }

        next = now + 600 + mob.m_217043_().m_188503_(901);
        if (mob.m_9236_().m_6907_().stream().anyMatch(p -> Utils.isValidTarget(p)
                && mob.m_20280_(p) >= 150 * 150 && mob.m_20280_(p) <= 200 * 200)) {
            mob.m_9236_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    ModSounds.DISTANT_CALL.get(), SoundSource.HOSTILE, 0.85f, 1.0f);
            return;
        }

        LivingEntity target = mob.m_5448_();
        if (target != null && !mob.m_142582_(target) && mob.m_20280_(target) > 64
                && !mob.actions().busy() && !mob.social().busy() && !mob.instincts().busy()) {
            mob.behaviourVoice(ModSounds.SEARCH_CALL.get(), 0.65f);
        } else if (!Utils.isOnSurface(mob) && !mob.actions().busy() && !mob.social().busy() && !mob.instincts().busy()) {
            for (ServerPlayer p : ((ServerLevel) mob.m_9236_()).m_6907_()) {
                if (Utils.isValidTarget(p) && mob.m_20280_(p) > 16 * 16 && mob.m_20280_(p) <= 64 * 64 && !p.m_142582_(mob)) {
                    PersonalHorror.send(p, ModSounds.CAVE_CALL.get().m_11660_(), 0.4f);
                }
            }
        }
    }
}
