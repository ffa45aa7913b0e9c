package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. Renders a GeckoLib entity: turns the model to
 * the body yaw (and the death tilt), runs the model's animation step once per frame with the entity's head
 * data, then walks the bones (offset, pivot, rotation, scale) emitting their cubes. Hurt tint, sitting,
 * sleeping, name flips and invisibility are not modelled.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    public long getInstanceId(T animatable) {
        return animatable.m_19879_();
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    /** For an entity renderer this is the same texture as m_5478_. */
    @Override
    @SuppressWarnings("unchecked")
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((T) animatable);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        LivingEntity livingEntity = animatable instanceof LivingEntity entity ? entity : null;
        float lerpBodyRot = livingEntity == null ? 0 : rotLerp(partialTick, livingEntity.f_20884_, livingEntity.f_20883_);
        float lerpHeadRot = livingEntity == null ? 0 : rotLerp(partialTick, livingEntity.f_20886_, livingEntity.f_20885_);
        float netHeadYaw = lerpHeadRot - lerpBodyRot;
        float ageInTicks = animatable.f_19797_ + partialTick;
        float limbSwingAmount = 0;
        float limbSwing = 0;
        applyRotations(animatable, poseStack, ageInTicks, lerpBodyRot, partialTick);
        if (animatable.m_6084_() && livingEntity != null) {
            limbSwingAmount = livingEntity.f_267362_.m_267711_(partialTick);
            limbSwing = livingEntity.f_267362_.m_267756_();
            if (livingEntity.m_6162_()) limbSwing *= 3f;
            if (limbSwingAmount > 1f) limbSwingAmount = 1f;
        }
        if (!isReRender) {
            float headPitch = animatable.f_19860_ + (animatable.m_146909_() - animatable.f_19860_) * partialTick;
            float motionThreshold = getMotionAnimThreshold(animatable);
            Vec3 velocity = animatable.m_20184_();
            float avgVelocity = (float) (Math.abs(velocity.f_82479_) + Math.abs(velocity.f_82481_)) / 2f;
            AnimationState<T> animationState = new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick,
                    avgVelocity >= motionThreshold && limbSwingAmount != 0);
            long instanceId = getInstanceId(animatable);
            animationState.setData(DataTickets.TICK, animatable.getTick(animatable));
            animationState.setData(DataTickets.ENTITY, animatable);
            animationState.setData(DataTickets.ENTITY_MODEL_DATA,
                    new EntityModelData(false, livingEntity != null && livingEntity.m_6162_(), -netHeadYaw, -headPitch));
            this.model.handleAnimations(animatable, instanceId, animationState);
        }
        poseStack.m_252880_(0, 0.01f, 0);
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** Moves the bone by its offset, turns and scales it about its pivot, then draws its cubes and children. */
    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Bones that track their matrices get no matrices stored in this stub, whereas GeckoLib's
        // renderer records their pose and world matrices between the pivot steps.
        RenderUtils.translateMatrixToBone(poseStack, bone);
        RenderUtils.prepMatrixForBone(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        if (!isReRender)
            applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay,
                red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** The name tag and the rest of the plain entity render. */
    @Override
    public void renderFinal(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
                            float partialTick, int packedLight, int packedOverlay) {
        // This stub draws no lead here, whereas GeckoLib's renderer also draws a leashed mob's
        // lead at this step.
        super.m_7392_(animatable, 0, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Faces the model along the body yaw; a dying living entity tips over towards getDeathMaxRotation. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // ageInTicks goes unused in this stub, whereas GeckoLib's renderer also shakes a freezing
        // entity and tilts one doing a spin attack.
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - rotationYaw)));
        if (animatable instanceof LivingEntity livingEntity && livingEntity.f_20919_ > 0) {
            float deathRotation = (livingEntity.f_20919_ + partialTick - 1f) / 20f * 1.6f;
            float degrees = Math.min((float) Math.sqrt(deathRotation), 1f) * getDeathMaxRotation(animatable);
            poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(degrees)));
        }
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }

    /** Horizontal speed (blocks per tick) from which the entity counts as moving. */
    public float getMotionAnimThreshold(T animatable) {
        return 0.015f;
    }

    private static float rotLerp(float delta, float start, float end) {
        float difference = (end - start) % 360f;
        if (difference >= 180f) difference -= 360f;
        if (difference < -180f) difference += 360f;
        return start + delta * difference;
    }
}
