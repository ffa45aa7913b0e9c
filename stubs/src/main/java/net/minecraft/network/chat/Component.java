package net.minecraft.network.chat;

import java.util.List;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Chat text: literal or translatable, with a style and siblings. */
public interface Component {
    /** literal(text). */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(key). */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** empty(). */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    /** getSiblings(). */
    List<Component> m_7360_();

    /** Own text of this part, without siblings (plain name): the literal, or the translation key with its args filled in. */
    String ownText();

    /** getString(): own text followed by every sibling's text. */
    default String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }
}
