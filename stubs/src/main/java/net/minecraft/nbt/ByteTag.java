package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A byte tag (id 1). */
public class ByteTag extends NumericTag {
    private final byte data;

    public ByteTag(byte data) {
        this.data = data;
    }

    /** valueOf(byte). */
    public static ByteTag m_128266_(byte data) {
        return new ByteTag(data);
    }

    /** valueOf(boolean). */
    public static ByteTag m_128273_(boolean data) {
        return new ByteTag((byte) (data ? 1 : 0));
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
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
        return Byte.valueOf(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
