/*
 * Stream of blood that follows a BodyFragmentEntity's wound or head bleed point. Each tick it
 * pushes a new origin and velocity into a 28-slot history, newest first. Sample i is drawn where
 * its origin has travelled for i ticks, plus a BloodFluid.fall drop, so older samples form a
 * falling arc. Tracing between consecutive points finds the first block hit, which limits
 * visibleSamples and sets terminal. The server removes the stream when the source is gone or
 * feeding stops.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.util.BloodEffects;
import com.ralronor.thecorvus.util.BloodFluid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Trails its source body as a falling stream that is cut off where it meets terrain. */
public class BloodStreamEntity extends Entity {
    /**
     * Entity id of the source (-1 when unset), synced so clients resolve the same body.
     */
    private static final EntityDataAccessor<Integer> SOURCE = SynchedEntityData.m_135353_(BloodStreamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> HEAD = SynchedEntityData.m_135353_(BloodStreamEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> RATE = SynchedEntityData.m_135353_(BloodStreamEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Index 0 is the newest sample, and both arrays shift together.
     */
    private final Vec3[] origins = new Vec3[28], velocities = new Vec3[28];
    private int samples; private int lastFed;
    /**
     * Set by the trace in tick. terminal is null when no block was hit.
     */
    private int visibleSamples; private Vec3 terminal;
    public int visibleSamples() { return this.visibleSamples; }
    public Vec3 terminal() { return this.terminal; }

    public BloodStreamEntity(EntityType<? extends BloodStreamEntity> type, Level level) {
        super(type, level); this.f_19794_ = true; this.f_19811_ = true;
    }
    @Override protected void m_8097_() { this.f_19804_.m_135372_(SOURCE, -1); this.f_19804_.m_135372_(HEAD, false); this.f_19804_.m_135372_(RATE, 1f); }
    /**
     * Counts as the first feed and places the stream at the chosen bleed point.
     */
    public void configure(BodyFragmentEntity source, boolean head, float rate) {
        this.f_19804_.m_135381_(SOURCE, source.m_19879_()); this.f_19804_.m_135381_(HEAD, head); this.feed(rate);
        this.m_146884_(head ? source.getHeadBleedPosition() : source.getWoundPosition());
    }
    /**
     * The server removes the stream if feed is not called again within 12 ticks.
     */
    public void feed(float rate) { this.lastFed = this.f_19797_; this.f_19804_.m_135381_(RATE, rate); }
    public float rate() { return this.f_19804_.m_135370_(RATE); }
    public BodyFragmentEntity source() {
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(SOURCE)) instanceof BodyFragmentEntity body ? body : null;
    }
    public boolean head() { return this.f_19804_.m_135370_(HEAD); }
    @Override public boolean m_6783_(double distance) { return BloodFluid.visible(distance); }

    @Override public void m_8119_() {
        super.m_8119_(); BodyFragmentEntity body = this.source();
        // On the client, a missing source only skips the tick. Removal and the feed timeout happen
        // only on the server.
        if (body == null || !this.m_9236_().f_46443_ && this.f_19797_ - this.lastFed > 12) {
            if (!this.m_9236_().f_46443_) this.m_146870_(); return;
        }
        // Clients follow the rendered bleed position; the server uses the head or wound position.
        Vec3 origin = this.m_9236_().f_46443_ ? body.getRenderBleedPosition(this.head(), 1f) : this.head() ? body.getHeadBleedPosition() : body.getWoundPosition();
        // Velocity follows how far the origin moved since the last sample, scaled by 0.6 and
        // capped at length 0.65. The first sample uses the body's motion.
        Vec3 velocity = this.samples > 0 ? origin.m_82546_(this.origins[0]).m_82490_(0.6) : body.m_20184_().m_82490_(0.6);
        if (velocity.m_82553_() > 0.65) velocity = velocity.m_82541_().m_82490_(0.65);
        // Push the stream outward from the body's centre, less so for head bleeds.
        Vec3 outward = origin.m_82546_(body.m_20182_().m_82520_(0, body.m_20206_() / 2f, 0)).m_82541_();
        velocity = velocity.m_82549_(outward.m_82490_(this.head() ? 0.025 : 0.09));
        // Shifts history back one slot, dropping the oldest once all 28 are full.
        for (int i = Math.min(this.samples, this.origins.length - 1); i > 0; i--) {
            this.origins[i] = this.origins[i - 1]; this.velocities[i] = this.velocities[i - 1];
        }
        // Phase that varies per entity id, giving each stream its own small sideways wobble and a
        // 0.025 downward kick.
        double emission = this.f_19797_ * 3.1 + this.m_19879_() * 0.73;
        this.origins[0] = origin;
        this.velocities[0] = velocity.m_82520_(Math.sin(emission) * 0.012, -0.025, Math.cos(emission) * 0.008);
        this.samples = Math.min(this.origins.length, this.samples + 1);
        this.m_146884_(origin);
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 6 != 0) return;
        // Trace the stream until it hits a block; clients every tick, the server every sixth tick.
        this.visibleSamples = this.samples - 1;
        this.terminal = null;
        Vec3 previous = origin;
        // Checks each segment from the previous point to sample i. The first block hit ends the
        // visible stream at i.
        for (int i = 1; i < this.samples; i++) {
            Vec3 point = this.point(i, 0f);
            BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(previous, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // terminal sits just above the hit. The server also stains there, sized by the
                // rate.
                this.visibleSamples = i; this.terminal = hit.m_82450_().m_82520_(0, 0.009, 0);
                if (this.m_9236_() instanceof ServerLevel level) BloodEffects.stain(level, hit.m_82450_().m_82520_(0, 0.015, 0), 0.12f * this.rate(), 1.1f, this.m_146908_());
                return;
            }
            previous = point;
        }
    }
    public int samples() { return this.samples; }
    /**
     * Sample index aged index+partial ticks. Index 2 at partial 0 is origin + 2·velocity, lowered
     * by BloodFluid.fall(2).
     */
    public Vec3 point(int index, float partial) {
        double age = index + partial;
        return this.origins[index].m_82549_(this.velocities[index].m_82490_(age)).m_82520_(0, BloodFluid.fall(age), 0);
    }
    /**
     * Loading from a save discards the stream, and nothing is written.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
