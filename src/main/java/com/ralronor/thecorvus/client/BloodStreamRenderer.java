/*
 * Draws a blood stream as a chain of tapered tubes running from the source fragment's bleed point
 * through the stream entity's sampled points. Each gap between samples is split into sub-steps
 * whose count VisualBudget picks from the reduced-visuals setting and camera distance, and each
 * sub-step's end radius comes from BloodFluid.thickness. tube() builds a ring of quads around each
 * sub-segment, and put() emits each vertex with fixed color apart from the per-side red.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronor.thecorvus.entities.BloodStreamEntity;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.util.BloodFluid;
import com.ralronor.thecorvus.util.VisualBudget;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BloodStreamRenderer extends EntityRenderer<BloodStreamEntity> {
    public static final ResourceLocation WHITE =
            new ResourceLocation("thecorvus", "textures/effect/fluid_white.png");

    public BloodStreamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BloodStreamEntity entity) {
        return WHITE;
    }

    @Override
    public void m_7392_(
            BloodStreamEntity entity, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight
    ) {
        BodyFragmentEntity body = entity.source();
        // A tube needs at least one segment, so fewer than two samples, or a lost source, draws
        // nothing.
        if (body == null || entity.samples() < 2) {
            return;
        }
        // Points are in world space, while the pose sits at the entity's interpolated position, so
        // every tube end is shifted by this origin.
        Vec3 renderOrigin = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_())
        );
        // The chain starts at the body's live bleed position rather than sample 0, so the stream
        // stays attached to the moving fragment.
        Vec3 previous = body.getRenderBleedPosition(entity.head(), partialTicks);
        VertexConsumer out = buffer.m_6299_(RenderType.m_110473_(WHITE));
        int steps = VisualBudget.streamSteps(
                ClientVisualBudget.reduced(),
                entity.m_20238_(this.f_114476_.f_114358_.m_90583_())
        );
        // Six sides when the budget allows three steps, otherwise four.
        int sides = steps == 3 ? 6 : 4;
        for (int i = 1; i < entity.samples(); i++) {
            Vec3 point = entity.point(i, partialTicks);
            // Samples past the visible count are replaced by the terminal point when there is one,
            // and the loop stops after drawing that final segment.
            boolean stopped = i >= entity.visibleSamples();
            if (stopped && entity.terminal() != null) {
                point = entity.terminal();
            }
            Vec3 start = previous;
            for (int step = 1; step <= steps; step++) {
                double t0 = (double) (step - 1) / steps;
                double t1 = (double) step / steps;
                // Ages grow along the stream. With two steps, sample 1 and partial tick 0.5, the
                // sub-steps span ages 0.5 to 1.0 and 1.0 to 1.5.
                double age0 = i - 1 + t0 + partialTicks;
                double age1 = i - 1 + t1 + partialTicks;
                double r0 = BloodFluid.thickness(
                        age0, entity.f_19797_ + partialTicks - age0,
                        entity.rate(), entity.m_19879_()
                );
                double r1 = BloodFluid.thickness(
                        age1, entity.f_19797_ + partialTicks - age1,
                        entity.rate(), entity.m_19879_()
                );
                // Sub-steps whose summed end radii are 0.002 or less are skipped as invisible.
                if (r0 + r1 > 0.002) {
                    tube(
                            out, poseStack,
                            start.m_165921_(point, t0).m_82546_(renderOrigin),
                            start.m_165921_(point, t1).m_82546_(renderOrigin),
                            r0, r1, packedLight, sides
                    );
                }
            }
            if (stopped) {
                break;
            }
            previous = point;
        }
    }

    private static void tube(
            VertexConsumer out, PoseStack poseStack, Vec3 a, Vec3 b,
            double radiusA, double radiusB, int light, int sides
    ) {
        Vec3 axis = b.m_82546_(a).m_82541_();
        // A zero-length segment normalizes to a zero vector, whose squared length falls under 0.5,
        // so it is skipped instead of producing a degenerate basis.
        if (axis.m_82556_() < 0.5) {
            return;
        }
        // Crosses with X when the axis is nearly vertical, otherwise with Y, so the cross product
        // never collapses; u and v then form an orthonormal ring around the axis.
        Vec3 u = axis.m_82537_(Math.abs(axis.f_82480_) > 0.9
                ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(0.0, 1.0, 0.0)).m_82541_();
        Vec3 v = axis.m_82537_(u).m_82541_();
        for (int side = 0; side < sides; side++) {
            double t = side * Math.PI * 2.0 / sides;
            double next = (side + 1) * Math.PI * 2.0 / sides;
            Vec3 p = u.m_82490_(Math.cos(t)).m_82549_(v.m_82490_(Math.sin(t)));
            Vec3 q = u.m_82490_(Math.cos(next)).m_82549_(v.m_82490_(Math.sin(next)));
            // Fixed per-side red values give a rough lit look: side 1 is brightest, side 2 dimmer,
            // and all other sides darkest.
            float red = side == 1 ? 0.25F : side == 2 ? 0.19F : 0.14F;
            // Each side is a quad joining the start ring at radiusA to the end ring at radiusB,
            // which gives the taper.
            put(out, poseStack, a.m_82549_(p.m_82490_(radiusA)), red, light);
            put(out, poseStack, a.m_82549_(q.m_82490_(radiusA)), red, light);
            put(out, poseStack, b.m_82549_(q.m_82490_(radiusB)), red, light);
            put(out, poseStack, b.m_82549_(p.m_82490_(radiusB)), red, light);
        }
    }

    private static void put(
            VertexConsumer out, PoseStack poseStack, Vec3 point, float red, int light
    ) {
        // Samples the center of the white texture and uses a fixed upward normal, so the color
        // comes only from the vertex tint.
        out.m_252986_(poseStack.m_85850_().m_252922_(),
                (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, 0.008F, 0.015F, 1.0F)
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
