/*
 * Stores named child tags in a hash map. The number, string, compound and list getters check the
 * stored type and fall back to zero, an empty string, or a fresh empty compound or list instead of
 * throwing. UUIDs are packed into four-int arrays, high word first.
 */
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A compound tag (id 10): named tags with typed getters that fall back to defaults. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    /** put(key, tag): returns the previous tag. */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** putByte. */
    public void m_128344_(String key, byte value) {
        tags.put(key, NumericTag.of(NumericTag.BYTE, value));
    }

    /** putShort. */
    public void m_128376_(String key, short value) {
        tags.put(key, NumericTag.of(NumericTag.SHORT, value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        tags.put(key, NumericTag.of(NumericTag.INT, value));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        tags.put(key, NumericTag.of(NumericTag.LONG, value));
    }

    /** putUUID: four ints. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** getUUID: throws when the key holds no UUID. */
    public UUID m_128342_(String key) {
        // A missing key throws IllegalArgumentException here, whereas Minecraft's getUUID fails
        // with a NullPointerException on an absent tag.
        Tag tag = tags.get(key);
        if (!(tag instanceof IntArrayTag array) || array.m_128648_().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        }
        int[] ints = array.m_128648_();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    /** hasUUID. */
    public boolean m_128403_(String key) {
        Tag tag = tags.get(key);
        return tag instanceof IntArrayTag array && array.m_128648_().length == 4;
    }

    /** putFloat. */
    public void m_128350_(String key, float value) {
        tags.put(key, NumericTag.of(NumericTag.FLOAT, value));
    }

    /** putDouble. */
    public void m_128347_(String key, double value) {
        tags.put(key, NumericTag.of(NumericTag.DOUBLE, value));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putBoolean: a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, NumericTag.of(NumericTag.BYTE, (byte) (value ? 1 : 0)));
    }

    /** getTagType(key): 0 when absent. */
    public byte m_128435_(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.m_7060_();
    }

    /** contains(key). */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type); 99 matches any number type. */
    public boolean m_128425_(String key, int type) {
        int actual = m_128435_(key);
        if (actual == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    @Nullable
    private NumericTag number(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }

    /** getByte. */
    public byte m_128445_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0 : tag.m_7063_();
    }

    /** getShort. */
    public short m_128448_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0 : tag.m_7053_();
    }

    /** getInt. */
    public int m_128451_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0 : tag.m_7047_();
    }

    /** getLong. */
    public long m_128454_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0L : tag.m_7046_();
    }

    /** getFloat. */
    public float m_128457_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0.0F : tag.m_7057_();
    }

    /** getDouble. */
    public double m_128459_(String key) {
        NumericTag tag = number(key);
        return tag == null ? 0.0D : tag.m_7061_();
    }

    /** getString: "" unless a string. */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : "";
    }

    /** getCompound: the stored compound (not a copy), or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList(key, elementType): the stored list, or a new empty one when absent or of another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (m_128435_(key) == TAG_LIST) {
            ListTag list = (ListTag) tags.get(key);
            if (!list.isEmpty() && list.m_7264_() != elementType) return new ListTag();
            return list;
        }
        return new ListTag();
    }

    /** getBoolean: a non-zero byte. */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** remove(key). */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** copy(): deep. */
    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((key, tag) -> copy.put(key, tag.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys are printed in hash-map order, whereas Minecraft's string form sorts compound keys,
        // so the text can differ for tags with several keys.
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) out.append(',');
            first = false;
            String key = entry.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.m_129303_(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
