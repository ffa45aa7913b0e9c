/*
 * Holds one effect's amplifier, duration and display flags, merges repeat applications into it and
 * counts the duration down once per tick.
 */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft 1.20.1 (SRG names): an effect running on an entity, counting down its duration. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** update: merges a new application; a stronger one replaces, a longer equal one extends. */
    public boolean m_19558_(MobEffectInstance other) {
        if (effect != other.effect) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && duration < other.duration) {
            duration = other.duration;
            changed = true;
        }
        if (!other.ambient && ambient || changed) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** tick: applies the effect on its interval and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        // Unlike the game, this stub never runs onUpdate and does not treat a duration of -1 as
        // infinite, so such an instance reports false at once.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            --duration;
        }
        return duration > 0;
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        return Integer.compare(duration, other.duration);
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
