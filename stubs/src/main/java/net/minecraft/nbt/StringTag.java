package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A string tag (id 8). */
public class StringTag implements Tag {
    private final String data;

    public StringTag(String data) {
        this.data = java.util.Objects.requireNonNull(data, "Null string not allowed");
    }

    /** valueOf(String). */
    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return data;
    }

    /** Quotes a string as SNBT does. */
    public static String m_129303_(String text) {
        // Always wraps the text in double quotes and escapes any inside, unlike Minecraft, which
        // switches to single quotes when the text holds a double quote but no single quote.
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return m_129303_(data);
    }
}
