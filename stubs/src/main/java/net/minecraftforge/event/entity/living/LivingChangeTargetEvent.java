package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Forge 47: fired when a mob changes its target; the new target may be replaced; cancel -> target kept. */
public class LivingChangeTargetEvent extends LivingEvent {
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity livingEntity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(livingEntity);
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(LivingEntity newTarget) {
        this.newTarget = newTarget;
    }

    public interface ILivingTargetType {}

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET
    }
}
