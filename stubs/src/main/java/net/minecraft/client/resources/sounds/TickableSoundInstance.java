package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A sound ticked every client tick while it plays. */
public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
