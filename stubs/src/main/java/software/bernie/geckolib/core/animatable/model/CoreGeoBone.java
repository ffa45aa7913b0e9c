package software.bernie.geckolib.core.animatable.model;

import java.util.List;

import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. A bone as the animation side sees it.
 * Rotations are radians; positions are pixels (1/16 block) offset from the rest place.
 */
public interface CoreGeoBone {
    String getName();

    List<? extends CoreGeoBone> getChildBones();

    float getRotX();

    float getRotY();

    float getRotZ();

    float getPosX();

    float getPosY();

    float getPosZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setRotX(float rotation);

    void setRotY(float rotation);

    void setRotZ(float rotation);

    void setPosX(float position);

    void setPosY(float position);

    void setPosZ(float position);

    void setScaleX(float scale);

    void setScaleY(float scale);

    void setScaleZ(float scale);

    float getPivotX();

    float getPivotY();

    float getPivotZ();

    /** Records the rest pose once (the first call wins). */
    void saveInitialSnapshot();

    BoneSnapshot getInitialSnapshot();

    default BoneSnapshot saveSnapshot() {
        return new BoneSnapshot(this);
    }

    default void updateRotation(float xRot, float yRot, float zRot) {
        setRotX(xRot);
        setRotY(yRot);
        setRotZ(zRot);
    }

    default void updatePosition(float posX, float posY, float posZ) {
        setPosX(posX);
        setPosY(posY);
        setPosZ(posZ);
    }

    default void updateScale(float scaleX, float scaleY, float scaleZ) {
        setScaleX(scaleX);
        setScaleY(scaleY);
        setScaleZ(scaleZ);
    }
}
