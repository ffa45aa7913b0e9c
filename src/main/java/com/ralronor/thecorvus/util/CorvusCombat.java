/*
 * Derives the mob's two attack damages from one attribute value. light returns it unchanged and
 * heavy returns four thirds of it, so 6.0 gives 8.0.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.entities.CorvusEntity;

import net.minecraft.world.entity.ai.attributes.Attributes;

public final class CorvusCombat {
    private CorvusCombat() {
    }

    public static float heavy(CorvusEntity mob) {
        return (float) (mob.m_21133_(Attributes.f_22281_) * 4.0 / 3.0);
    }

    public static float light(CorvusEntity mob) {
        return (float) mob.m_21133_(Attributes.f_22281_);
    }
}
