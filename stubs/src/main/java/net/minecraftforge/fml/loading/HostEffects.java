package net.minecraftforge.fml.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Part of the stand-in host (not a Forge class): each host-side effect (registrations, entities added
 * and removed, sounds, packets, chat, damage, blocks changed) is reported here. The launcher prints
 * them a line each; tests may listen.
 */
public final class HostEffects {
    private static final List<BiConsumer<String, String>> LISTENERS = new CopyOnWriteArrayList<>();

    private HostEffects() {}

    /** kind: a short word such as "sound", "entity+", "entity-", "chat", "damage", "block", "packet". */
    public static void report(String kind, String detail) {
        for (BiConsumer<String, String> listener : LISTENERS) listener.accept(kind, detail);
    }

    public static void listen(BiConsumer<String, String> listener) {
        LISTENERS.add(listener);
    }

    public static void unlisten(BiConsumer<String, String> listener) {
        LISTENERS.remove(listener);
    }
}
