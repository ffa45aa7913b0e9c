package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the properties a block's states are made of. Plain: states
 * are created on demand (and kept, so each combination has one instance) by the block itself.
 */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Supplier<S> any;

    StateDefinition(O owner, List<Property<?>> properties, Supplier<S> any) {
        this.properties = Collections.unmodifiableList(properties);
        this.any = any;
    }

    /** getProperties */
    public Collection<Property<?>> m_61092_() {
        return properties;
    }

    /** any: the state with each property at its first possible value */
    public S m_61090_() {
        return any.get();
    }

    public static class Builder<O, S> {
        final O owner;
        final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                for (Property<?> known : properties) {
                    if (known.m_61708_().equals(property.m_61708_())) {
                        throw new IllegalArgumentException("Duplicate property " + property + " on " + owner);
                    }
                }
                properties.add(property);
            }
            return this;
        }

        /** The definition; {@code any} supplies the first state (plain: the block builds it). */
        public StateDefinition<O, S> build(Supplier<S> any) {
            return new StateDefinition<>(owner, new ArrayList<>(properties), any);
        }
    }
}
