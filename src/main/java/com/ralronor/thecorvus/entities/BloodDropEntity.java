/*
 * Blood drop that falls on the server and either merges into a nearby pool at the same height or
 * lands as a pool of its own, stretched along its landing direction. Landed state, size, stretch,
 * angle and expiry are synced. The client animates the spreading radius and samples the ground
 * around the pool to limit how far it reaches over edges. A pool expires 400 ticks after its last
 * refresh and fades over its final 100 ticks. It is never saved.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.util.BloodFluid;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** A falling blood drop that settles into a pool on landing and merges into nearby pools. */
public class BloodDropEntity extends Entity {
    private static final EntityDataAccessor<Boolean> LANDED = SynchedEntityData.m_135353_(BloodDropEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(BloodDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> STRETCH = SynchedEntityData.m_135353_(BloodDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANGLE = SynchedEntityData.m_135353_(BloodDropEntity.class, EntityDataSerializers.f_135029_);
    /**
     * EXPIRES is a game time. A value of 0 means unset, and the first server tick replaces it.
     */
    private static final EntityDataAccessor<Long> EXPIRES = SynchedEntityData.m_135353_(BloodDropEntity.class, EntityDataSerializers.f_244073_);
    /**
     * groundAge is counted separately on server and client. The target and step fields hold client
     * position updates that are still being interpolated.
     */
    private int groundAge; private int lerpSteps; private double targetX, targetY, targetZ;
    /**
     * Client-side state: the animated radius, its previous value for partial-tick interpolation,
     * and per-direction reach limits from updateSurface.
     */
    private float fluidRadius = 0.025f, previousRadius = 0.025f; private final float[] surfaceLimits = new float[BloodFluid.SIDES];
    private float lastSurfaceSize; private final float[] contourX = new float[BloodFluid.SIDES], contourZ = contourX.clone(), contourEdge = contourX.clone();
    /**
     * Entity id for which the contour arrays were filled. MIN_VALUE forces the first fill.
     */
    private int contourSeed = Integer.MIN_VALUE;
    public float contourX(int i) { this.contour(); return this.contourX[i]; }
    public float contourZ(int i) { this.contour(); return this.contourZ[i]; }
    public float contourEdge(int i) { this.contour(); return this.contourEdge[i]; }

    /**
     * For each of the SIDES directions, stores the unit-circle direction and a BloodFluid edge
     * value seeded by the entity id. This keeps each pool's outline fixed, and it is recomputed
     * only when the id changes.
     */
    private void contour() {
        if (this.contourSeed == this.m_19879_()) return; this.contourSeed = this.m_19879_();
        for (int i = 0; i < this.contourX.length; i++) {
            double a = i * Math.PI * 2.0 / this.contourX.length;
            this.contourX[i] = (float) Math.cos(a); this.contourZ[i] = (float) Math.sin(a);
            this.contourEdge[i] = (float) BloodFluid.edge(a, this.m_19879_());
        }
    }

    /**
     * Grows the culling box horizontally by the stretched pool radius, and by 0.08 vertically.
     */
    @Override public AABB m_6921_() {
        return this.m_20191_().m_82377_(this.size() * this.stretch(), 0.08, this.size() * this.stretch());
    }
    public BloodDropEntity(EntityType<? extends BloodDropEntity> type, Level level) {
        super(type, level); this.f_19811_ = false;
    }
    @Override protected void m_8097_() { this.f_19804_.m_135372_(LANDED, false); this.f_19804_.m_135372_(SIZE, 0.3f); this.f_19804_.m_135372_(STRETCH, 1f); this.f_19804_.m_135372_(ANGLE, 0f); this.f_19804_.m_135372_(EXPIRES, 0L); }
    public boolean landed() { return this.f_19804_.m_135370_(LANDED); }
    @Override public boolean m_6783_(double distance) { return BloodFluid.visible(distance); }
    public float size() { return this.f_19804_.m_135370_(SIZE); }
    /**
     * Fraction of the final 100 ticks still left. For example, 50 ticks to expiry gives 0.5, and
     * 150 or more gives 1.
     */
    public float fade(float partial) { return Math.max(0f, Math.min(1f, (this.f_19804_.m_135370_(EXPIRES) - this.m_9236_().m_46467_() - partial) / 100f)); }
    public float stretch() { return this.f_19804_.m_135370_(STRETCH); }
    public float angle() { return this.f_19804_.m_135370_(ANGLE); }
    public void setSize(float size) { this.f_19804_.m_135381_(SIZE, size); }
    /**
     * Extends the expiry only when fewer than 250 ticks remain, resetting it to 400 ahead. Calls
     * made while more time remains change nothing.
     */
    public void refreshBlood() { if (this.f_19804_.m_135370_(EXPIRES) - this.m_9236_().m_46467_() < 250L) this.f_19804_.m_135381_(EXPIRES, this.m_9236_().m_46467_() + 400L); }

    /**
     * Marks the drop as landed, clamps the stretch to 1..1.35, stops its motion and refreshes its
     * expiry.
     */
    public void settle(float stretch, float angle) {
        this.f_19804_.m_135381_(LANDED, true); this.f_19804_.m_135381_(STRETCH, Math.max(1f, Math.min(1.35f, stretch)));
        this.f_19804_.m_135381_(ANGLE, angle); this.m_20334_(0, 0, 0); this.refreshBlood();
    }

    /**
     * Adds area rather than radius: the new size is sqrt(size² + 0.4·radius²), capped at 0.95. A
     * 0.3 pool absorbing a 0.3 drop becomes sqrt(0.09+0.036) ≈ 0.355.
     */
    public void absorb(float radius) {
        this.setSize(Math.min(0.95f, (float) Math.sqrt(this.size() * this.size() + radius * radius * 0.4f)));
        this.refreshBlood();
    }

    /**
     * Position updates are stored as a target that the client tick reaches over 1 to 3 ticks,
     * instead of being applied at once.
     */
    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        this.targetX = x; this.targetY = y; this.targetZ = z; this.lerpSteps = Math.max(1, Math.min(3, steps));
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            if (this.f_19804_.m_135370_(EXPIRES) == 0L) this.refreshBlood();
            if (!this.landed()) {
                this.m_20256_(this.m_20184_().m_82520_(0, -BloodFluid.GRAVITY, 0));
                // Velocity is captured before the move, since the move can change it on collision.
                Vec3 velocity = this.m_20184_(); this.m_6478_(MoverType.SELF, this.m_20184_());
                if (this.m_20096_()) {
                    // A pool qualifies if it has landed, sits within 0.04 vertically and lies
                    // closer than 0.75·its size + 0.2. A 0.4 pool therefore takes drops within 0.5
                    // blocks.
                    List<BloodDropEntity> pools = this.m_9236_().m_6443_(BloodDropEntity.class, this.m_20191_().m_82377_(1.15, 0.06, 1.15), other ->
                        other != this && other.landed() && Math.abs(other.m_20186_() - this.m_20186_()) < 0.04
                            && other.m_20280_(this) < Math.pow(other.size() * 0.75 + 0.2, 2));
                    if (!pools.isEmpty()) {
                        // The drop feeds the first match and disappears instead of forming a pool.
                        pools.get(0).absorb(this.size());
                        this.m_146870_(); return;
                    }
                    // The landing velocity sets how far the pool stretches and in which direction.
                    this.settle((float) (1.0 + Math.min(1.4, velocity.m_165924_() * 4.0)),
                        (float) Math.toDegrees(Math.atan2(velocity.f_82481_, velocity.f_82479_)));
                }
            } else this.groundAge++;
            // Removed on expiry or after falling 16 blocks below the world's minimum height.
            if (this.m_9236_().m_46467_() > this.f_19804_.m_135370_(EXPIRES) || this.m_20186_() < this.m_9236_().m_141937_() - 16) this.m_146870_();
        } else {
            if (this.landed()) {
                this.groundAge++; this.previousRadius = this.fluidRadius; this.fluidRadius = BloodFluid.advance(this.fluidRadius, this.size());
                // && binds tighter than ||. Surface sampling runs on the first landed tick, then
                // every 20 ticks but only if the size has grown by more than 0.1 since the last
                // sampling.
                if (this.groundAge == 1 || this.groundAge % 20 == 0 && this.size() - this.lastSurfaceSize > 0.1f) this.updateSurface();
            }
            if (this.lerpSteps > 0) {
                // Covers 1/lerpSteps of the remaining distance. With 3 steps that is 1/3, then
                // 1/2, then the rest.
                this.m_6034_(this.m_20185_() + (this.targetX - this.m_20185_()) / this.lerpSteps, this.m_20186_() + (this.targetY - this.m_20186_()) / this.lerpSteps, this.m_20189_() + (this.targetZ - this.m_20189_()) / this.lerpSteps);
                this.lerpSteps--;
            }
        }
    }

    /**
     * Rises linearly from 0 to 1 over the first 25 landed ticks.
     */
    public float spread(float partial) { return Math.min(1f, (this.groundAge + partial) / 25f); }
    public float fluidRadius(float partial) { return this.previousRadius + (this.fluidRadius - this.previousRadius) * partial; }
    public float surfaceLimit(int index) { return this.surfaceLimits[index % this.surfaceLimits.length]; }

    /**
     * For each direction, walks outward from 0.08 in steps of 0.24 up to size+0.18, casting a
     * short ray down at each step. The limit is the last radius whose hit lay within 0.045 of the
     * pool's height. Size 0.3 samples 0.08 and 0.32 only.
     */
    private void updateSurface() {
        this.lastSurfaceSize = this.size();
        for (int i = 0; i < this.surfaceLimits.length; i++) {
            // The angle added here is subtracted again below, so x and z are pool-local with x
            // stretched, then rotated by the angle into world space.
            double a = i * 2 * Math.PI / this.surfaceLimits.length + Math.toRadians(this.angle());
            float limit = 0f;
            for (float r = 0.08f; r <= this.size() + 0.18f; r += 0.24f) {
                double x = Math.cos(a - Math.toRadians(this.angle())) * r * this.stretch(), z = Math.sin(a - Math.toRadians(this.angle())) * r;
                double turn = Math.toRadians(this.angle());
                Vec3 sample = this.m_20182_().m_82520_(x * Math.cos(turn) - z * Math.sin(turn), 0, x * Math.sin(turn) + z * Math.cos(turn));
                // Ray from 0.1 above to 0.12 below the sample, against block colliders only.
                BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(sample.m_82520_(0, 0.1, 0), sample.m_82520_(0, -0.12, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (hit.m_6662_() != HitResult.Type.BLOCK || Math.abs(hit.m_82450_().f_82480_ - this.m_20186_()) > 0.045) break;
                limit = r;
            }
            this.surfaceLimits[i] = limit;
        }
    }

    /**
     * Loading from a save discards the drop, and nothing is written.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
