package net.minecraft.network.chat;

import java.util.Objects;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. What clicking a text does. */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    public enum Action { OPEN_URL }
}
