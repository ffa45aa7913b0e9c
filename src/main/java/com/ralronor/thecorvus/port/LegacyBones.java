/*
 * Sets all three axes of a GeckoLib bone's rotation, position or scale in one call, forwarding x,
 * y and z to the bone's per-axis setters.
 */
package com.ralronor.thecorvus.port;

import software.bernie.geckolib3.core.processor.IBone;

public final class LegacyBones {
    public static void rotation(IBone bone, float x, float y, float z) { bone.setRotationX(x); bone.setRotationY(y); bone.setRotationZ(z); }
    public static void position(IBone bone, float x, float y, float z) { bone.setPositionX(x); bone.setPositionY(y); bone.setPositionZ(z); }
    public static void scale(IBone bone, float x, float y, float z) { bone.setScaleX(x); bone.setScaleY(y); bone.setScaleZ(z); }
}
