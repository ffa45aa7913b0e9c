package net.minecraft.nbt;

import java.util.Arrays;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. An int array tag (id 11); UUIDs are stored as four ints. */
public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** getAsIntArray(). */
    public int[] m_128648_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) out.append(',');
            out.append(data[i]);
        }
        return out.append(']').toString();
    }
}
