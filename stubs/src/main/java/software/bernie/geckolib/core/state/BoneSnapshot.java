package software.bernie.geckolib.core.state;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. A copy of one bone's rotation, offset and scale. */
public class BoneSnapshot {
    private final CoreGeoBone bone;
    private float scaleX, scaleY, scaleZ;
    private float offsetPosX, offsetPosY, offsetPosZ;
    private float rotX, rotY, rotZ;

    public BoneSnapshot(CoreGeoBone bone) {
        this.bone = bone;
        updateRotation(bone.getRotX(), bone.getRotY(), bone.getRotZ());
        updateOffset(bone.getPosX(), bone.getPosY(), bone.getPosZ());
        updateScale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    public static BoneSnapshot copy(BoneSnapshot snapshot) {
        BoneSnapshot copy = new BoneSnapshot(snapshot.bone);
        copy.updateRotation(snapshot.rotX, snapshot.rotY, snapshot.rotZ);
        copy.updateOffset(snapshot.offsetPosX, snapshot.offsetPosY, snapshot.offsetPosZ);
        copy.updateScale(snapshot.scaleX, snapshot.scaleY, snapshot.scaleZ);
        return copy;
    }

    public BoneSnapshot updateScale(float scaleX, float scaleY, float scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        return this;
    }

    public BoneSnapshot updateOffset(float offsetPosX, float offsetPosY, float offsetPosZ) {
        this.offsetPosX = offsetPosX;
        this.offsetPosY = offsetPosY;
        this.offsetPosZ = offsetPosZ;
        return this;
    }

    public BoneSnapshot updateRotation(float rotX, float rotY, float rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        return this;
    }

    public CoreGeoBone getBone() {
        return this.bone;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }

    public float getOffsetX() {
        return this.offsetPosX;
    }

    public float getOffsetY() {
        return this.offsetPosY;
    }

    public float getOffsetZ() {
        return this.offsetPosZ;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }
}
