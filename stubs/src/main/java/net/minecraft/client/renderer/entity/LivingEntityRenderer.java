package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Poses the model from the entity (body
 * and head turn, walk swing, death tilt) and draws it, between Forge's RenderLivingEvent.Pre (cancel: nothing drawn)
 * and Post. No render layers.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** model */
    protected M f_115290_;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers, packedLight))) return;
        poseStack.m_85836_();
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float bob = entity.f_19797_ + partialTick;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
        if (entity.f_20919_ > 0) {
            float fall = Math.min(1.0F, (float) Math.sqrt((entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(fall * 90.0F));
        }
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float limbSpeed = 0.0F;
        float limbPosition = 0.0F;
        if (entity.m_6084_()) {
            limbSpeed = Math.min(1.0F, entity.f_267362_.m_267711_(partialTick));
            limbPosition = entity.f_267362_.m_267590_(partialTick);
            if (entity.m_6162_()) limbPosition *= 3.0F;
        }
        // The model's attack swing, riding and baby flags are never set here, though the game sets
        // all three before posing it.
        f_115290_.m_6839_(entity, limbPosition, limbSpeed, partialTick);
        f_115290_.m_6973_(entity, limbPosition, limbSpeed, bob, netHeadYaw, headPitch);
        // An invisible entity is skipped outright; the game still draws it translucent when the
        // local player may see it, or as an outline if it glows.
        if (!entity.m_20145_()) {
            RenderType type = f_115290_.m_103119_(m_5478_(entity));
            VertexConsumer consumer = buffers.m_6299_(type);
            f_115290_.m_7695_(poseStack, consumer, packedLight, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers, packedLight));
    }

    /** getOverlayCoords: red while hurt or dying. */
    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlay), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }
}
