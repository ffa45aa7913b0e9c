package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A float tag (id 5). */
public class FloatTag extends NumericTag {
    private final float data;

    public FloatTag(float data) {
        this.data = data;
    }

    /** valueOf(float). */
    public static FloatTag m_128566_(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public long m_7046_() {
        return (long) Math.floor(data);
    }

    @Override
    public int m_7047_() {
        return (int) Math.floor(data);
    }

    @Override
    public short m_7053_() {
        return (short) ((int) Math.floor(data) & 0xFFFF);
    }

    @Override
    public byte m_7063_() {
        return (byte) ((int) Math.floor(data) & 0xFF);
    }

    @Override
    public double m_7061_() {
        return data;
    }

    @Override
    public float m_7057_() {
        return (float) data;
    }

    @Override
    public Number m_8103_() {
        return Float.valueOf(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
