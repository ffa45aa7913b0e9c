package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Receives vertices one element at a time. */
public interface VertexConsumer {
    /** vertex(double, double, double) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(int, int, int, int) */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(int, int) */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(int, int) */
    VertexConsumer m_7120_(int u, int v);

    /** normal(float, float, float) */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** defaultColor */
    void m_7404_(int red, int green, int blue, int alpha);

    /** unsetDefaultColor */
    void m_141991_();

    /** vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz): one whole vertex. */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                         float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        m_5483_(x, y, z);
        m_85950_(red, green, blue, alpha);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(normalX, normalY, normalZ);
        m_5752_();
    }

    /** color(float, float, float, float) */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** uv2(int packed) */
    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    /** overlayCoords(int packed) */
    default VertexConsumer m_86008_(int packedOverlay) {
        return m_7122_(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    /** vertex(Matrix4f, float, float, float) */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal(Matrix3f, float, float, float) */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }
}
