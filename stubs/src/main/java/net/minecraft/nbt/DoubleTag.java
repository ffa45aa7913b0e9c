package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A double tag (id 6). */
public class DoubleTag extends NumericTag {
    private final double data;

    public DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf(double). */
    public static DoubleTag m_128500_(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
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
        return Double.valueOf(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
