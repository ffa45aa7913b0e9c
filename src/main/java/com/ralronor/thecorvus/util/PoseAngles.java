package com.ralronor.thecorvus.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Euler angles of a rotation, with CorvusRig's joint convention. */
public final class PoseAngles {
    private PoseAngles() {
    }

    /**
     * Returns {rx, ry, rz} such that rotationZYX(rz, ry, rx) gives the quaternion back.
     */
    public static float[] fromQuaternion(float x, float y, float z, float w) {
        Vector3f angles = new Vector3f();
        CorvusRig.jointEuler(new Quaternionf(x, y, z, w), angles);
        return new float[]{angles.x, angles.y, angles.z};
    }
}
