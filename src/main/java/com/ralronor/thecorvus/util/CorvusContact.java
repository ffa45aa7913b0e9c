/*
 * Finds a near-closest pair of points between a Corvus's rig contact boxes and a target's bounding
 * box. It keeps the pair with the smallest distance. between makes the estimate for two boxes.
 * find calls it for the jaw box alone, or for the right hand plus fifteen finger boxes.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.entities.CorvusEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Closest points between a Corvus rig contact box and a target's bounding box. */
public final class CorvusContact {
    /**
     * source lies on the rig box, target on the target's box, and distance is measured between
     * those two points.
     */
    public record Pair(Vec3 source, Vec3 target, double distance) {
    }

    private static Vec3 clamp(Vec3 point, AABB box) {
        return new Vec3(Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_), Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_));
    }

    /** Approximates the closest points by clamping back and forth between the two boxes. */
    public static Pair between(AABB source, AABB target) {
        // Three clamps alternate between the boxes: a onto source, b onto target, then a again, so
        // a ends as the source point nearest b.
        Vec3 a = clamp(target.m_82399_(), source), b = clamp(a, target);
        a = clamp(b, source);
        return new Pair(a, b, a.m_82554_(b));
    }

    public static Pair find(CorvusEntity corvus, LivingEntity target, boolean beak) {
        Pair best = between(CorvusRig.contactBox(corvus, beak ? "JAW" : "righthand", 1.0f), target.m_20191_());
        if (!beak) {
            for (int i = 0; i < 5; i++) {
                // For i from 0 to 3 the ids are 5 to 8. For i of 4 the id is finger_extra_right
                // with _tip and _distal suffixes. Five fingers times three names gives fifteen
                // boxes.
                String id = i == 4 ? "finger_extra_right" : Integer.toString(5 + i);
                for (String name : new String[]{id, i == 4 ? id + "_tip" : "finger_tip_" + id, i == 4 ? id + "_distal" : "finger_distal_" + id}) {
                    Pair pair = between(CorvusRig.contactBox(corvus, name, 1.0f), target.m_20191_());
                    // Strict less-than keeps the earlier box on ties, so righthand wins over a
                    // finger at equal distance.
                    if (pair.distance < best.distance) {
                        best = pair;
                    }
                }
            }
        }
        return best;
    }
}
