/*
 * Connects Forge events to the Corvus systems. Deaths update CorvusPopulation or the killing
 * Corvus's hunger, right-clicked doors and broken glass alert nearby Corvus, and shield blocks
 * against a Corvus get their own handling. Server ticks, logouts and server stopping are passed on
 * to CorvusAttackManager and PersonalHorror. Attacks on grabbed players and their dimension
 * changes are cancelled, while HIT_COUNTER tracks certain damage types against each Corvus until
 * it teleports or disappears.
 */
package com.ralronor.thecorvus.events;

import com.ralronor.thecorvus.TheCorvus;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusActionController;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.CorvusAttackManager;
import com.ralronor.thecorvus.util.CorvusPopulation;
import com.ralronor.thecorvus.util.PersonalHorror;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ForgeEvents {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            // The two checks are independent: a Corvus death is reported to its level's
            // population, and a player whose m_7639_ killer is a Corvus feeds that Corvus's
            // hunger.
            if (event.getEntity() instanceof CorvusEntity)
                CorvusPopulation.get(level).death(level);
            if (event.getEntity() instanceof ServerPlayer player
                    && event.getSource().m_7639_() instanceof CorvusEntity mob) {
                mob.hunger().killed(player);
            }
        }
    }

    /**
     * Every CorvusEntity inside the player's box grown by 28 is told the touched position; nothing
     * happens when m_5776_ is true.
     */
    private static void touched(Player player, BlockPos pos) {
        if (player.m_9236_().m_5776_()) return;
        for (CorvusEntity mob : player.m_9236_().m_45976_(
                CorvusEntity.class, player.m_20191_().m_82400_(28)))
            mob.actions().barrierTouched(player, pos);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void doorTouched(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof DoorBlock)
            touched(event.getEntity(), event.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void windowRemoved(BlockEvent.BreakEvent event) {
        if (CorvusActionController.glass(event.getState()))
            touched(event.getPlayer(), event.getPos());
    }

    // When a Corvus attack is blocked by a shield, the vanilla durability hit is
    // replaced by a fixed one, the shield goes on cooldown and the player stops
    // using it. The Corvus is then provoked by that player.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void shieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getDamageSource().m_7640_() instanceof CorvusEntity mob)
                || event.getBlockedDamage() <= 0
                || !event.shieldTakesDamage()
                || player.m_7500_()) return;

        ItemStack shield = player.m_21211_();
        InteractionHand hand = player.m_7655_();
        // The stack in use must be the very stack held in the using hand, so the break callback,
        // which acts on that hand, matches the shield being damaged.
        if (shield.m_41619_() || shield != player.m_21120_(hand)
                || !shield.canPerformAction(ToolActions.SHIELD_BLOCK)) return;

        // The item is read before m_41622_, so the cooldown still names the shield's item even if
        // that call uses up the stack.
        Item item = shield.m_41720_();
        event.setShieldTakesDamage(false);
        shield.m_41622_(32, player,
                user -> user.m_21190_(hand));
        player.m_36335_().m_41524_(item, 80);
        player.m_5810_();
        player.m_9236_().m_7605_(player, (byte) 30);

        mob.actions().provoke(player);
    }

    /**
     * Counts qualifying hits per Corvus, keyed by m_19879_ and shared across every level; an entry
     * is removed only once its count passes 5.
     */
    private static final ConcurrentHashMap<Integer, Integer> HIT_COUNTER = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.getServer() != null) {
            CorvusAttackManager.serverTick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            CorvusAttackManager.onPlayerLoggedOut(serverPlayer);
            // PersonalHorror drops its state for the player by m_20148_ on logout.
            PersonalHorror.logout(serverPlayer.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PersonalHorror.clear();
        CorvusAttackManager.onServerStopping(event.getServer());
    }

    /**
     * Cancels attacks on grabbed players.
     *
     * Some damage types never hurt the Corvus. Two of them count as hits;
     * after more than five hits the Corvus teleports to its target or, if it
     * can't, disappears and speeds up the spawn and noise timers of its dimension.
     */
    @SubscribeEvent
    public static void handleHurt(LivingAttackEvent event) {
        // A grabbed server player ignores every attack whatever its source, and the rest of the
        // handler is skipped.
        if (event.getEntity() instanceof ServerPlayer player
                && CorvusAttackManager.isGrabbed(player)) {
            event.setCanceled(true);
            return;
        }
        if (!(event.getEntity() instanceof CorvusEntity corvus)) return;

        // skip covers three damage types and hit covers the first two of them; every skip type is
        // cancelled, but only hit types add to the count.
        boolean skip = event.getSource().m_276093_(DamageTypes.f_268722_)
                || event.getSource().m_276093_(DamageTypes.f_268724_)
                || event.getSource().m_276093_(DamageTypes.f_268612_);
        boolean hit  = event.getSource().m_276093_(DamageTypes.f_268722_)
                    || event.getSource().m_276093_(DamageTypes.f_268724_);

        if (skip) {

            // Hit effects
            if (hit && !corvus.m_9236_().m_5776_()) {
                // merge starts a missing entry at 1, and the sixth counted hit makes 6 > 5, which
                // clears the entry so counting restarts from zero.
                HIT_COUNTER.merge(corvus.m_19879_(), 1, Integer::sum);

                if (HIT_COUNTER.get(corvus.m_19879_()) > 5) {
                    HIT_COUNTER.remove(corvus.m_19879_());

                    boolean couldTeleport = corvus.teleportToTarget();
                    // Set whether or not the teleport succeeded.
                    corvus.f_19864_ = true;

                    // Shows the player its gone.
                    // Speeds up timers for reappearance.
                    if (!couldTeleport) {
                        String key = corvus.m_9236_().m_46472_().m_135782_().toString();
                        // Timers are shortened only for keys that ServerConfig.isValidDimension
                        // accepts, but disappear runs either way.
                        if (ServerConfig.isValidDimension(key)) {
                            // Each cut is 30% of its config value, truncated by the int cast: 10
                            // gives 3, and 5 gives 1 (from 1.5).
                            int spawnCut = (int)(ServerConfig.CAN_SPAWN_MIN.get() * 0.30);
                            int noiseCut = (int)(ServerConfig.RESET_NOISE_MIN.get() * 0.30);
                            TheCorvus.speedUpTimers(key, spawnCut, noiseCut);
                        }
                        corvus.disappear();
                    }
                }
            }
            event.setCanceled(true);

        } else if (event.getSource().m_276093_(DamageTypes.f_268671_)) {
            event.setCanceled(true);
        }

    }

    /**
     * Keeps grabbed players from changing dimension; otherwise sets
     * TheCorvus.RELOAD_MISSING.
     */
    @SubscribeEvent
    public static void handleDimensionChange(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && CorvusAttackManager.isGrabbed(player)) {
            event.setCanceled(true);
            return;
        }
        // This event fires for any entity, so travel by a mob or by a player who isn't grabbed
        // sets the flag.
        TheCorvus.RELOAD_MISSING = true;
    }

    /** Keeps the Corvus from taking knockback. */
    @SubscribeEvent
    public static void handleKnockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof CorvusEntity) event.setCanceled(true);
    }
}
