package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, a tiny zombie (targets players, walks to them, hits in reach)
 * so a world has a hostile mob that threatens players.
 */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public Zombie(Level level) {
        this(EntityType.ZOMBIE, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_34328_() {
        // The game's zombie also adds the spawn-reinforcements-chance attribute, which this
        // builder leaves out.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.23F)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        // This stub registers only melee and player targeting. The game's zombie also has hurt-by
        // retaliation, villager, iron golem and turtle targeting, wandering and looking around.
        this.f_21345_.m_25352_(2, new MeleeGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Walks to the target and hits it once per second while in reach. */
    private static final class MeleeGoal extends Goal {
        private final Zombie zombie;
        private int cooldown;
        private int repath;

        MeleeGoal(Zombie zombie) {
            this.zombie = zombie;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = zombie.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            repath = 0;
        }

        @Override
        public void m_8041_() {
            zombie.m_21573_().m_26573_();
        }

        @Override
        public boolean m_6767_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = zombie.m_5448_();
            if (target == null) return;
            zombie.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (--repath <= 0) {
                repath = 10;
                zombie.m_21573_().m_5624_(target, 1.0D);
            }
            if (cooldown > 0) cooldown--;
            double reach = zombie.m_20205_() * 2.0F * zombie.m_20205_() * 2.0F + target.m_20205_();
            if (cooldown <= 0 && zombie.m_20280_(target) <= reach) {
                cooldown = 20;
                zombie.m_6674_(InteractionHand.MAIN_HAND);
                zombie.m_7327_(target);
            }
        }
    }
}
