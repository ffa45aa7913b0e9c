package net.minecraft.nbt;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A number tag; this one class stands
 * for the game's byte, short, int, long, float and double tags (ids 1 to 6).
 */
public final class NumericTag implements Tag {
    public static final byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6;
    private final byte id;
    private final Number data;

    private NumericTag(byte id, Number data) {
        this.id = id;
        this.data = data;
    }

    /** A tag of the type id holding the value. */
    public static NumericTag of(byte id, Number data) {
        return new NumericTag(id, data);
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    /** getAsLong(). */
    public long m_7046_() {
        return data.longValue();
    }

    /** getAsInt(). */
    public int m_7047_() {
        return data.intValue();
    }

    /** getAsShort(). */
    public short m_7053_() {
        return data.shortValue();
    }

    /** getAsByte(). */
    public byte m_7063_() {
        return data.byteValue();
    }

    /** getAsDouble(). */
    public double m_7061_() {
        return data.doubleValue();
    }

    /** getAsFloat(). */
    public float m_7057_() {
        return data.floatValue();
    }

    @Override
    public String m_7916_() {
        return data.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id && other.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
