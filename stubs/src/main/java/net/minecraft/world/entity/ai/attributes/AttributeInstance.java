/*
 * Caches the value until a change marks it dirty, as the game does, but only permanent modifiers
 * can be added and none can be removed.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Stand-in for Minecraft 1.20.1 (SRG names): an attribute's base value and modifiers on one entity. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Set<UUID> permanentModifiers = new java.util.HashSet<>();
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            setDirty();
        }
    }

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) {
        return modifierById.get(id);
    }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.putIfAbsent(modifier.m_22209_(), modifier);
        if (old != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        setDirty();
    }

    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.add(modifier.m_22209_());
    }

    private void setDirty() {
        dirty = true;
        // A null callback is skipped here, while the game calls it without a check.
        if (onDirty != null) onDirty.accept(this);
    }

    /** getValue: base + additions, then + base * each MULTIPLY_BASE, then * (1 + each MULTIPLY_TOTAL), sanitized. */
    public double m_22135_() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double base = baseValue;
        for (AttributeModifier modifier : modifierById.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) base += modifier.m_22218_();
        }
        double total = base;
        for (AttributeModifier modifier : modifierById.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) total += base * modifier.m_22218_();
        }
        for (AttributeModifier modifier : modifierById.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) total *= 1.0D + modifier.m_22218_();
        }
        return attribute.m_6740_(total);
    }

    /** replaceFrom: copies the base value and modifiers of another instance. */
    public void m_22102_(AttributeInstance other) {
        baseValue = other.baseValue;
        modifierById.clear();
        modifierById.putAll(other.modifierById);
        permanentModifiers.clear();
        permanentModifiers.addAll(other.permanentModifiers);
        setDirty();
    }
}
