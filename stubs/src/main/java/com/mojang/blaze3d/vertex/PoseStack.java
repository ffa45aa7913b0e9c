package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A real stack of pose and normal matrices. */
public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
        poseStack.getLast().pose.translate(x, y, z);
    }

    /** scale: the normal matrix gets the inverse scale, renormalised; a uniform scale only flips its sign. */
    public void m_85841_(float x, float y, float z) {
        Pose pose = poseStack.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x > 0.0F) return;
            pose.normal.scale(-1.0F);
        }
        float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
        float invCubeRoot = (float) (1.0 / Math.cbrt(ix * iy * iz));
        pose.normal.scale(invCubeRoot * ix, invCubeRoot * iy, invCubeRoot * iz);
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        Pose pose = poseStack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** pushPose */
    public void m_85836_() {
        Pose pose = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    /** popPose */
    public void m_85849_() {
        poseStack.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return poseStack.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
