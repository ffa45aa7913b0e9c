package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. First-person camera at an entity's eyes. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf(0.0F, 0.0F, 0.0F, 1.0F);
    private float xRot;
    private float yRot;
    private Entity entity;

    /** Puts the camera at the entity's interpolated eye position, looking where it looks. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        setRotation(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()),
                Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()));
        position = new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    private void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Entity getEntity() {
        return entity;
    }
}
