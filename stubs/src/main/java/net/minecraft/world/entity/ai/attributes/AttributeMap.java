package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft 1.20.1 (SRG names): one entity's attribute instances, made on demand from its supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInstance: null when the entity has no such attribute. */
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.m_22250_(changed -> {}, attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.m_22135_() : supplier.m_22245_(attribute);
    }
}
