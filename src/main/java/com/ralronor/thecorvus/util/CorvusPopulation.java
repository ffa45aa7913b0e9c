/*
 * Stores one death-cooldown end time in level saved data. death and deferUntil only ever push it
 * later, clearCooldown resets it, and ready compares a game time against it.
 */
package com.ralronor.thecorvus.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persisted cooldown that starts when a death is recorded. */
public final class CorvusPopulation extends SavedData {
    private long until;

    public static CorvusPopulation get(ServerLevel level) {
        return level.m_8895_().m_164861_(CorvusPopulation::load, CorvusPopulation::new, "thecorvus_population");
    }

    public static CorvusPopulation load(CompoundTag tag) {
        CorvusPopulation data = new CorvusPopulation();
        data.until = tag.m_128454_("DeathCooldownUntil");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("DeathCooldownUntil", until);
        return tag;
    }

    public long until() {
        return until;
    }

    public boolean ready(long gameTime) {
        return gameTime >= until;
    }

    public void death(ServerLevel level) {
        long now = level.m_46467_();
        long minimum = now + 6000L;
        // Adds a random offset below 6001 to the 6000 minimum, so the end falls 6000 to 12000
        // after now. It never moves earlier than an existing end.
        until = Math.max(until, minimum + level.f_46441_.m_188503_(6001));
        m_77762_();
    }

    public void deferUntil(long time) {
        until = Math.max(until, time);
        m_77762_();
    }

    public void clearCooldown() {
        // Zero makes ready true for any non-negative game time.
        until = 0L;
        m_77762_();
    }
}
