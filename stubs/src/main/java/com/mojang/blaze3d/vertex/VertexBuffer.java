package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The GPU vertex buffer: there is no
 * GL context, so bind, upload and draw only record what they were given.
 */
public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private int draws;
    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    /** bind */
    public void m_85921_() {
        bound = this;
    }

    /** unbind */
    public static void m_85931_() {
        bound = null;
    }

    /** upload */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
    }

    /** drawWithShader: counts the draw. */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (!closed) draws++;
    }

    @Override
    public void close() {
        closed = true;
        if (bound == this) bound = null;
    }

    public enum Usage { STATIC }
}
