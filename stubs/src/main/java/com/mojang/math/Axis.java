package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Rotation about an axis as a joml quaternion. */
@FunctionalInterface
public interface Axis {
    /** XN. */
    Axis f_252495_ = angle -> new Quaternionf().rotationX(-angle);
    /** XP. */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** YN. */
    Axis f_252392_ = angle -> new Quaternionf().rotationY(-angle);
    /** YP. */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** ZN. */
    Axis f_252393_ = angle -> new Quaternionf().rotationZ(-angle);
    /** ZP. */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** of(axis). */
    static Axis m_253057_(Vector3f axis) {
        return angle -> new Quaternionf().rotationAxis(angle, axis);
    }

    /** rotation(radians). */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees). */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
