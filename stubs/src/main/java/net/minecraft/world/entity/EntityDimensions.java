package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class EntityDimensions {
    /** width */
    public final float f_20377_;
    /** height */
    public final float f_20378_;
    /** fixed */
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** makeBoundingBox(Vec3): the box standing on pos, centred on x and z. */
    public AABB m_20393_(Vec3 pos) {
        return m_20384_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** makeBoundingBox(x, y, z) */
    public AABB m_20384_(double x, double y, double z) {
        float half = f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    /** fixed */
    public static EntityDimensions m_20398_(float width, float height) {
        return new EntityDimensions(width, height, true);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_;
    }
}
