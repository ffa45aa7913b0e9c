/*
 * Extends BufferBuilder with a bulk path. beginMesh sizes a direct staging buffer and fixes the
 * color, light and overlay for the mesh. meshVertex then writes each 36-byte vertex straight to
 * native memory, and endMesh hands the filled bytes to putBulkData in one call. canPack holds only
 * for a QUADS batch in DefaultVertexFormat.f_85812_ on a little-endian machine, and only while
 * packing has not been switched off through packed.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferVertexConsumer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.system.MemoryUtil;

/**
 * Buffer builder that can take whole meshes as packed vertex data, written to a staging
 * buffer and handed over in one bulk call.
 */
final class CorvusVertexBuffer extends BufferBuilder {
    private boolean compatible;
    private boolean enabled = true;
    private ByteBuffer staging;
    private long cursor;
    private int bytes, color, light, overlay;

    CorvusVertexBuffer(int size) {
        super(size);
    }

    @Override
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        super.m_166779_(mode, format);
        // Packing writes the 36-byte little-endian quad layout directly.
        this.compatible = mode == VertexFormat.Mode.QUADS
                && format.equals(DefaultVertexFormat.f_85812_)
                && format.m_86020_() == 36
                && ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    }

    /**
     * Stays as set across batches; starting a new batch recomputes only compatible.
     */
    void packed(boolean value) {
        enabled = value;
    }

    /** Whether meshes may be written packed into the current batch. */
    boolean canPack() {
        return compatible && enabled;
    }

    /**
     * Each component becomes a byte from the library helper, masked to 8 bits: x in bits 0-7, y in
     * 8-15, z in 16-23, top byte zero.
     */
    static int packNormal(float x, float y, float z) {
        return (BufferVertexConsumer.m_85774_(x) & 0xFF)
                | (BufferVertexConsumer.m_85774_(y) & 0xFF) << 8
                | (BufferVertexConsumer.m_85774_(z) & 0xFF) << 16;
    }

    void beginMesh(int vertices, int light, int overlay, float r, float g, float b, float a) {
        bytes = vertices * 36;
        // Reallocates only when too small, to at least 4096 bytes; 100 vertices need 3600 bytes
        // and get a 4096-byte buffer.
        if (staging == null || staging.capacity() < bytes) {
            staging = ByteBuffer.allocateDirect(Math.max(bytes, 4096));
        }
        staging.clear();
        cursor = MemoryUtil.memAddress(staging);
        this.light = light;
        this.overlay = overlay;
        // Red goes in the lowest byte and alpha in the highest; alpha 1.0 gives 0xFF in bits
        // 24-31.
        color = (int) (r * 255.0F) & 0xFF | ((int) (g * 255.0F) & 0xFF) << 8 | ((int) (b * 255.0F) & 0xFF) << 16
                | ((int) (a * 255.0F) & 0xFF) << 24;
    }

    /**
     * Offsets: position 0-11, color 12, UV 16-23, overlay 24, light 28, normal 32. Nothing checks
     * bounds, so callers must write no more vertices than beginMesh announced.
     */
    void meshVertex(float x, float y, float z, float u, float v, int normal) {
        MemoryUtil.memPutFloat(cursor, x);
        MemoryUtil.memPutFloat(cursor + 4L, y);
        MemoryUtil.memPutFloat(cursor + 8L, z);
        MemoryUtil.memPutInt(cursor + 12L, color);
        MemoryUtil.memPutFloat(cursor + 16L, u);
        MemoryUtil.memPutFloat(cursor + 20L, v);
        MemoryUtil.memPutInt(cursor + 24L, overlay);
        MemoryUtil.memPutInt(cursor + 28L, light);
        MemoryUtil.memPutInt(cursor + 32L, normal);
        cursor += 36L;
    }

    void endMesh() {
        // The limit is the byte count announced in beginMesh, so exactly that many vertices are
        // handed over.
        staging.position(0).limit(bytes);
        putBulkData(staging);
    }
}
