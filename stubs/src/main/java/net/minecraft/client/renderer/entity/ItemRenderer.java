package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. No item models are baked: an item is
 * drawn as one flat quad (a block unit square, facing +Z) into the block atlas' cutout type, plus the glint when the
 * stack has foil. Every draw is recorded ({@link #rendered()}).
 */
public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /** One item drawn: the stack, how it was held, the render type its quad went to, light, overlay and seed. */
    public record Rendered(ItemStack stack, ItemDisplayContext context, RenderType type, int light, int overlay, int seed) {
    }

    private final List<Rendered> rendered = new ArrayList<>();

    /** renderStatic(stack, context, light, overlay, poseStack, buffers, level, seed) */
    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay,
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        render(stack, displayContext, light, overlay, poseStack, buffers, seed);
    }

    private void render(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay,
                        PoseStack poseStack, MultiBufferSource buffers, int seed) {
        if (stack.m_41619_()) return;
        RenderType type = RenderType.m_110452_(BLOCK_ATLAS);
        VertexConsumer consumer = m_115184_(buffers, type, true, stack.m_41790_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float[][] corners = {{-0.5F, -0.5F, 0.0F, 1.0F}, {0.5F, -0.5F, 1.0F, 1.0F}, {0.5F, 0.5F, 1.0F, 0.0F}, {-0.5F, 0.5F, 0.0F, 0.0F}};
        for (float[] corner : corners) {
            consumer.m_252986_(pose, corner[0], corner[1], 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_7421_(corner[2], corner[3])
                    .m_86008_(overlay).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        }
        rendered.add(new Rendered(stack, displayContext, type, light, overlay, seed));
    }

    /** getArmorFoilBuffer: the type's buffer, doubled into the glint's when the stack has foil. */
    public static VertexConsumer m_115184_(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) {
        if (!foil) return buffers.m_6299_(type);
        VertexConsumer glint = buffers.m_6299_(RenderType.armorEntityGlint());
        VertexConsumer base = buffers.m_6299_(type);
        return new Both(glint, base);
    }

    /** Every item drawn so far. */
    public List<Rendered> rendered() {
        return List.copyOf(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }

    /** Sends each call to two consumers. */
    private record Both(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            first.m_5483_(x, y, z);
            second.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            first.m_6122_(red, green, blue, alpha);
            second.m_6122_(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            first.m_7421_(u, v);
            second.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            first.m_7122_(u, v);
            second.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            first.m_7120_(u, v);
            second.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            first.m_5601_(x, y, z);
            second.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            first.m_5752_();
            second.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            first.m_7404_(red, green, blue, alpha);
            second.m_7404_(red, green, blue, alpha);
        }

        @Override
        public void m_141991_() {
            first.m_141991_();
            second.m_141991_();
        }
    }
}
