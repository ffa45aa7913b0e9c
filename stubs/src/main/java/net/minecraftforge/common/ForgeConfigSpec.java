/*
 * The Builder records one validating spec per defined path, and build links every value to the
 * finished spec. Each get reads the accepted config anew and falls back to the default, whereas
 * Forge caches a read value until the next acceptConfig.
 */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

/**
 * Stand-in for Forge 47: a config layout built by {@link Builder}. Values read their defaults until a config is
 * accepted ({@link #acceptConfig}); {@link #correct} fills missing or invalid entries (wrong type -> default, number
 * out of range -> clamped to the range, as Forge's Range does), drops unknown keys and sets the comments.
 */
public class ForgeConfigSpec {
    private final List<ValueSpec> values;
    private final Map<List<String>, String> levelComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(List<ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    /**
     * Corrects the config in memory only; Forge also logs a warning and saves a file-backed config
     * after correcting it, which this stub does not.
     */
    public void acceptConfig(CommentedConfig data) {
        if (data != null && !isCorrect(data)) correct(data);
        this.childConfig = data;
    }

    public boolean isCorrect(CommentedConfig config) {
        for (ValueSpec spec : values) {
            if (!spec.test(config.get(spec.path))) return false;
        }
        return unknownKeys(config, new ArrayList<>(), false) == 0;
    }

    /** Corrects the config in place; returns the number of entries added, corrected or removed. */
    public int correct(CommentedConfig config) {
        int count = unknownKeys(config, new ArrayList<>(), true);
        for (ValueSpec spec : values) {
            Object raw = config.get(spec.path);
            if (!spec.test(raw)) {
                config.set(spec.path, spec.correct(raw));
                count++;
            }
            String comment = spec.fullComment();
            if (comment != null) config.setComment(spec.path, comment);
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (config.contains(e.getKey())) config.setComment(e.getKey(), e.getValue());
        }
        return count;
    }

    private int unknownKeys(Config config, List<String> prefix, boolean remove) {
        int count = 0;
        Iterator<Map.Entry<String, Object>> it = config.valueMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> e = it.next();
            List<String> path = new ArrayList<>(prefix);
            path.add(e.getKey());
            if (isValuePath(path)) continue;
            if (isSectionPath(path) && e.getValue() instanceof Config sub) {
                count += unknownKeys(sub, path, remove);
                continue;
            }
            count++;
            if (remove) it.remove();
        }
        return count;
    }

    private boolean isValuePath(List<String> path) {
        for (ValueSpec spec : values) if (spec.path.equals(path)) return true;
        return false;
    }

    private boolean isSectionPath(List<String> path) {
        for (ValueSpec spec : values) {
            if (spec.path.size() > path.size() && spec.path.subList(0, path.size()).equals(path)) return true;
        }
        return false;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** One entry of the layout: its path, comment, default and the test and correction of a read value. */
    private static class ValueSpec {
        final List<String> path;
        final String comment;
        final Supplier<?> defaultSupplier;
        final Predicate<Object> validator;
        final Range<?> range;
        final String allowed;

        ValueSpec(List<String> path, String comment, Supplier<?> defaultSupplier, Predicate<Object> validator, Range<?> range, String allowed) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.range = range;
            this.allowed = allowed;
        }

        boolean test(Object value) {
            return value != null && validator.test(value);
        }

        Object correct(Object value) {
            return range == null ? getDefault() : range.correct(value, getDefault());
        }

        Object getDefault() {
            Object def = defaultSupplier.get();
            return def instanceof Enum<?> e ? e.name() : def;
        }

        String fullComment() {
            List<String> lines = new ArrayList<>();
            if (comment != null) lines.add(comment);
            if (range != null) lines.add("Range: " + range);
            if (allowed != null) lines.add("Allowed Values: " + allowed);
            if (lines.isEmpty()) return null;
            StringBuilder out = new StringBuilder();
            for (String block : lines) {
                for (String line : block.split("\n", -1)) {
                    if (out.length() > 0) out.append('\n');
                    out.append(' ').append(line);
                }
            }
            return out.toString();
        }
    }

    /** A closed numeric range; a number of the wrong class is wrong, one outside is clamped. */
    private static final class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        private Object normalize(Object value) {
            if (clazz == Long.class && value instanceof Integer i) return i.longValue();
            return value;
        }

        @Override
        public boolean test(Object value) {
            value = normalize(value);
            if (!clazz.isInstance(value)) return false;
            V c = clazz.cast(value);
            return c.compareTo(min) >= 0 && c.compareTo(max) <= 0;
        }

        Object correct(Object value, Object def) {
            value = normalize(value);
            if (!clazz.isInstance(value)) return def;
            V c = clazz.cast(value);
            return c.compareTo(min) < 0 ? min : c.compareTo(max) > 0 ? max : value;
        }

        /**
         * Always prints min ~ max; Forge prints an Integer range with an open end as "> min" or "<
         * max".
         */
        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ValueSpec> values = new ArrayList<>();
        private final List<ConfigValue<?>> configValues = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return Collections.unmodifiableList(full);
        }

        private <V extends ConfigValue<?>> V add(List<String> path, Supplier<?> def, Predicate<Object> validator, Range<?> range, String allowed, V value) {
            values.add(new ValueSpec(path, comment, def, validator, range, allowed));
            configValues.add(value);
            comment = null;
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = fullPath(split(path));
            return add(full, () -> defaultValue, o -> o instanceof Boolean, null, null, new BooleanValue(full, () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> full = fullPath(split(path));
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(full, () -> defaultValue, range, range, null, new IntValue(full, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            List<String> full = fullPath(split(path));
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(full, () -> defaultValue, range, range, null, new DoubleValue(full, () -> defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            List<String> full = fullPath(split(path));
            Class<V> clazz = defaultValue.getDeclaringClass();
            List<String> names = new ArrayList<>();
            for (V constant : clazz.getEnumConstants()) names.add(constant.name());
            return add(full, () -> defaultValue, o -> EnumValue.parse(clazz, o) != null, null, String.join(", ", names),
                    new EnumValue<>(full, () -> defaultValue, clazz));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<String> full = fullPath(path);
            Supplier<List<? extends T>> def = () -> defaultValue;
            Predicate<Object> validator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            values.add(new ValueSpec(full, comment, def, validator, null, null) {
                @Override
                Object correct(Object value) {
                    if (!(value instanceof List<?> list) || list.isEmpty()) return getDefault();
                    List<Object> kept = new ArrayList<>(list);
                    kept.removeIf(element -> !elementValidator.test(element));
                    return kept.isEmpty() ? getDefault() : kept;
                }
            });
            comment = null;
            ConfigValue<List<? extends T>> value = new ConfigValue<>(full, def);
            configValues.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new HashMap<>(levelComments));
            for (ConfigValue<?> value : configValues) value.spec = spec;
            return spec;
        }
    }

    /** A value of the config; its default until the spec has a loaded config. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (spec.childConfig == null) return defaultSupplier.get();
            return getRaw(spec.childConfig, path, defaultSupplier);
        }

        protected T getRaw(Config config, List<String> path, Supplier<T> defaultSupplier) {
            T value = config.get(path);
            return value == null ? defaultSupplier.get() : value;
        }

        public void set(T value) {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded");
            spec.childConfig.set(path, value instanceof Enum<?> e ? e.name() : value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Integer getRaw(Config config, List<String> path, Supplier<Integer> defaultSupplier) {
            Number n = config.get(path);
            return n == null ? defaultSupplier.get() : n.intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Double getRaw(Config config, List<String> path, Supplier<Double> defaultSupplier) {
            Number n = config.get(path);
            return n == null ? defaultSupplier.get() : n.doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(path, defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        protected T getRaw(Config config, List<String> path, Supplier<T> defaultSupplier) {
            T value = parse(clazz, config.get(path));
            return value == null ? defaultSupplier.get() : value;
        }

        /** The constant for an enum value or its name (ignoring case), or null. */
        static <T extends Enum<T>> T parse(Class<T> clazz, Object value) {
            if (clazz.isInstance(value)) return clazz.cast(value);
            if (!(value instanceof String name)) return null;
            for (T constant : clazz.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) return constant;
            }
            return null;
        }
    }
}
