package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** Stand-in for Forge 47: plain, only what thecorvus calls (one part of a multipart entity; never saved). */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }

    /** shouldBeSaved */
    @Override
    public boolean m_142391_() {
        return false;
    }
}
