package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The base render draws nothing (no
 * name tags: there is no font); subclasses draw into the buffers they are given.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.getEntityRenderDispatcher();
    }

    /** getPackedLightCoords: block and sky light at the entity's eyes. */
    public final int m_114505_(T entity, float partialTick) {
        BlockPos pos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        return LightTexture.m_109885_(m_6086_(entity, pos), m_114508_(entity, pos));
    }

    /** getSkyLightLevel */
    protected int m_114508_(T entity, BlockPos pos) {
        return entity.m_9236_().m_45517_(LightLayer.SKY, pos);
    }

    /** getBlockLightLevel */
    protected int m_6086_(T entity, BlockPos pos) {
        return entity.m_9236_().m_45517_(LightLayer.BLOCK, pos);
    }

    /** shouldRender: within the entity's render distance and its box (grown by 0.5) in the frustum. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.m_6000_(camX, camY, camZ)) return false;
        if (entity.f_19811_) return true;
        AABB box = entity.m_20191_().m_82400_(0.5D);
        if (box.m_82392_() || box.m_82309_() == 0.0D) {
            box = new AABB(entity.m_20185_() - 2.0D, entity.m_20186_() - 3.0D, entity.m_20189_() - 2.0D,
                    entity.m_20185_() + 2.0D, entity.m_20186_() + 3.0D, entity.m_20189_() + 2.0D);
        }
        return frustum.m_113029_(box);
    }

    /** getRenderOffset */
    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }

    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
