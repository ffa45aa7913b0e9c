/*
 * Player entity built on its inventory, abilities and item cooldowns: each tick posts Forge start
 * and end events around the sleep counter, the living tick, cooldown ticking and the pose update.
 * Hurt rules consult the invulnerable ability, equipment slots read and write the inventory, and
 * saving goes through both. The sleep counter is shared by ticking, sleep start and stop, and save
 * data.
 */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's player tick event: plain, only what thecorvus calls.
 * Abilities, inventory, item cooldowns, sleeping, shields and the player's hurt rules are real.
 */
public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.m_20395_(0.6F, 1.8F);
    private static final EntityDimensions SMALL_DIMENSIONS = EntityDimensions.m_20395_(0.6F, 0.6F);
    private static final EntityDimensions CROUCHING_DIMENSIONS = EntityDimensions.m_20395_(0.6F, 1.5F);
    private static final EntityDimensions DYING_DIMENSIONS = EntityDimensions.m_20398_(0.2F, 0.2F);

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final GameProfile gameProfile;
    /** sleepCounter */
    protected int f_36110_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.m_20084_(playerUuid(profile));
        this.gameProfile = profile;
        this.cooldowns = m_7483_();
        this.m_7678_((double) pos.m_123341_() + 0.5D, (double) (pos.m_123342_() + 1), (double) pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    private static UUID playerUuid(GameProfile profile) {
        UUID id = profile.getId();
        return id != null ? id
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes(StandardCharsets.UTF_8));
    }

    /** createAttributes: living attributes plus attack damage 1, speed 0.1, attack speed and luck. */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    /** createItemCooldowns */
    protected ItemCooldowns m_7483_() {
        return new ItemCooldowns();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getCooldowns */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** isSpectator */
    @Override
    public abstract boolean m_5833_();

    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public String describe() {
        return gameProfile.getName();
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    // ---- ticking ----

    /** tick: PlayerTickEvent START, sleep counter, the living tick, cooldowns, pose, PlayerTickEvent END. */
    @Override
    public void m_8119_() {
        // Posts the tick events directly and ticks no food, experience or stats, unlike the game's
        // player tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        f_19794_ = m_5833_();
        if (m_5833_()) m_6853_(false);
        if (m_5803_()) {
            ++f_36110_;
            if (f_36110_ > 100) f_36110_ = 100;
            if (!m_9236_().m_5776_() && (!bedStillThere() || !m_9236_().m_46462_())) m_6145_(false, true);
        } else if (f_36110_ > 0) {
            ++f_36110_;
            if (f_36110_ >= 110) f_36110_ = 0;
        }
        super.m_8119_();
        cooldowns.m_41518_();
        updatePlayerPose();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    private boolean bedStillThere() {
        return m_21257_().map(pos -> m_9236_().m_8055_(pos).m_60734_() instanceof BedBlock).orElse(false);
    }

    /** updatePlayerPose */
    protected void updatePlayerPose() {
        Pose pose;
        // Never picks FALL_FLYING or SPIN_ATTACK and doesn't check that the pose fits the space,
        // unlike the game, which falls back to crouching or swimming when it doesn't.
        if (m_5803_()) pose = Pose.SLEEPING;
        else if (m_21224_()) pose = Pose.DYING;
        else if (m_6069_()) pose = Pose.SWIMMING;
        else if (m_6144_() && !abilities.f_35935_) pose = Pose.CROUCHING;
        else pose = Pose.STANDING;
        if (m_20089_() != pose) m_20124_(pose);
    }

    @Override
    public void m_8107_() {
        m_7910_((float) m_21133_(Attributes.f_22279_));
        super.m_8107_();
    }

    /** travel: flying players keep their height (no gravity) with a third of the vertical drag. */
    @Override
    public void m_7023_(Vec3 input) {
        if (abilities.f_35935_ && !m_20159_()) {
            double y = m_20184_().f_82480_;
            super.m_7023_(input);
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_, y * 0.6D, motion.f_82481_);
            m_183634_();
        } else {
            super.m_7023_(input);
        }
    }

    @Override
    protected float flyingSpeed() {
        if (abilities.f_35935_ && !m_20159_()) {
            return m_20142_() ? abilities.m_35942_() * 2.0F : abilities.m_35942_();
        }
        return m_20142_() ? 0.025999999F : 0.02F;
    }

    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || m_5803_();
    }

    // ---- hurt ----

    /**
     * hurt: LivingAttackEvent (cancel -> false), invulnerable abilities (creative) except the void, difficulty
     * scaling, then the living hurt.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (abilities.f_35934_ && !bypassesInvulnerability(source)) return false;
        if (m_21224_()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty difficulty = m_9236_().m_46791_();
            if (difficulty == Difficulty.PEACEFUL) amount = 0.0F;
            else if (difficulty == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            else if (difficulty == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142066_() {
        return !abilities.f_35934_ && super.m_142066_();
    }

    /** hurtCurrentlyUsedShield: 1 + floor(damage) durability from 3 damage on; a broken shield leaves the hand. */
    @Override
    protected void m_7909_(float damage) {
        // Unlike the game, no stat is awarded for the block and no break sound plays when the
        // shield breaks.
        if (f_20935_.canPerformAction(ToolActions.SHIELD_BLOCK) && damage >= 3.0F) {
            int durability = 1 + (int) Math.floor(damage);
            InteractionHand hand = m_7655_();
            f_20935_.m_41622_(durability, this, player -> player.m_21190_(hand));
            if (f_20935_.m_41619_()) {
                m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, ItemStack.f_41583_);
                f_20935_ = ItemStack.f_41583_;
                m_5810_();
            }
        }
    }

    /** blockUsingShield: pushes the attacker back; an attacker that can disable shields does. */
    @Override
    protected void m_6728_(LivingEntity attacker) {
        super.m_6728_(attacker);
        if (attacker.m_213824_()) m_36384_(true);
    }

    /** disableShield: the shield item cools down for 100 ticks and the player lowers it. */
    public void m_36384_(boolean becauseOfAxe) {
        // Always disables the shield and ignores becauseOfAxe, where the game disables it only on
        // a random chance that the axe flag raises.
        if (!f_20935_.m_41619_()) m_36335_().m_41524_(f_20935_.m_41720_(), 100);
        m_5810_();
    }

    // ---- equipment ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    // ---- sleeping ----

    /** getSleepTimer */
    public int m_36318_() {
        return f_36110_;
    }

    /**
     * Plain (the game's startSleepInBed answers an Either): lies down in the bed at pos when that block is a bed;
     * false otherwise.
     */
    public boolean startSleepInBed(BlockPos pos) {
        if (!(m_9236_().m_8055_(pos).m_60734_() instanceof BedBlock)) return false;
        m_5802_(pos);
        f_36110_ = 0;
        return true;
    }

    /** stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers) */
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        // updateLevel is ignored here; the game uses it to refresh the server level's list of
        // sleeping players.
        m_5796_();
        f_36110_ = wakeImmediately ? 0 : 100;
    }

    // ---- dimensions ----

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case SLEEPING, DYING -> DYING_DIMENSIONS;
            case FALL_FLYING, SWIMMING, SPIN_ATTACK -> SMALL_DIMENSIONS;
            case CROUCHING -> CROUCHING_DIMENSIONS;
            default -> STANDING_DIMENSIONS;
        };
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Writes only these fields, while the game also saves experience, score, food, ender chest
        // items and more.
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128376_("SleepTimer", (short) f_36110_);
        abilities.m_35945_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36110_ = tag.m_128448_("SleepTimer");
        abilities.m_35950_(tag);
    }
}
