package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A component that can be styled and appended to. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** setStyle(style). */
    public MutableComponent m_6270_(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    /** append(String). */
    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    /** append(Component). */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle(UnaryOperator of Style). */
    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        return m_6270_(operator.apply(style));
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public String ownText() {
        // The key itself is used as the template here, while the game first looks the key up in
        // the current language.
        if (key == null) return text;
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < key.length()) {
            char c = key.charAt(i);
            if (c == '%' && i + 1 < key.length()) {
                int j = i + 1;
                while (j < key.length() && Character.isDigit(key.charAt(j))) j++;
                if (j + 1 < key.length() && key.charAt(j) == '$' && key.charAt(j + 1) == 's' && j > i + 1) {
                    out.append(arg(Integer.parseInt(key.substring(i + 1, j)) - 1));
                    i = j + 2;
                    continue;
                }
                if (key.charAt(i + 1) == 's') {
                    out.append(arg(next++));
                    i += 2;
                    continue;
                }
                if (key.charAt(i + 1) == '%') {
                    out.append('%');
                    i += 2;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private String arg(int index) {
        // An out-of-range argument index gives an empty string here; in the game it makes the
        // whole component show its raw template unformatted.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        String own = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}";
        return own + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + (style.m_131179_() ? "" : ", style=" + style);
    }
}
