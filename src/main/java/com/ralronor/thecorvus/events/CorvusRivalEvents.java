/*
 * Applies the duel and rivalry rules of CorvusRivals to combat events. attacker finds the living
 * entity behind a damage source and blocked decides whether its hit is forbidden. The LOWEST
 * priority handlers use them to cancel forbidden attacks and hurts, redirect targeting inside a
 * duel and record attacks on server players. power runs at HIGH priority, so it rescales damage
 * before guardDamage may cancel it, and the tick and join handlers call CorvusRivals.recover.
 */
package com.ralronor.thecorvus.events;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusRivals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thecorvus")
public final class CorvusRivalEvents {
    /**
     * Checks m_7639_ first, then the m_19749_ of a Projectile direct entity, then the direct
     * entity itself, keeping the first that is a LivingEntity; null otherwise.
     */
    private static LivingEntity attacker(DamageSource source) {
        if (source.m_7639_() instanceof LivingEntity living) return living;
        if (source.m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity living) return living;
        return source.m_7640_() instanceof LivingEntity living ? living : null;
    }

    /**
     * A Corvus attacker is blocked when the target has a different duel owner or its rivals refuse
     * damage to it. Any attacker, a Corvus included, is also blocked against a Player while
     * duelOwner returns a Corvus for the attacker; a null attacker is never blocked.
     */
    private static boolean blocked(LivingEntity attacker, LivingEntity target) {
        if (attacker instanceof CorvusEntity corvus) {
            CorvusEntity owner = CorvusRivals.duelOwner(target);
            if ((owner != null && owner != corvus) || !corvus.rivals().allowsDamage(target)) return true;
        }
        return attacker != null && target instanceof Player
                && CorvusRivals.duelOwner(attacker) != null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attack(LivingAttackEvent event) {
        if (!event.getEntity().m_9236_().m_5776_() && blocked(attacker(event.getSource()), event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void guardDamage(LivingHurtEvent event) {
        if (!event.getEntity().m_9236_().m_5776_() && blocked(attacker(event.getSource()), event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // An entity with a duel owner is forced to target that owner; otherwise switching onto a
        // server player is recorded as an attack on that player.
        CorvusEntity owner = CorvusRivals.duelOwner(event.getEntity());
        if (owner != null) {
            event.setNewTarget(owner);
        } else if (event.getNewTarget() instanceof ServerPlayer player) {
            CorvusRivals.recordAttack(event.getEntity(), player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        LivingEntity source = attacker(event.getSource());
        if (event.getAmount() > 0 && source != null
                && event.getEntity() instanceof ServerPlayer victim) {
            CorvusRivals.recordAttack(source, victim);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void power(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getSource().m_7639_() instanceof CorvusEntity corvus
                && CorvusRivals.competitor(event.getEntity())
                && !corvus.rivals().active()) {
            // Corvus damage to a competitor outside an active rivalry becomes amount × 1.6 plus a
            // bonus: m_21233_ 100 adds 3.5, so 10 becomes 19.5, and m_21233_ 300 would add 10.5
            // but is capped at 8.
            float bonus = Math.min(8f, event.getEntity().m_21233_() * 0.035f);
            event.setAmount(event.getAmount() * 1.6f + bonus);
        } else if (event.getEntity() instanceof CorvusEntity
                && event.getSource().m_7639_() instanceof Mob attacker
                && !(attacker instanceof CorvusEntity)) {
            // Non-Corvus mobs deal 65% damage to a Corvus, so 10 becomes 6.5.
            event.setAmount(event.getAmount() * 0.65f);
        }
    }

    @SubscribeEvent
    public static void recover(LivingEvent.LivingTickEvent event) {
        // Runs whenever the entity's f_19797_ is a multiple of 20, with false; join passes true
        // instead when a living entity enters a level.
        if (!event.getEntity().m_9236_().m_5776_() && event.getEntity().f_19797_ % 20 == 0)
            CorvusRivals.recover(event.getEntity(), false);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity living)
            CorvusRivals.recover(living, true);
    }
}
