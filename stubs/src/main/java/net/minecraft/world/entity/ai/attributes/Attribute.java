package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class Attribute {
    private final double defaultValue;
    private boolean syncable;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue */
    public double m_22082_() {
        return defaultValue;
    }

    /** isClientSyncable */
    public boolean m_22086_() {
        return syncable;
    }

    /** setSyncable */
    public Attribute m_22084_(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** sanitizeValue */
    public double m_6740_(double value) {
        return value;
    }

    /** getDescriptionId */
    public String m_22087_() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
