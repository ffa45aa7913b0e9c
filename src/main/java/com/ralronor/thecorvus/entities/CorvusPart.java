/*
 * Hitbox piece of a CorvusEntity. The owner places it by calling follow with bounds, while damage
 * and m_6087_ are answered by the parent, so hits on any piece land on one body. m_7306_ treats
 * the part and its parent as the same entity. The empty overrides give the part no data of its own
 * to define, load or save.
 */
package com.ralronor.thecorvus.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/** Forge PartEntity delegating hurt/life to The Corvus while using its bone hitbox. */
public final class CorvusPart extends PartEntity<CorvusEntity> {
    /**
     * Bone name given by the creator; this class never reads it.
     */
    public final String bone;

    public CorvusPart(CorvusEntity parent, String bone) {
        super(parent);
        this.bone = bone;
        this.f_19794_ = true;
    }

    /** Moves the part onto the given bounds, keeping the previous position for interpolation. */
    public void follow(AABB bounds) {
        // The old position is copied into both previous-position groups before moving, so
        // interpolation starts where the part was. Copying after the move would make it jump.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        // Placed at the x and z of m_82399_ with the box's f_82289_ as y, then the box is set to
        // the given bounds exactly.
        m_6034_(bounds.m_82399_().f_82479_, bounds.f_82289_, bounds.m_82399_().f_82481_);
        m_20011_(bounds);
    }

    @Override
    public boolean m_6087_() {
        return getParent().m_6084_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(Entity other) {
        return this == other || getParent() == other;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
