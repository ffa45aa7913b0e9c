package net.minecraft.network.chat;

import java.util.Objects;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. What hovering over a text shows. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoverEvent e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value=" + value + "}";
    }

    /** Stand-in for Minecraft 1.20.1: a hover action (only show_text is used). */
    public static class Action<T> {
        /** SHOW_TEXT. */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
