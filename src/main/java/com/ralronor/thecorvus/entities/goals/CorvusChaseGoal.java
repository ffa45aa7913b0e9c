/*
 * Drives the corvus after the target read from m_5448_ for as long as canHunt accepts it. Starting
 * sets currentRoll to CHASE, calls m_21561_(true) and clears the attack cooldown. Each tick it
 * either holds a short spacing on level ground or hands pursuit to CorvusNavigation, then counts
 * the cooldown down and tries an attack. Player targets go through CorvusAttackManager inside a
 * fixed squared range; other targets go through rivals() or a melee started by instincts().
 * Stopping resets speedUp and previousTarget, and clears the target with m_6710_(null) if it can
 * no longer be hunted.
 */
package com.ralronor.thecorvus.entities.goals;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusNavigation;
import com.ralronor.thecorvus.util.CorvusAttackManager;
import com.ralronor.thecorvus.util.Utils;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class CorvusChaseGoal extends Goal {

    private final CorvusEntity corvus;
    /**
     * Cap for speedUp: three seconds turned into ticks by Utils.secondsToTicks. speedUp climbs by
     * one per running tick up to this cap and is set back to zero on stop.
     */
    private final int maxSpeedReached;
    private final boolean followTargetEvenIfNotSeen;
    private LivingEntity previousTarget;
    /**
     * Ticks left before another attack may start. Zero means ready; m_8056_ sets it to zero and
     * resetAttackCooldown refills it.
     */
    private int ticksUntilNextAttack;
    private int speedUp;

    public CorvusChaseGoal(CorvusEntity corvus, boolean followTargetEvenIfNotSeen) {
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.corvus = corvus;
        this.followTargetEvenIfNotSeen = followTargetEvenIfNotSeen;
        this.maxSpeedReached = Utils.secondsToTicks(3);
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = corvus.m_5448_();
        if (!corvus.canHunt(target))
            return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = corvus.m_5448_();
        if (!corvus.canHunt(target))
            return false;

        this.previousTarget = target;
        return true;
    }

    @Override
    public void m_8056_() {
        this.corvus.m_21561_(true);
        this.corvus.currentRoll = Roll.CHASE;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        LivingEntity target = corvus.m_5448_();
        if (!corvus.canHunt(target))
            corvus.m_6710_(null);
        this.speedUp = 0;
        this.previousTarget = null;
        this.corvus.m_21561_(false);
        this.corvus.m_20088_().m_135381_(CorvusEntity.CRAWLING_ACCESSOR, false);
        this.corvus.m_21573_().m_26573_();
        this.corvus.m_6210_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = corvus.m_5448_();
        if (target != null && target.m_6084_() && corvus.canHunt(target)) {
            // While social() is busy, the chase pauses: m_21561_(false) is set and the tick
            // returns before any movement or attack.
            if (corvus.social().busy()) {
                corvus.m_21561_(false);
                return;
            }
            corvus.m_21561_(true);

            // A busy action or instinct stops movement, turning and attacking for this tick,
            // although m_21561_(true) has already been set.
            if (corvus.actions().busy() || corvus.instincts().busy() || corvus.social().busy())
                return;
            // Close to the target on level ground: stop pathing and keep a short distance by stepping back and forth
            if (!corvus.m_20069_() && Math.abs(target.m_20186_() - corvus.m_20186_()) < 1.1
                    && this.corvus.m_6047_() && corvus.compact(1.0F) > 0.75F
                    && corvus.m_20280_(target) < 16.0 && corvus.m_142582_(target)) {
                corvus.m_21573_().m_26573_();
                // The value from Mth.m_14136_ on the z and x deltas is converted from radians to
                // degrees and offset by -90. Mth.m_14148_ then combines it with the current
                // m_146908_ value, using 30 as its last argument, and the result goes to
                // m_146922_.
                float facing = (float) (Mth.m_14136_(target.m_20189_() - corvus.m_20189_(), target.m_20185_() - corvus.m_20185_()) * 180.0 / Math.PI) - 90.0F;
                corvus.m_146922_(Mth.m_14148_(corvus.m_146908_(), facing, 30.0F));
                double distance = corvus.m_20182_().m_82542_(1.0, 0.0, 1.0).m_82554_(target.m_20182_().m_82542_(1.0, 0.0, 1.0));
                // Spacing band on the horizontal distance: below 1.9 gives -0.45, above 2.15 gives
                // +0.45, and anything between gives 0. For example, at 2.0 blocks the corvus holds
                // still.
                corvus.m_21566_().m_24988_(distance < 1.9 ? -0.45F : (distance > 2.15 ? 0.45F : 0.0F), 0.0F);
            } else if (corvus.m_21573_() instanceof CorvusNavigation navigation)
                navigation.pursue(target, corvus.getSpeedModifier());

            // Turning toward the target is skipped while crawling.
            if (!corvus.isCrawling())
                corvus.m_21563_().m_24960_(target, 90.0F, 90.0F);

            // The cooldown floors at zero, so it never goes negative while the target is out of
            // range.
            this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
            double distanceSqr = corvus.m_20280_(target);
            this.checkAndPerformAttack(target, distanceSqr);

            if (this.speedUp < this.maxSpeedReached)
                this.speedUp++;
        }
    }

    private void checkAndPerformAttack(LivingEntity target, double distanceToTargetSqr) {
        if (target instanceof ServerPlayer player) {
            // A player is attacked only within squared distance 5.5 (about 2.35 blocks), off
            // cooldown, with m_142582_ true, and when CorvusAttackManager.tryStart accepts. The
            // cooldown resets only when tryStart returns true.
            if (distanceToTargetSqr <= 5.5 && this.ticksUntilNextAttack <= 0 &&
                    corvus.m_142582_(target) && CorvusAttackManager.tryStart(this.corvus, player))
                this.resetAttackCooldown();
        } else {
            double attackReach = this.getAttackReachSqr(target);
            // A non-player flagged by wantsDevour goes straight to rivals().tryStart, regardless
            // of distance or cooldown, and the cooldown is not reset.
            if (this.corvus.rivals().wantsDevour(target)) {
                this.corvus.rivals().tryStart(target);
                return;
            }
            if (distanceToTargetSqr <= attackReach && this.ticksUntilNextAttack <= 0) {
                this.resetAttackCooldown();
                // In reach and off cooldown, the cooldown is refilled first. If rivals() declines
                // the target, a melee starts through instincts().
                if (!this.corvus.rivals().tryStart(target))
                    this.corvus.instincts().startMelee();
            }
        }
    }

    private void resetAttackCooldown() {
        // The cooldown length comes from passing 20 through m_183277_.
        this.ticksUntilNextAttack = this.m_183277_(20);
    }

    private double getAttackReachSqr(LivingEntity target) {
        // Squared reach is (own m_20205_ × 4)² plus the target's m_20205_, which is not squared.
        // For example, 0.6 for both gives 2.4 × 2.4 + 0.6 = 6.36.
        return this.corvus.m_20205_() * 4.0F * this.corvus.m_20205_() * 4.0F + target.m_20205_();
    }
}
