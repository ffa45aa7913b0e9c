/*
 * Entity that rises beside a bed while its player sleeps and sinks back afterwards. The server
 * calls begin, which stores the start game time in synced data. Each server tick then checks the
 * sleeper and the bed, and calls retreat when the watch should end. retreat stores the current
 * height and time. Both sides compute the height from game time through emergence, and the server
 * removes the entity once the sink finishes.
 */
package com.ralronor.thecorvus.entities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraftforge.network.NetworkHooks;

/** Rises beside a sleeping player's bed and retreats once the player stops sleeping there. */
public final class BedWatcherEntity extends Entity {
    /**
     * Durations in ticks: the rise lasts 40 ticks after an 8-tick delay, the sink lasts 24, and
     * the watch ends after 1200.
     */
    public static final int RISE_TICKS = 40, RETREAT_TICKS = 24, MAX_TICKS = 1200;
    /**
     * START and RETREAT hold game times, where -1 means not begun or not retreating. They are
     * synced so the client animates from the same clock.
     */
    private static final EntityDataAccessor<Long> START =
        SynchedEntityData.m_135353_(BedWatcherEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> RETREAT =
        SynchedEntityData.m_135353_(BedWatcherEntity.class, EntityDataSerializers.f_244073_);
    /**
     * Height at the moment the retreat began, so the sink starts from wherever the rise had
     * reached.
     */
    private static final EntityDataAccessor<Float> RETREAT_HEIGHT =
        SynchedEntityData.m_135353_(BedWatcherEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Used only by the server tick. These fields are neither synced nor saved.
     */
    private UUID sleeper; private BlockPos bed = BlockPos.f_121853_;

    public BedWatcherEntity(EntityType<? extends BedWatcherEntity> type, Level level) {
        super(type, level); this.f_19794_ = true; this.m_20242_(true);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(START, -1L); this.f_19804_.m_135372_(RETREAT, -1L);
        this.f_19804_.m_135372_(RETREAT_HEIGHT, 0f);
    }

    public void begin(ServerPlayer player, BlockPos head) {
        // The bed position is the head block. Tick compares it against the player's sleeping
        // position.
        this.sleeper = player.m_20148_(); this.bed = head.m_7949_();
        this.f_19804_.m_135381_(START, this.m_9236_().m_46467_());
    }

    /**
     * Clamps t to 0..1 and applies smoothstep. For example, t=0.25 gives 0.0625·2.5 = 0.156, and
     * t=0.5 gives 0.5.
     */
    private static float smooth(float t) {
        t = Math.max(0f, Math.min(1f, t)); return t * t * (3f - 2f * t);
    }

    /**
     * Ticks since begin plus the partial tick. It is 0 before begin and is never negative.
     */
    public float age(float partial) {
        long start = this.f_19804_.m_135370_(START);
        return start == -1L ? 0f : Math.max(0f, this.m_9236_().m_46467_() - start + partial);
    }

    public boolean retreating() { return this.f_19804_.m_135370_(RETREAT) >= 0L; }

    public float emergence(float partial) {
        // While rising, nothing shows for 8 ticks and the rise then takes 40 more. At age 28,
        // (28-8)/40 = 0.5, which smooths to 0.5.
        if (!this.retreating()) return smooth((this.age(partial) - 8f) / RISE_TICKS);
        // While sinking, the stored height falls to zero over RETREAT_TICKS. A stored 0.8 at 12
        // ticks in gives 0.8·(1-0.5) = 0.4.
        return this.f_19804_.m_135370_(RETREAT_HEIGHT)
            * (1f - smooth((this.m_9236_().m_46467_() - this.f_19804_.m_135370_(RETREAT) + partial) / RETREAT_TICKS));
    }

    /** Begins the retreat from the watcher's current height. */
    public void retreat() {
        // Returns early on the client or when a retreat is already under way.
        if (this.m_9236_().f_46443_ || this.retreating()) return;
        // The height must be captured before RETREAT is set, because emergence reads RETREAT to
        // choose its branch.
        this.f_19804_.m_135381_(RETREAT_HEIGHT, this.emergence(0f));
        this.f_19804_.m_135381_(RETREAT, this.m_9236_().m_46467_());
    }

    @Override public void m_8119_() {
        super.m_8119_(); if (this.m_9236_().f_46443_) return;
        if (!this.retreating()) {
            Player player = this.sleeper == null ? null : this.m_9236_().m_46003_(this.sleeper);
            // Retreats when the sleeper is gone (including before begin), dead, awake or sleeping
            // elsewhere, when the block is no longer a bed, or when the watch has passed
            // MAX_TICKS.
            if (player == null || !player.m_6084_() || !player.m_5803_() || player.m_21257_().filter(this.bed::equals).isEmpty()
                    || !(this.m_9236_().m_8055_(this.bed).m_60734_() instanceof BedBlock) || this.age(0f) > MAX_TICKS) this.retreat();
        }
        // Removal waits until the full sink has played.
        if (this.retreating() && this.m_9236_().m_46467_() - this.f_19804_.m_135370_(RETREAT) >= RETREAT_TICKS) this.m_146870_();
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * Loading from a save discards the entity, since the sleeper and the bed are not stored.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
