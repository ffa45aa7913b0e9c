package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronor.thecorvus.util.HeadBreakage;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * A player head broken into HeadBreakage's 4×4×4 cells of 2 pixels. Drawn in the head part's model
 * space (Y down, front at -Z, pivot at the neck) with the skin's head texture, leaving out the cells
 * removed at or before the stage.
 */
final class BrokenHeadRenderer {
    /** Outward normals in model space. */
    private static final int[][] NORMALS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private BrokenHeadRenderer() {
    }

    static void render(int stage, ResourceLocation skin, PoseStack poses, MultiBufferSource buffers, int light) {
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(skin));
        Matrix4f pose = poses.m_85850_().m_252922_();
        Matrix3f normal = poses.m_85850_().m_252943_();
        for (int cell = 0; cell < HeadBreakage.CELLS; cell++) {
            int x = HeadBreakage.x(cell), y = HeadBreakage.y(cell), z = HeadBreakage.z(cell);
            if (!HeadBreakage.present(x, y, z, stage)) continue;
            // Cell x 0 lies on the head's left (+X), row y 0 on top (-Y) and z 0 at the front (-Z),
            // as HeldBodyRig places them.
            float[] min = {2 - 2 * x, 2 * y - 8, 2 * z - 4};
            for (int[] n : NORMALS) {
                // A face between two present cells is hidden.
                if (HeadBreakage.present(x - n[0], y + n[1], z + n[2], stage)) continue;
                int axis = n[0] != 0 ? 0 : n[1] != 0 ? 1 : 2;
                int sign = n[axis];
                for (int corner = 0; corner < 4; corner++) {
                    float[] p = min.clone();
                    p[axis] += sign > 0 ? 2 : 0;
                    p[(axis + 1) % 3] += corner == 1 || corner == 2 ? 2 : 0;
                    p[(axis + 2) % 3] += corner >= 2 ? 2 : 0;
                    float[] uv = uv(axis, sign, p);
                    vertices.m_252986_(pose, p[0] / 16F, p[1] / 16F, p[2] / 16F)
                            .m_85950_(1F, 1F, 1F, 1F)
                            .m_7421_(uv[0] / 64F, uv[1] / 64F)
                            .m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light)
                            .m_252939_(normal, n[0], n[1], n[2])
                            .m_5752_();
                }
            }
        }
    }

    /**
     * The pixel of the skin's 8×8×8 head layout that lies under a point of a face. Inner faces
     * take the outer face of the same direction.
     */
    private static float[] uv(int axis, int sign, float[] p) {
        return switch (axis) {
            case 0 -> sign < 0 ? new float[]{4 - p[2], 16 + p[1]} : new float[]{20 + p[2], 16 + p[1]};
            case 1 -> sign < 0 ? new float[]{12 + p[0], 4 - p[2]} : new float[]{20 + p[0], 4 - p[2]};
            default -> sign < 0 ? new float[]{12 + p[0], 16 + p[1]} : new float[]{28 - p[0], 16 + p[1]};
        };
    }
}
