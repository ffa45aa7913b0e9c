package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** Stand-in for Minecraft 1.20.1 (SRG names): a named block state property with a finite set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getValueClass */
    public Class<T> m_61709_() {
        return clazz;
    }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    /** getName(value) */
    public abstract String m_6940_(T value);

    /** getValue(name) */
    public Optional<T> m_6215_(String value) {
        for (T candidate : m_6908_()) {
            if (m_6940_(candidate).equals(value)) return Optional.of(candidate);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
