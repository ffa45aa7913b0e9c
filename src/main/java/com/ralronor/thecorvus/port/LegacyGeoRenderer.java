/*
 * Adapts a GeckoLib 3 entity renderer so that subclasses can draw bones through a short
 * renderRecursively that takes no entity, render type or buffer source. render stores those values
 * in fields before delegating to the superclass, and the short overload reads them back to call
 * the long one. The short form therefore only has correct values while render is running on the
 * same renderer. The long overload walks the bone tree and leaves cube drawing to subclasses.
 */
package com.ralronor.thecorvus.port;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronor.thecorvus.entities.CorvusEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.model.AnimatedGeoModel;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;
import software.bernie.geckolib3.util.RenderUtils;

public abstract class LegacyGeoRenderer<T extends LivingEntity & IAnimatable> extends GeoEntityRenderer<T> {
    /**
     * Read once at class load from the JVM system property thecorvus.fpsCheck, so it is false
     * unless the game is launched with that property set to true.
     */
    private static final boolean VERIFY_POSE = Boolean.getBoolean("thecorvus.fpsCheck");
    /**
     * Overwritten at the start of each render call and read by the short renderRecursively
     * overload; they keep their last values after render returns.
     */
    private T current; private MultiBufferSource buffers; private float partial;

    public LegacyGeoRenderer(EntityRendererProvider.Context context, AnimatedGeoModel<T> model) { super(context, model); }

    @Override public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int light) {
        current = entity; buffers = bufferSource; partial = partialTick;
        super.render(entity, yaw, partialTick, poseStack, bufferSource, light);
        // optional check that the rendered right arm matches the shared rig pose
        if (VERIFY_POSE && entity instanceof CorvusEntity corvus && corvus.getExecutionTick() == 0) {
            // The check runs only when the execution tick is 0. It compares each axis of
            // GeckoLib's rightarm bone with the rig's rightarm rotation and throws if the bone is
            // missing or any axis differs by more than 0.001, so X 0.5 against 0.502 fails.
            Vector3f expected = corvus.rig(partialTick).bones.get("rightarm").rotation();
            IBone actual = modelProvider.getAnimationProcessor().getBone("rightarm");
            if (actual == null || Math.abs(actual.getRotationX() - expected.x) > 0.001 || Math.abs(actual.getRotationY() - expected.y) > 0.001 || Math.abs(actual.getRotationZ() - expected.z) > 0.001) {
                throw new IllegalStateException("GeckoLib 3 failed to receive the shared arm pose");
            }
        }
    }

    public void renderRecursively(GeoBone bone, PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Builds a RenderType from the current entity's texture with RenderType.m_110458_ and
        // passes false for the again flag.
        renderRecursively(poseStack, current, bone, RenderType.m_110458_(getTextureLocation(current)), buffers, vertexConsumer, false, partial, light, overlay, red, green, blue, alpha);
    }

    public void renderRecursively(PoseStack poseStack, T entity, GeoBone bone, RenderType type, MultiBufferSource buffers, VertexConsumer vertexConsumer, boolean again, float partialTick, int light, int overlay, float red, float green, float blue, float alpha) {
        // prepMatrixForBone applies this bone's transform before its cubes and children are drawn.
        // A hidden bone skips its cubes and all children, while childBonesAreHiddenToo skips only
        // the children.
        poseStack.m_85836_(); RenderUtils.prepMatrixForBone(poseStack, bone);
        if (!bone.isHidden()) {
            renderCubesOfBone(poseStack, bone, vertexConsumer, light, overlay, red, green, blue, alpha);
            if (!bone.childBonesAreHiddenToo()) for (GeoBone child : bone.childBones)
                renderRecursively(poseStack, entity, child, type, buffers, vertexConsumer, again, partialTick, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public abstract void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer vertexConsumer, int light, int overlay, float red, float green, float blue, float alpha);
    /**
     * Returns an empty list, so this class supplies no render layers.
     */
    public List<?> getRenderLayers() { return List.of(); }
    protected float getDeathMaxRotation(T entity) { return 0; }
    /**
     * Forwards to render after an unchecked cast to T, so callers must pass an entity of the
     * renderer's type.
     */
    @Override public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource source, int light) { render((T) (LivingEntity) entity, yaw, partialTick, stack, source, light); }
}
