/*
 * Draws a blood drop as a small quad while it falls, and as a flat tinted pool once it has landed.
 * The falling quad is stretched vertically by the drop's speed and faded by the entity's fade
 * value. The pool is a ring of 24 contour segments, split into radial bands whose count
 * VisualBudget derives from the reduced-visuals setting and the squared distance to the camera.
 * pool() computes per-segment radii and shade, and surface() places each vertex by contour,
 * stretch and the entity's turn angle.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronor.thecorvus.entities.BloodDropEntity;
import com.ralronor.thecorvus.util.VisualBudget;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class BloodDropRenderer extends EntityRenderer<BloodDropEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("thecorvus", "textures/effect/blood_pool.png");

    public BloodDropRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BloodDropEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(
            BloodDropEntity entity, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight
    ) {
        // Both branches pop before leaving, keeping the pose stack balanced.
        poseStack.m_85836_();
        if (entity.landed()) {
            pool(entity, partialTicks, poseStack, buffer, packedLight);
            poseStack.m_85849_();
            return;
        }
        poseStack.m_85837_(0.0D, 0.03D, 0.0D);
        // Applies the dispatcher's orientation so the quad is turned with the view.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // Half-width of the quad, so the drop is 0.056 blocks across before stretching.
        float size = 0.028F;
        // Vertical stretch is 1 + speed × 8, capped at 5: a speed of 0.25 gives 3, any speed of
        // 0.5 or more gives 5.
        poseStack.m_85841_(
                1.0F,
                1.0F + (float) Math.min(4.0D, entity.m_20184_().m_82553_() * 8.0D),
                1.0F
        );
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float alpha = entity.fade(partialTicks);
        // Four corners in order with V flipped so the texture's top is at the quad's top; every
        // vertex shares the same alpha and a normal facing +Z.
        vertexConsumer.m_252986_(pose, -size, -size, 0.0F)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(pose, size, -size, 0.0F)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(pose, size, size, 0.0F)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(pose, -size, size, 0.0F)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        poseStack.m_85849_();
    }

    private void pool(
            BloodDropEntity entity, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight
    ) {
        // The white texture is tinted entirely through vertex color, so the pool's look comes from
        // the shade values below.
        VertexConsumer out = buffer.m_6299_(RenderType.m_110473_(BloodStreamRenderer.WHITE));
        double radius = entity.fluidRadius(partialTicks);
        double turn = Math.toRadians(entity.angle());
        // Radial fractions for band edges. With one band, band 0 spans rings[0] to rings[2], a
        // full disc from 0 to 1. With two bands, band 0 spans 0 to 0.78 and band 1 spans 0.78 to
        // 1.
        float[] rings = {0.0F, 0.78F, 1.0F};
        int bands = VisualBudget.poolBands(
                ClientVisualBudget.reduced(),
                entity.m_20238_(this.f_114476_.f_114358_.m_90583_())
        );
        float cosine = (float) Math.cos(turn);
        float sine = (float) Math.sin(turn);
        for (int band = 0; band < bands; band++) {
            for (int i = 0; i < 24; i++) {
                // Wraps the last segment back to index 0, closing the ring.
                int next = (i + 1) % 24;
                // Each contour direction grows with the pool radius but is capped by that
                // direction's surface limit, so the pool can stop at one edge while still
                // spreading elsewhere.
                float ra = (float) Math.min(radius * entity.contourEdge(i),
                        entity.surfaceLimit(i));
                float rb = (float) Math.min(radius * entity.contourEdge(next),
                        entity.surfaceLimit(next));
                // Shade varies per segment by 0 to 0.021 in a pattern fixed by entity id; the
                // innermost band is 0.012 brighter. For id 1 and segment 0, (31 & 7) = 7 gives
                // 0.105 + 0.021 + 0.012 = 0.138.
                float shade = 0.105F
                        + ((entity.m_19879_() * 31 + i * 17) & 7) * 0.003F
                        + (band == 0 ? 0.012F : 0.0F);
                float inner = rings[band * 2 / bands];
                float outer = rings[(band + 1) * 2 / bands];
                // One quad per segment and band: inner edge at i and next, then outer edge at next
                // and i.
                surface(out, poseStack, entity, i, ra * inner, inner,
                        cosine, sine, shade, entity.fade(partialTicks), packedLight);
                surface(out, poseStack, entity, next, rb * inner, inner,
                        cosine, sine, shade, entity.fade(partialTicks), packedLight);
                surface(out, poseStack, entity, next, rb * outer, outer,
                        cosine, sine, shade, entity.fade(partialTicks), packedLight);
                surface(out, poseStack, entity, i, ra * outer, outer,
                        cosine, sine, shade, entity.fade(partialTicks), packedLight);
            }
        }
    }

    private void surface(
            VertexConsumer out, PoseStack poseStack, BloodDropEntity entity,
            int index, float radius, float fraction, float cosine, float sine,
            float red, float alpha, int light
    ) {
        // Stretch applies along X only, before the point is rotated about Y by the turn angle.
        float x = entity.contourX(index) * radius * entity.stretch();
        float z = entity.contourZ(index) * radius;
        // Height runs from 0.0105 at the center to 0.009 at the rim, a faint dome kept just above
        // the landing surface.
        float y = 0.009F + 0.0015F * (1.0F - fraction);
        out.m_252986_(poseStack.m_85850_().m_252922_(),
                x * cosine - z * sine, y, x * sine + z * cosine)
                .m_85950_(red, 0.009F, 0.013F, alpha)
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
