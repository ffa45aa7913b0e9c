package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A real view frustum test for boxes. */
public class Frustum {
    private final FrustumIntersection intersection = new FrustumIntersection();
    private final Matrix4f matrix = new Matrix4f();
    private double camX;
    private double camY;
    private double camZ;

    /** The frustum of projection * pose, in camera-relative coordinates. */
    public Frustum(Matrix4f pose, Matrix4f projection) {
        projection.mul(pose, matrix);
        intersection.set(matrix);
    }

    /** prepare: the camera position that box coordinates are made relative to. */
    public void m_113002_(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    /** isVisible */
    public boolean m_113029_(AABB box) {
        return intersection.testAab((float) (box.f_82288_ - camX), (float) (box.f_82289_ - camY), (float) (box.f_82290_ - camZ),
                (float) (box.f_82291_ - camX), (float) (box.f_82292_ - camY), (float) (box.f_82293_ - camZ));
    }
}
