/*
 * Holds a bone reference together with its own rotation, position offset and scale values, which
 * can be read and set apart from the bone. The constructor seeds these values from the bone's
 * current state, and capture keeps them. of replaces them with a GeckoLib BoneSnapshot's values,
 * and copy replaces them with another instance's stored values while keeping the same bone. The
 * update methods only change the stored fields and never write to the bone.
 */
package com.ralronor.thecorvus.port;

import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.core.snapshot.BoneSnapshot;

public final class LegacySnapshot {
    private final IBone bone;
    /**
     * x, y and z are rotation, px, py and pz are the position offset, and sx, sy and sz are the
     * scale.
     */
    private float x, y, z, px, py, pz, sx, sy, sz;

    private LegacySnapshot(IBone target) {
        bone = target;
        updateRotation(target.getRotationX(), target.getRotationY(), target.getRotationZ());
        updateOffset(target.getPositionX(), target.getPositionY(), target.getPositionZ());
        updateScale(target.getScaleX(), target.getScaleY(), target.getScaleZ());
    }

    public static LegacySnapshot of(IBone bone, BoneSnapshot snapshot) {
        LegacySnapshot result = new LegacySnapshot(bone);
        result.updateRotation(snapshot.rotationValueX, snapshot.rotationValueY, snapshot.rotationValueZ);
        result.updateOffset(snapshot.positionOffsetX, snapshot.positionOffsetY, snapshot.positionOffsetZ);
        result.updateScale(snapshot.scaleValueX, snapshot.scaleValueY, snapshot.scaleValueZ);
        return result;
    }

    public static LegacySnapshot capture(IBone bone) { return new LegacySnapshot(bone); }
    /**
     * The constructor first reads the bone's live state, then all nine values are overwritten, so
     * the result matches source rather than the bone's current pose; both share one bone.
     */
    public static LegacySnapshot copy(LegacySnapshot source) {
        LegacySnapshot result = new LegacySnapshot(source.bone);
        result.updateRotation(source.x, source.y, source.z);
        result.updateOffset(source.px, source.py, source.pz);
        result.updateScale(source.sx, source.sy, source.sz);
        return result;
    }

    public IBone getBone() { return bone; }
    public void updateRotation(float rotX, float rotY, float rotZ) { x = rotX; y = rotY; z = rotZ; }
    public void updateOffset(float offsetX, float offsetY, float offsetZ) { px = offsetX; py = offsetY; pz = offsetZ; }
    public void updateScale(float scaleX, float scaleY, float scaleZ) { sx = scaleX; sy = scaleY; sz = scaleZ; }
    /**
     * getRot and getRotation accessors return the same fields.
     */
    public float getRotX() { return x; } public float getRotY() { return y; } public float getRotZ() { return z; }
    public float getRotationX() { return x; } public float getRotationY() { return y; } public float getRotationZ() { return z; }
    public float getOffsetX() { return px; } public float getOffsetY() { return py; } public float getOffsetZ() { return pz; }
    public float getScaleX() { return sx; } public float getScaleY() { return sy; } public float getScaleZ() { return sz; }
}
