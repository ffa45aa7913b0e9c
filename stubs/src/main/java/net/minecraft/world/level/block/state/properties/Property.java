package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** Stand-in for Minecraft 1.20.1 (SRG names): a named block state property with a finite set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    /** getName(value) */
    public abstract String m_6940_(T value);

    @Override
    public String toString() {
        return name;
    }
}
