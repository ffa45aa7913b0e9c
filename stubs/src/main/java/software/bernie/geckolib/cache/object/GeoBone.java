/*
 * Stores a bone's tree, cubes and transform as plain fields that the setters only overwrite,
 * without the change flags or matrices that GeckoLib's GeoBone keeps.
 */
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. A baked bone: pivot in pixels with x negated
 * (GeckoLib's model space), rotation in radians, its cubes and child bones.
 */
public class GeoBone implements CoreGeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final Boolean mirror;
    private final Double inflate;

    private BoneSnapshot initialSnapshot;
    private boolean hidden;
    private boolean childrenHidden;

    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float positionX, positionY, positionZ;
    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;

    /**
     * The parent argument is dropped, so nothing here can walk up the tree; GeckoLib's GeoBone
     * keeps it for getParent.
     */
    public GeoBone(GeoBone parent, String name, Boolean mirror, Double inflate) {
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<GeoBone> getChildBones() {
        return this.children;
    }

    public List<GeoCube> getCubes() {
        return this.cubes;
    }

    public Boolean getMirror() {
        return this.mirror;
    }

    public Double getInflate() {
        return this.inflate;
    }

    @Override
    public float getRotX() {
        return this.rotX;
    }

    @Override
    public float getRotY() {
        return this.rotY;
    }

    @Override
    public float getRotZ() {
        return this.rotZ;
    }

    @Override
    public float getPosX() {
        return this.positionX;
    }

    @Override
    public float getPosY() {
        return this.positionY;
    }

    @Override
    public float getPosZ() {
        return this.positionZ;
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public float getScaleZ() {
        return this.scaleZ;
    }

    @Override
    public void setRotX(float rotation) {
        this.rotX = rotation;
    }

    @Override
    public void setRotY(float rotation) {
        this.rotY = rotation;
    }

    @Override
    public void setRotZ(float rotation) {
        this.rotZ = rotation;
    }

    @Override
    public void setPosX(float position) {
        this.positionX = position;
    }

    @Override
    public void setPosY(float position) {
        this.positionY = position;
    }

    @Override
    public void setPosZ(float position) {
        this.positionZ = position;
    }

    @Override
    public void setScaleX(float scale) {
        this.scaleX = scale;
    }

    @Override
    public void setScaleY(float scale) {
        this.scaleY = scale;
    }

    @Override
    public void setScaleZ(float scale) {
        this.scaleZ = scale;
    }

    @Override
    public float getPivotX() {
        return this.pivotX;
    }

    @Override
    public float getPivotY() {
        return this.pivotY;
    }

    @Override
    public float getPivotZ() {
        return this.pivotZ;
    }

    public void updatePivot(float pivotX, float pivotY, float pivotZ) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    /**
     * Always false in this stub, since no method sets either flag; GeckoLib's GeoBone sets them
     * through setHidden and setChildrenHidden.
     */
    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isHidingChildren() {
        return this.childrenHidden;
    }

    @Override
    public void saveInitialSnapshot() {
        if (this.initialSnapshot == null) this.initialSnapshot = saveSnapshot();
    }

    @Override
    public BoneSnapshot getInitialSnapshot() {
        return this.initialSnapshot;
    }

    @Override
    public String toString() {
        return "GeoBone{" + this.name + "}";
    }
}
