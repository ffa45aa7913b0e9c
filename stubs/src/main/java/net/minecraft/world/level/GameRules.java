package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft 1.20.1 (SRG names): the game rules (the boolean ones a world needs), by key. */
public class GameRules {
    private static final Map<Key<?>, Boolean> BOOLEAN_DEFAULTS = new LinkedHashMap<>();

    /** RULE_MOBGRIEFING */
    public static final Key<BooleanValue> f_46132_ = register("mobGriefing", true);
    /** RULE_DOMOBSPAWNING */
    public static final Key<BooleanValue> f_46134_ = register("doMobSpawning", true);
    /** RULE_DAYLIGHT */
    public static final Key<BooleanValue> f_46140_ = register("doDaylightCycle", true);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        BOOLEAN_DEFAULTS.forEach((key, value) -> rules.put(key, new BooleanValue(value)));
    }

    private static Key<BooleanValue> register(String id, boolean defaultValue) {
        Key<BooleanValue> key = new Key<>(id);
        BOOLEAN_DEFAULTS.put(key, defaultValue);
        return key;
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        /** get */
        public boolean m_46223_() {
            return value;
        }

        /** set */
        public void m_46246_(boolean value, @Nullable MinecraftServer server) {
            // The server is ignored and no change callback runs, unlike Minecraft, which calls the
            // rule's change handler with it.
            this.value = value;
        }
    }
}
