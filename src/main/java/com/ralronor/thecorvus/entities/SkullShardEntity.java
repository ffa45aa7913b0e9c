/*
 * A short-lived shard: the server moves it with gravity, ground bounce and wall rebound until it
 * rests, while clients only ease toward the positions they receive. Once the synced RESTING flag
 * is set, physics stops. The shard is discarded when f_19797_ passes 220 or its height falls 16
 * below m_141937_(). fade gives a 0..1 value that drops over the last 35 of those 220. m_7378_
 * discards the shard and m_7380_ writes nothing, so it does not persist.
 */
package com.ralronor.thecorvus.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class SkullShardEntity extends Entity {
    private static final EntityDataAccessor<Boolean> RESTING = SynchedEntityData.m_135353_(SkullShardEntity.class, EntityDataSerializers.f_135035_);
    private int groundTicks;private int lerpSteps;private double targetX,targetY,targetZ;
    public SkullShardEntity(EntityType<? extends SkullShardEntity> type, Level level) { super(type, level); }
    @Override
    protected void m_8097_() { f_19804_.m_135372_(RESTING, false); }
    /**
     * The fade value stays 1 until f_19797_ reaches 185. For example, 200 with partial 0 gives
     * 20/35, about 0.57.
     */
    public boolean resting(){return f_19804_.m_135370_(RESTING);}public float fade(float partial){return Math.max(0.0F,Math.min(1.0F,(220-f_19797_-partial)/35.0F));}
    // Client interpolation is capped at three steps so shards don't drift behind
    @Override public void m_6453_(double x,double y,double z,float yaw,float pitch,int steps,boolean teleport){targetX=x;targetY=y;targetZ=z;lerpSteps=Math.max(1,Math.min(steps,3));}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // Each step closes 1/lerpSteps of the remaining gap, so the target is reached once
            // lerpSteps runs out.
            if(lerpSteps>0){m_6034_(m_20185_()+(targetX-m_20185_())/lerpSteps,m_20186_()+(targetY-m_20186_())/lerpSteps,m_20189_()+(targetZ-m_20189_())/lerpSteps);lerpSteps--;}
            return;
        }
        if (!resting()) {
            // Gravity adds 0.045 of downward speed per tick.
            Vec3 velocity = m_20184_().m_82520_(0, -0.045, 0);
            double oldX=m_20185_(),oldZ=m_20189_();
            m_6478_(MoverType.SELF, velocity);
            // An axis counts as blocked when the actual movement differs from the requested one by
            // more than 0.0001.
            boolean wallX=Math.abs(m_20185_()-oldX-velocity.f_82479_)>0.0001;boolean wallZ=Math.abs(m_20189_()-oldZ-velocity.f_82481_)>0.0001;
            if (m_20096_()) {
                groundTicks++;
                // Horizontal speed keeps 62%, and vertical speed above 0.055 bounces back at 27%.
                // For example, -0.2 becomes 0.054, and slower impacts are zeroed.
                velocity = new Vec3(velocity.f_82479_ * 0.62, Math.abs(velocity.f_82480_) > 0.055 ? -velocity.f_82480_ * 0.27 : 0, velocity.f_82481_ * 0.62);
                // The shard rests after more than 4 ground ticks once m_82556_ of the velocity is
                // under 0.0007.
                if (groundTicks > 4 && velocity.m_82556_() < 0.0007) { f_19804_.m_135381_(RESTING, true); velocity = Vec3.f_82478_; }
            }
            // Blocked axes reverse at 30% of their speed, and both horizontal axes then keep 98%.
            m_20334_((wallX?-velocity.f_82479_*0.3:velocity.f_82479_)*0.98,velocity.f_82480_,(wallZ?-velocity.f_82481_*0.3:velocity.f_82481_)*0.98);
            f_19812_ = true;
        }
        if (f_19797_ > 220 || m_20186_() < m_9236_().m_141937_() - 16) m_146870_();
    }

    @Override protected void m_7378_(CompoundTag tag) { m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
