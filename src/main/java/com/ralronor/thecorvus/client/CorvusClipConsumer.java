/*
 * Collects vertex attributes from chained setter calls, snapshots them into one of four slots at
 * each vertex end, and clips every completed group of four against the plane before passing it on.
 * Quads fully on the non-negative side go through unchanged, quads fully behind are dropped, and
 * straddling ones are cut into a convex polygon sent as fan triangles. Input must arrive in whole
 * quads, since only the fourth vertex triggers output.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector4f;

/**
 * Clips incoming quads against a plane, passing on only the part with non-negative
 * distance to the wrapped consumer.
 */
final class CorvusClipConsumer implements VertexConsumer {
    private static final class V {
        double x, y, z; float r, g, b, a, u, v, nx, ny, nz; int ou, ov, lu, lv;
        /**
         * Writes the point at fraction t from p to q into this slot; overlay and light integers
         * are copied from p rather than blended.
         */
        V mix(V p, V q, double t) {
            float f = (float) t;
            x = p.x + (q.x - p.x) * t;
            y = p.y + (q.y - p.y) * t;
            z = p.z + (q.z - p.z) * t;
            r = p.r + (q.r - p.r) * f;
            g = p.g + (q.g - p.g) * f;
            b = p.b + (q.b - p.b) * f;
            a = p.a + (q.a - p.a) * f;
            u = p.u + (q.u - p.u) * f;
            v = p.v + (q.v - p.v) * f;
            nx = p.nx + (q.nx - p.nx) * f;
            ny = p.ny + (q.ny - p.ny) * f;
            nz = p.nz + (q.nz - p.nz) * f;
            ou = p.ou; ov = p.ov; lu = p.lu; lv = p.lv;
            return this;
        }
    }

    private final VertexConsumer out;
    private final Vector4f plane;
    private final V[] quad = { new V(), new V(), new V(), new V() };
    private final V[] intersections = { new V(), new V(), new V(), new V() };
    /**
     * One plane cuts a convex quad into at most five vertices, within these eight slots; entries
     * alias quad or intersections objects.
     */
    private final V[] polygon = new V[8];
    private int count;
    private double x, y, z;
    /**
     * Colour defaults to opaque white for vertices whose colour is never set.
     */
    private float r = 1, g = 1, b = 1, a = 1, u, v, nx, ny, nz;
    private int ou, ov, lu, lv;

    CorvusClipConsumer(VertexConsumer out, Vector4f plane) {
        this.out = out;
        this.plane = plane;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z; return this;
    }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // Integer channels are scaled to 0..1, so 255 becomes 1.0 and 128 about 0.502.
        this.r = r / 255f; this.g = g / 255f; this.b = b / 255f; this.a = a / 255f;
        return this;
    }
    @Override public VertexConsumer m_7421_(float u, float v) {
        this.u = u; this.v = v; return this;
    }
    @Override public VertexConsumer m_7122_(int u, int v) {
        ou = u; ov = v; return this;
    }
    @Override public VertexConsumer m_7120_(int u, int v) {
        lu = u; lv = v; return this;
    }
    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x; ny = y; nz = z; return this;
    }
    @Override public void m_7404_(int r, int g, int b, int a) { m_6122_(r, g, b, a); }
    @Override public void m_141991_() {}

    /**
     * Signed plane distance: with plane (0, 1, 0, -2) a point at y = 5 gives 3 and is kept.
     */
    private double distance(V v) {
        return plane.x * v.x + plane.y * v.y + plane.z * v.z + plane.w;
    }

    @Override public void m_5752_() {
        V q = quad[count++];
        q.x = x; q.y = y; q.z = z; q.r = r; q.g = g; q.b = b; q.a = a;
        q.u = u; q.v = v; q.ou = ou; q.ov = ov; q.lu = lu; q.lv = lv; q.nx = nx; q.ny = ny; q.nz = nz;
        // The first three vertices only fill slots; the fourth triggers clipping and resets the
        // counter.
        if (count < 4) return;
        flush(); count = 0;
    }

    private void emit(V v) {
        out.m_5483_(v.x, v.y, v.z).m_85950_(v.r, v.g, v.b, v.a).m_7421_(v.u, v.v)
                .m_7122_(v.ou, v.ov).m_7120_(v.lu, v.lv).m_5601_(v.nx, v.ny, v.nz).m_5752_();
    }

    private void flush() {
        boolean all = true, any = false;
        for (V v : quad) {
            boolean in = distance(v) >= 0;
            all &= in;
            any |= in;
        }
        if (all) {
            for (V v : quad) emit(v);
            return;
        }
        if (!any) return;
        // Clip the quad to a convex polygon, then emit it as a fan of triangles,
        // each written as a quad with its last vertex repeated.
        int size = 0, inserted = 0;
        V previous = quad[3];
        double pd = distance(previous);
        for (V current : quad) {
            double cd = distance(current);
            // A sign change between neighbouring corners inserts the crossing first, at t = pd /
            // (pd - cd): pd = 2 and cd = -1 give t = 2/3 from previous toward current.
            if ((pd >= 0) != (cd >= 0))
                polygon[size++] = intersections[inserted++].mix(previous, current, pd / (pd - cd));
            if (cd >= 0) polygon[size++] = current;
            previous = current;
            pd = cd;
        }
        // A polygon of n vertices yields n - 2 triangles, each sent as four vertices with the last
        // repeated so the output stays quad-shaped.
        for (int i = 1; i + 1 < size; i++) {
            emit(polygon[0]); emit(polygon[i]); emit(polygon[i + 1]); emit(polygon[i + 1]);
        }
    }
}
