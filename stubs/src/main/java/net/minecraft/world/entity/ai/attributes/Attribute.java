/*
 * Holds a default value and a name; setSyncable drops its flag, which the game keeps for client
 * syncing.
 */
package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue */
    public double m_22082_() {
        return defaultValue;
    }

    /** setSyncable */
    public Attribute m_22084_(boolean syncable) {
        return this;
    }

    /** sanitizeValue */
    public double m_6740_(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
