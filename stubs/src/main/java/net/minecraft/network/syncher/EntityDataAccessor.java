package net.minecraft.network.syncher;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A synced field's id and serializer. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    /** getId */
    public int m_135015_() {
        return id;
    }

    /** getSerializer */
    public EntityDataSerializer<T> m_135016_() {
        return serializer;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof EntityDataAccessor<?> accessor && accessor.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
