package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A int tag (id 3). */
public class IntTag extends NumericTag {
    private final int data;

    public IntTag(int data) {
        this.data = data;
    }

    /** valueOf(int). */
    public static IntTag m_128679_(int data) {
        return new IntTag(data);
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public long m_7046_() {
        return (long) data;
    }

    @Override
    public int m_7047_() {
        return (int) data;
    }

    @Override
    public short m_7053_() {
        return (short) data;
    }

    @Override
    public byte m_7063_() {
        return (byte) data;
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
        return Integer.valueOf(data);
    }

    @Override
    public String toString() {
        return data + "";
    }
}
