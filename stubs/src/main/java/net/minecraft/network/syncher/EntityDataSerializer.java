package net.minecraft.network.syncher;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. No wire format: values are copied in process. */
public interface EntityDataSerializer<T> {
    /** copy: a value the receiver may keep without sharing mutable state with the sender. */
    T m_7020_(T value);

    /** createAccessor */
    default EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
