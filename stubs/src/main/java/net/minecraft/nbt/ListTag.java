package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A list tag (id 9) whose elements share one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) TAG_END);
    }

    private ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    /** getElementType(): 0 while empty and untyped. */
    public byte m_7264_() {
        return type;
    }

    @Override
    public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) copy.add(tag.m_6426_());
        return new ListTag(copy, type);
    }

    /** Sets the element type from the first element; false when the tag's type differs. */
    private boolean updateType(Tag tag) {
        if (tag.m_7060_() == TAG_END) return false;
        if (type == TAG_END) {
            type = tag.m_7060_();
            return true;
        }
        return type == tag.m_7060_();
    }

    /** getCompound(i): the compound at i, or an empty one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) return compound;
        return new CompoundTag();
    }

    /** getDouble(i). */
    public double m_128772_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof NumericTag tag && tag.m_7060_() == NumericTag.DOUBLE) return tag.m_7061_();
        return 0.0D;
    }

    /** getFloat(i). */
    public float m_128775_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof NumericTag tag && tag.m_7060_() == NumericTag.FLOAT) return tag.m_7057_();
        return 0.0F;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) out.append(',');
            out.append(list.get(i));
        }
        return out.append(']').toString();
    }
}
