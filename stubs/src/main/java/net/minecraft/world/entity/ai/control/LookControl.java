package net.minecraft.world.entity.ai.control;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Turns the head toward a point. */
public class LookControl {
    /** mob */
    protected final Mob f_24937_;
    /** yMaxRotSpeed */
    protected float f_24938_;
    /** xMaxRotAngle */
    protected float f_24939_;
    /** ticks left looking at the wanted point */
    protected int lookAtCooldown;
    /** wantedX */
    protected double f_24941_;
    /** wantedY */
    protected double f_24942_;
    /** wantedZ */
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(Entity) */
    public void m_148051_(Entity entity) {
        m_24946_(entity.m_20185_(), getWantedY(entity), entity.m_20189_());
    }

    /** setLookAt(Entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(entity.m_20185_(), getWantedY(entity), entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    /** setLookAt(x, y, z) with the mob's head turn speed and pitch limit */
    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, (float) f_24937_.m_21529_(), (float) f_24937_.m_8132_());
    }

    /** setLookAt(x, y, z, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMaxRotSpeed;
        this.f_24939_ = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /** tick: head yaw and pitch toward the wanted point while it is fresh, else back toward the body */
    public void m_8128_() {
        Mob mob = this.f_24937_;
        if (resetXRotOnTick()) {
            mob.m_146926_(0.0F);
        }
        if (this.lookAtCooldown > 0) {
            --this.lookAtCooldown;
            getYRotD().ifPresent(yaw -> mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, this.f_24938_));
            getXRotD().ifPresent(pitch -> mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, this.f_24939_)));
        } else {
            mob.f_20885_ = rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
        }
        clampHeadRotationToBody();
    }

    protected void clampHeadRotationToBody() {
        Mob mob = this.f_24937_;
        if (!mob.m_21573_().m_26571_()) {
            float difference = Mth.m_14177_(mob.f_20885_ - mob.f_20883_);
            float max = (float) mob.m_8085_();
            if (difference < -max) {
                mob.f_20885_ = mob.f_20883_ - max;
            } else if (difference > max) {
                mob.f_20885_ = mob.f_20883_ + max;
            }
        }
    }

    protected boolean resetXRotOnTick() {
        return true;
    }

    protected Optional<Float> getXRotD() {
        double dx = f_24941_ - f_24937_.m_20185_();
        double dy = f_24942_ - f_24937_.m_20188_();
        double dz = f_24943_ - f_24937_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return Math.abs(dy) <= 1.0E-5D && Math.abs(horizontal) <= 1.0E-5D ? Optional.empty()
                : Optional.of((float) (-(Math.atan2(dy, horizontal) * (180F / (float) Math.PI))));
    }

    protected Optional<Float> getYRotD() {
        double dx = f_24941_ - f_24937_.m_20185_();
        double dz = f_24943_ - f_24937_.m_20189_();
        return Math.abs(dz) <= 1.0E-5D && Math.abs(dx) <= 1.0E-5D ? Optional.empty()
                : Optional.of((float) (Math.atan2(dz, dx) * (180F / (float) Math.PI)) - 90.0F);
    }

    /** rotateTowards: from plus the wrapped difference to to, clamped to maxDelta */
    protected float rotateTowards(float from, float to, float maxDelta) {
        float difference = Mth.m_14177_(to - from);
        return from + Math.max(-maxDelta, Math.min(maxDelta, difference));
    }

    private static double getWantedY(Entity entity) {
        return entity instanceof LivingEntity ? entity.m_20188_()
                : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0D;
    }
}
