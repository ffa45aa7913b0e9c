package com.mojang.blaze3d.vertex;

import net.minecraft.util.Mth;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Writes each call into the current element of a vertex format. */
public interface BufferVertexConsumer extends VertexConsumer {
    /** currentElement */
    VertexFormatElement m_6297_();

    /** nextElement */
    void m_5751_();

    /** putByte(offset in element, value) */
    void m_5672_(int offset, byte value);

    /** putShort */
    void m_5586_(int offset, short value);

    /** putFloat */
    void m_5832_(int offset, float value);

    @Override
    default VertexConsumer m_5483_(double x, double y, double z) {
        VertexFormatElement element = m_6297_();
        if (element.getUsage() != VertexFormatElement.Usage.POSITION) return this;
        if (element.getType() != VertexFormatElement.Type.FLOAT || element.getCount() != 3) throw new IllegalStateException();
        m_5832_(0, (float) x);
        m_5832_(4, (float) y);
        m_5832_(8, (float) z);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        VertexFormatElement element = m_6297_();
        if (element.getUsage() != VertexFormatElement.Usage.COLOR) return this;
        if (element.getType() != VertexFormatElement.Type.UBYTE || element.getCount() != 4) throw new IllegalStateException();
        m_5672_(0, (byte) red);
        m_5672_(1, (byte) green);
        m_5672_(2, (byte) blue);
        m_5672_(3, (byte) alpha);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_7421_(float u, float v) {
        VertexFormatElement element = m_6297_();
        if (element.getUsage() != VertexFormatElement.Usage.UV || element.getIndex() != 0) return this;
        if (element.getType() != VertexFormatElement.Type.FLOAT || element.getCount() != 2) throw new IllegalStateException();
        m_5832_(0, u);
        m_5832_(4, v);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_7122_(int u, int v) {
        return m_85775_((short) u, (short) v, 1);
    }

    @Override
    default VertexConsumer m_7120_(int u, int v) {
        return m_85775_((short) u, (short) v, 2);
    }

    /** uvShort(u, v, uv index) */
    default VertexConsumer m_85775_(short u, short v, int index) {
        VertexFormatElement element = m_6297_();
        if (element.getUsage() != VertexFormatElement.Usage.UV || element.getIndex() != index) return this;
        if (element.getType() != VertexFormatElement.Type.SHORT || element.getCount() != 2) throw new IllegalStateException();
        m_5586_(0, u);
        m_5586_(2, v);
        m_5751_();
        return this;
    }

    @Override
    default VertexConsumer m_5601_(float x, float y, float z) {
        VertexFormatElement element = m_6297_();
        if (element.getUsage() != VertexFormatElement.Usage.NORMAL) return this;
        if (element.getType() != VertexFormatElement.Type.BYTE || element.getCount() != 3) throw new IllegalStateException();
        m_5672_(0, m_85774_(x));
        m_5672_(1, m_85774_(y));
        m_5672_(2, m_85774_(z));
        m_5751_();
        return this;
    }

    /** normalIntValue: -1..1 to a signed byte. */
    static byte m_85774_(float value) {
        return (byte) ((int) (Mth.m_14036_(value, -1.0F, 1.0F) * 127.0F) & 0xFF);
    }
}
