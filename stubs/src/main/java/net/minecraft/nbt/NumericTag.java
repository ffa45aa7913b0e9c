package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A number tag. */
public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    /** getAsLong(). */
    public abstract long m_7046_();

    /** getAsInt(). */
    public abstract int m_7047_();

    /** getAsShort(). */
    public abstract short m_7053_();

    /** getAsByte(). */
    public abstract byte m_7063_();

    /** getAsDouble(). */
    public abstract double m_7061_();

    /** getAsFloat(). */
    public abstract float m_7057_();

    /** getAsNumber(). */
    public abstract Number m_8103_();

    @Override
    public String m_7916_() {
        return m_8103_().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_());
    }

    @Override
    public int hashCode() {
        return m_8103_().hashCode();
    }
}
