package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. An NBT value; type ids as in the game. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    /** getId(). */
    byte m_7060_();

    /** copy(). */
    Tag m_6426_();

    /** getAsString(). */
    default String m_7916_() {
        return toString();
    }
}
