/*
 * Only the four-argument constructor exists, so every modifier needs an explicit UUID; the game
 * also has one that picks a random id.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.Objects;
import java.util.UUID;

/** Stand-in for Minecraft 1.20.1 (SRG names): a change to an attribute's value, known by its UUID. */
public class AttributeModifier {
    private final double amount;
    private final Operation operation;
    private final String name;
    private final UUID id;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getId */
    public UUID m_22209_() {
        return id;
    }

    /** getOperation */
    public Operation m_22217_() {
        return operation;
    }

    /** getAmount */
    public double m_22218_() {
        return amount;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AttributeModifier modifier && Objects.equals(id, modifier.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    public enum Operation {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL
    }
}
