package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. One attribute of a vertex: type, usage, index and count. */
public class VertexFormatElement {
    private final Type type;
    private final Usage usage;
    private final int index;
    private final int count;
    private final int byteSize;

    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.index = index;
        this.type = type;
        this.usage = usage;
        this.count = count;
        this.byteSize = type.getSize() * count;
    }

    public Type getType() {
        return type;
    }

    public Usage getUsage() {
        return usage;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public int getByteSize() {
        return byteSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VertexFormatElement other)) return false;
        return count == other.count && index == other.index && type == other.type && usage == other.usage;
    }

    @Override
    public int hashCode() {
        return ((type.hashCode() * 31 + usage.hashCode()) * 31 + index) * 31 + count;
    }

    @Override
    public String toString() {
        return count + "," + usage + "," + type;
    }

    /**
     * The game's Usage also has GENERIC, and its Type enum below also has USHORT, UINT and INT;
     * this stub has neither.
     */
    public enum Usage { POSITION, NORMAL, COLOR, UV, PADDING }

    public enum Type {
        FLOAT(4), UBYTE(1), BYTE(1), SHORT(2);

        private final int size;

        Type(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }
}
