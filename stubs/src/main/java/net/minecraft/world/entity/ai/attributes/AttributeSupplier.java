/*
 * Copies its map on construction and hands out fresh instances, but lacks the game's base-value,
 * modifier-value and has-attribute queries.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Stand-in for Minecraft 1.20.1 (SRG names): the attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            // The message names the attribute by its description id, while the game uses its
            // registry key.
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance;
    }

    /** getValue */
    public double m_22245_(Attribute attribute) {
        return getAttributeInstance(attribute).m_22135_();
    }

    /** createInstance: a fresh instance with this supplier's base value and modifiers, or null if absent. */
    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.m_22102_(template);
        return instance;
    }

    /** builder */
    public static Builder m_22244_() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();
        private boolean instanceFrozen;

        public Builder() {
        }

        private AttributeInstance create(Attribute attribute) {
            AttributeInstance instance = new AttributeInstance(attribute, changed -> {
                if (instanceFrozen) {
                    throw new UnsupportedOperationException("Tried to change value for default attribute instance: " + attribute);
                }
            });
            builder.put(attribute, instance);
            return instance;
        }

        /** add(attribute) with its default value */
        public Builder m_22266_(Attribute attribute) {
            create(attribute);
            return this;
        }

        /** add(attribute, value) */
        public Builder m_22268_(Attribute attribute, double value) {
            create(attribute).m_22100_(value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() {
            instanceFrozen = true;
            return new AttributeSupplier(builder);
        }
    }
}
