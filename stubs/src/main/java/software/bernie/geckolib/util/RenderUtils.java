package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. PoseStack steps of the bone walk: pivots and
 * offsets are pixels (divided by 16 here), rotations radians applied Z, then Y, then X.
 */
public final class RenderUtils {
    private RenderUtils() {}

    /** Moves by the bone's animated offset (x negated, as GeckoLib does). */
    public static void translateMatrixToBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_252880_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
    }

    public static void rotateMatrixAroundBone(PoseStack poseStack, CoreGeoBone bone) {
        if (bone.getRotZ() != 0) poseStack.m_252781_(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.m_252781_(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.m_252781_(new Quaternionf().rotationX(bone.getRotX()));
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
        Vec3 rotation = cube.rotation();
        poseStack.m_252781_(new Quaternionf().rotationZ((float) rotation.f_82481_));
        poseStack.m_252781_(new Quaternionf().rotationY((float) rotation.f_82480_));
        poseStack.m_252781_(new Quaternionf().rotationX((float) rotation.f_82479_));
    }

    public static void scaleMatrixForBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
        Vec3 pivot = cube.pivot();
        poseStack.m_252880_((float) pivot.f_82479_ / 16f, (float) pivot.f_82480_ / 16f, (float) pivot.f_82481_ / 16f);
    }

    public static void translateToPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
        Vec3 pivot = cube.pivot();
        poseStack.m_252880_(-(float) pivot.f_82479_ / 16f, -(float) pivot.f_82480_ / 16f, -(float) pivot.f_82481_ / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_252880_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** Rotates and scales the bone about its pivot. */
    public static void prepMatrixForBone(PoseStack poseStack, CoreGeoBone bone) {
        translateToPivotPoint(poseStack, bone);
        rotateMatrixAroundBone(poseStack, bone);
        scaleMatrixForBone(poseStack, bone);
        translateAwayFromPivotPoint(poseStack, bone);
    }

    /** A flat cube (zero size on an axis) shows both sides, so its normals are kept pointing positive. */
    public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
        Vec3 size = cube.size();
        if (normal.x < 0 && (size.f_82480_ == 0 || size.f_82481_ == 0)) normal.x = -normal.x;
        if (normal.y < 0 && (size.f_82479_ == 0 || size.f_82481_ == 0)) normal.y = -normal.y;
        if (normal.z < 0 && (size.f_82479_ == 0 || size.f_82480_ == 0)) normal.z = -normal.z;
    }
}
