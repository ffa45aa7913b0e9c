package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A posed tree of cubes; render emits
 * every cube face as a quad through the pose stack, as the game does.
 */
public final class ModelPart {
    /** x (pixels) */
    public float f_104200_;
    /** y */
    public float f_104201_;
    /** z */
    public float f_104202_;
    /** xRot (radians) */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;
    /** xScale */
    public float f_233553_ = 1.0F;
    /** yScale */
    public float f_233554_ = 1.0F;
    /** zScale */
    public float f_233555_ = 1.0F;
    /** visible */
    public boolean f_104207_ = true;
    /** skipDraw */
    public boolean f_233556_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /**
     * This has an empty body here. The game's ModelPart keeps this pose so it can be restored
     * later, while this stub drops it.
     */
    public void setInitialPose(PartPose pose) {
    }

    /** loadPose */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    /** copyFrom */
    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** setPos */
    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    /** render in white */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** render */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        if (!f_233556_) {
            for (Cube cube : cubes) cube.m_171332_(poseStack.m_85850_(), consumer, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** translateAndRotate: pixels to blocks, then Z-Y-X rotation, then scale. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** One box: six faces of four vertices, texture-mapped from (texU, texV). */
    public static class Cube {
        private final Polygon[] polygons;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float x1 = x + width, y1 = y + height, z1 = z + depth;
            x -= growX;
            y -= growY;
            z -= growZ;
            x1 += growX;
            y1 += growY;
            z1 += growZ;
            if (mirror) {
                float swap = x1;
                x1 = x;
                x = swap;
            }
            Vertex v000 = new Vertex(x, y, z, 0.0F, 0.0F);
            Vertex v100 = new Vertex(x1, y, z, 0.0F, 8.0F);
            Vertex v110 = new Vertex(x1, y1, z, 8.0F, 8.0F);
            Vertex v010 = new Vertex(x, y1, z, 8.0F, 0.0F);
            Vertex v001 = new Vertex(x, y, z1, 0.0F, 0.0F);
            Vertex v101 = new Vertex(x1, y, z1, 0.0F, 8.0F);
            Vertex v111 = new Vertex(x1, y1, z1, 8.0F, 8.0F);
            Vertex v011 = new Vertex(x, y1, z1, 8.0F, 0.0F);
            float u0 = texU, u1 = texU + depth, u2 = texU + depth + width, u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth, u5 = texU + depth + width + depth + width;
            float t0 = texV, t1 = texV + depth, t2 = texV + depth + height;
            polygons = new Polygon[6];
            polygons[2] = new Polygon(new Vertex[]{v101, v001, v000, v100}, u1, t0, u2, t1, texWidth, texHeight, mirror, 0, -1, 0);
            polygons[3] = new Polygon(new Vertex[]{v110, v010, v011, v111}, u2, t1, u3, t0, texWidth, texHeight, mirror, 0, 1, 0);
            polygons[1] = new Polygon(new Vertex[]{v000, v001, v011, v010}, u0, t1, u1, t2, texWidth, texHeight, mirror, -1, 0, 0);
            polygons[4] = new Polygon(new Vertex[]{v100, v000, v010, v110}, u1, t1, u2, t2, texWidth, texHeight, mirror, 0, 0, -1);
            polygons[0] = new Polygon(new Vertex[]{v101, v100, v110, v111}, u2, t1, u4, t2, texWidth, texHeight, mirror, 1, 0, 0);
            polygons[5] = new Polygon(new Vertex[]{v001, v101, v111, v011}, u4, t1, u5, t2, texWidth, texHeight, mirror, 0, 0, 1);
        }

        /** compile: emits the six quads. */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                              float red, float green, float blue, float alpha) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            for (Polygon polygon : polygons) {
                Vector3f normal = normalMatrix.transform(new Vector3f(polygon.normal));
                for (Vertex vertex : polygon.vertices) {
                    Vector4f position = matrix.transform(new Vector4f(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F, vertex.pos.z() / 16.0F, 1.0F));
                    consumer.m_5954_(position.x(), position.y(), position.z(), red, green, blue, alpha,
                            vertex.u, vertex.v, overlay, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }

    static class Polygon {
        final Vertex[] vertices;
        final Vector3f normal;

        Polygon(Vertex[] vertices, float u1, float v1, float u2, float v2, float texWidth, float texHeight,
                boolean mirror, float nx, float ny, float nz) {
            vertices[0] = vertices[0].remap(u2 / texWidth, v1 / texHeight);
            vertices[1] = vertices[1].remap(u1 / texWidth, v1 / texHeight);
            vertices[2] = vertices[2].remap(u1 / texWidth, v2 / texHeight);
            vertices[3] = vertices[3].remap(u2 / texWidth, v2 / texHeight);
            if (mirror) {
                for (int i = 0; i < vertices.length / 2; i++) {
                    Vertex swap = vertices[i];
                    vertices[i] = vertices[vertices.length - 1 - i];
                    vertices[vertices.length - 1 - i] = swap;
                }
            }
            this.vertices = vertices;
            this.normal = new Vector3f(mirror ? -nx : nx, ny, nz);
        }
    }

    static class Vertex {
        final Vector3f pos;
        final float u;
        final float v;

        Vertex(float x, float y, float z, float u, float v) {
            this(new Vector3f(x, y, z), u, v);
        }

        Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }

        Vertex remap(float u, float v) {
            return new Vertex(pos, u, v);
        }
    }
}
