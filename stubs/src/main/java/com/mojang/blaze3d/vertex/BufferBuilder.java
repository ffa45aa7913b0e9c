package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Writes vertices into a
 * growing in-memory byte buffer laid out by the current VertexFormat; nothing is uploaded anywhere.
 */
public class BufferBuilder implements BufferVertexConsumer {
    private ByteBuffer buffer;
    private int nextElementByte;
    private int vertices;
    private VertexFormatElement currentElement;
    private int elementIndex;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;
    private boolean defaultColorSet;
    private int defaultR, defaultG, defaultB, defaultA;

    /**
     * The game backs this with off-heap memory from MemoryTracker, while this stub uses an
     * ordinary heap ByteBuffer of at least 64 bytes.
     */
    public BufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 64)).order(ByteOrder.nativeOrder());
    }

    private void ensureCapacity(int extra) {
        if (nextElementByte + extra <= buffer.capacity()) return;
        int grown = Math.max(buffer.capacity() * 2, nextElementByte + extra);
        ByteBuffer bigger = ByteBuffer.allocate(grown).order(ByteOrder.nativeOrder());
        bigger.put(0, buffer, 0, nextElementByte);
        buffer = bigger;
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        this.currentElement = format.m_86023_().get(0);
        this.elementIndex = 0;
        this.nextElementByte = 0;
        this.vertices = 0;
    }

    /** building */
    public boolean m_85732_() {
        return building;
    }

    /** end: hands over the vertices written since begin. */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        ByteBuffer data = ByteBuffer.allocate(nextElementByte).order(ByteOrder.nativeOrder());
        data.put(0, buffer, 0, nextElementByte);
        RenderedBuffer rendered = new RenderedBuffer(new DrawState(format, vertices, mode), data);
        nextElementByte = 0;
        vertices = 0;
        return rendered;
    }

    /** Forge: takes whole vertices already laid out in this builder's format. */
    public void putBulkData(ByteBuffer data) {
        int bytes = data.remaining();
        ensureCapacity(bytes + format.m_86020_());
        buffer.put(nextElementByte, data, data.position(), bytes);
        vertices += bytes / format.m_86020_();
        nextElementByte += bytes;
    }

    @Override
    public VertexFormatElement m_6297_() {
        if (currentElement == null) throw new IllegalStateException("BufferBuilder not started");
        return currentElement;
    }

    @Override
    public void m_5751_() {
        var elements = format.m_86023_();
        elementIndex = (elementIndex + 1) % elements.size();
        nextElementByte += currentElement.getByteSize();
        currentElement = elements.get(elementIndex);
        if (currentElement.getUsage() == VertexFormatElement.Usage.PADDING) m_5751_();
        if (defaultColorSet && currentElement.getUsage() == VertexFormatElement.Usage.COLOR) {
            BufferVertexConsumer.super.m_6122_(defaultR, defaultG, defaultB, defaultA);
        }
    }

    @Override
    public void m_5672_(int offset, byte value) {
        ensureCapacity(offset + 1);
        buffer.put(nextElementByte + offset, value);
    }

    @Override
    public void m_5586_(int offset, short value) {
        ensureCapacity(offset + 2);
        buffer.putShort(nextElementByte + offset, value);
    }

    @Override
    public void m_5832_(int offset, float value) {
        ensureCapacity(offset + 4);
        buffer.putFloat(nextElementByte + offset, value);
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        if (defaultColorSet) throw new IllegalStateException();
        return BufferVertexConsumer.super.m_6122_(red, green, blue, alpha);
    }

    @Override
    public void m_5752_() {
        if (elementIndex != 0) throw new IllegalStateException("Not filled all elements of the vertex");
        vertices++;
        ensureCapacity(format.m_86020_());
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        defaultR = red;
        defaultG = green;
        defaultB = blue;
        defaultA = alpha;
        defaultColorSet = true;
    }

    @Override
    public void m_141991_() {
        defaultColorSet = false;
    }

    /** What was drawn: format, vertex count and mode. */
    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {
    }

    public static class RenderedBuffer {
        private final DrawState drawState;

        /**
         * The vertex bytes passed in are dropped, so only the draw state survives; the game's
         * RenderedBuffer keeps the vertex and index data and exposes them until it is released.
         */
        RenderedBuffer(DrawState drawState, ByteBuffer vertexBuffer) {
            this.drawState = drawState;
        }

        /** The draw state. */
        public DrawState drawState() {
            return drawState;
        }
    }
}
