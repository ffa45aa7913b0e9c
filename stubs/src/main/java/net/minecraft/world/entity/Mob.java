/*
 * Runs the game's mob tick in the same order, but this class has no sensing, drop chances or
 * leash, and it saves equipment in its own layout.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's target event: plain, only what thecorvus calls.
 * Goal and target selectors, navigation and move/look/jump controls run in serverAiStep as the game orders
 * them; the body turns toward the head as the game's body rotation control does.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135027_);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;
    private static final java.util.UUID RANDOM_SPAWN_BONUS_ID = java.util.UUID.fromString("b9766e5c-6b42-4a93-9ad0-1bd9a5a6b2b1");

    /** lookControl */
    protected LookControl f_21365_;
    /** moveControl */
    protected MoveControl f_21342_;
    /** jumpControl */
    protected JumpControl f_21343_;
    /** navigation */
    protected PathNavigation f_21344_;
    /** goalSelector */
    public final GoalSelector f_21345_;
    /** targetSelector */
    public final GoalSelector f_21346_;
    private LivingEntity target;
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private boolean persistenceRequired;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private int headStableTime;
    private float lastStableYHeadRot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = m_6037_(level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    /** createMobAttributes: living attributes plus follow range 16 and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    /** registerGoals: called from the constructor on the server side. */
    protected void m_8099_() {
    }

    /** createNavigation */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return f_21365_;
    }

    /** getMoveControl */
    public MoveControl m_21566_() {
        return f_21342_;
    }

    /** getJumpControl */
    public JumpControl m_21569_() {
        return f_21343_;
    }

    /** getPathfindingMalus */
    public float m_21439_(BlockPathTypes type) {
        Float malus = pathfindingMalus.get(type);
        return malus == null ? type.m_77124_() : malus;
    }

    /** setPathfindingMalus */
    public void m_21441_(BlockPathTypes type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    // ---- target ----

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget: LivingChangeTargetEvent may change the new target or keep the old (cancel). */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    /** canAttack: not an invulnerable player. */
    @Override
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player player && player.m_150110_().f_35934_) && super.m_6779_(target);
    }

    /** doHurtTarget: the attack damage as a mob attack, then the attack knockback. */
    public boolean m_7327_(Entity target) {
        // The game adds the held item's enchantment damage and knockback bonuses, sets the target
        // on fire for fire aspect and may disable a player's shield; this stub uses the two
        // attributes alone.
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.m_147240_(knockback * 0.5F, Mth.m_14031_(m_146908_() * ((float) Math.PI / 180F)),
                        -Mth.m_14089_(m_146908_() * ((float) Math.PI / 180F)));
                m_20256_(m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
            }
            m_21335_(target);
        }
        return hurt;
    }

    // ---- flags ----

    private byte mobFlags() {
        return f_19804_.m_135370_(DATA_MOB_FLAGS_ID);
    }

    private void setMobFlag(int flag, boolean value) {
        byte flags = mobFlags();
        f_19804_.m_135381_(DATA_MOB_FLAGS_ID, (byte) (value ? flags | flag : flags & ~flag));
    }

    /** isNoAi */
    public boolean m_21525_() {
        return (mobFlags() & MOB_FLAG_NO_AI) != 0;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    /** isLeftHanded */
    public boolean m_21526_() {
        return (mobFlags() & MOB_FLAG_LEFTHANDED) != 0;
    }

    /** setLeftHanded */
    public void m_21559_(boolean leftHanded) {
        setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    /** isAggressive */
    public boolean m_5912_() {
        return (mobFlags() & MOB_FLAG_AGGRESSIVE) != 0;
    }

    /** setAggressive */
    public void m_21561_(boolean aggressive) {
        setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    @Override
    public HumanoidArm m_5737_() {
        return m_21526_() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** isPersistenceRequired */
    public boolean m_21532_() {
        return persistenceRequired;
    }

    /** getAmbientSound: none by default in the stand-in. */
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return null;
    }

    /** playAmbientSound */
    public void m_8032_() {
        net.minecraft.sounds.SoundEvent sound = m_7515_();
        if (sound != null) m_5496_(sound, m_6121_(), m_6100_());
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    /** requiresCustomPersistence */
    public boolean m_8023_() {
        return m_20159_();
    }

    /** shouldDespawnInPeaceful */
    protected boolean m_8028_() {
        return false;
    }

    /**
     * checkDespawn: in peaceful, hostile kinds vanish; otherwise a mob not required to persist vanishes beyond
     * 128 blocks of the nearest player, or at random after 600 idle ticks beyond 32 blocks.
     */
    @Override
    public void m_6043_() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && m_8028_()) {
            m_146870_();
        } else if (!m_21532_() && !m_8023_()) {
            Player nearest = null;
            double best = Double.MAX_VALUE;
            for (Player player : m_9236_().m_6907_()) {
                if (player.m_5833_()) continue;
                double distance = player.m_20280_(this);
                if (distance < best) {
                    best = distance;
                    nearest = player;
                }
            }
            if (nearest != null) {
                int despawn = 128;
                int noDespawn = 32;
                if (best > (double) (despawn * despawn) && m_6785_(best)) m_146870_();
                if (f_20891_ > 600 && f_19796_.m_188503_(800) == 0 && best > (double) (noDespawn * noDespawn) && m_6785_(best)) {
                    m_146870_();
                } else if (best < (double) (noDespawn * noDespawn)) {
                    f_20891_ = 0;
                }
            }
        } else {
            f_20891_ = 0;
        }
    }

    // ---- spawning ----

    /** finalizeSpawn: a random follow range bonus and handedness. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  SpawnGroupData spawnData, CompoundTag tag) {
        AttributeInstance followRange = m_21051_(Attributes.f_22277_);
        // The game adds a new modifier with a random UUID on every call, drawn from the level's
        // random source; here a fixed UUID makes a repeat call add nothing.
        if (followRange != null && followRange.m_22111_(RANDOM_SPAWN_BONUS_ID) == null) {
            double bonus = (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.11485D;
            followRange.m_22125_(new AttributeModifier(RANDOM_SPAWN_BONUS_ID, "Random spawn bonus", bonus,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
        m_21559_(f_19796_.m_188501_() < 0.05F);
        return spawnData;
    }

    // ---- AI ----

    /** isEffectiveAi: not while NoAI. */
    @Override
    public boolean m_21515_() {
        return super.m_21515_() && !m_21525_();
    }

    /**
     * serverAiStep: target and goal selectors (fully every other tick, running goals in between), navigation,
     * custom AI, then move, look and jump controls.
     */
    @Override
    protected final void m_6140_() {
        ++f_20891_;
        MinecraftServer server = m_20194_();
        // With no server this stub falls back to the entity's tick count, which the game does not
        // do; the game also ticks the mob's sensing before the selectors.
        int phase = (server != null ? server.m_129921_() : f_19797_) + m_19879_();
        if (phase % 2 != 0 && f_19797_ > 1) {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        } else {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        }
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && f_19797_ % 5 == 0) updateControlFlags();
    }

    /** updateControlFlags: goals may move, jump and look only while the mob controls itself. */
    protected void updateControlFlags() {
        // The game sets LOOK from this same check and keeps JUMP off while riding a boat; here
        // LOOK is always on and boats are not checked.
        boolean controlled = !(m_20202_() instanceof Mob);
        f_21345_.m_25360_(Goal.Flag.MOVE, controlled);
        f_21345_.m_25360_(Goal.Flag.JUMP, controlled);
        f_21345_.m_25360_(Goal.Flag.LOOK, true);
    }

    /** tickHeadTurn: the game's body rotation control. */
    @Override
    protected float m_5632_(float yaw, float walked) {
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        // The game leaves the body as it is while a mob rides on this one; this stub turns it
        // regardless.
        if (dx * dx + dz * dz > 2.500000277905201E-7D) {
            f_20883_ = m_146908_();
            f_20885_ = rotateIfNecessary(f_20885_, f_20883_, (float) m_8085_());
            lastStableYHeadRot = f_20885_;
            headStableTime = 0;
        } else if (Math.abs(f_20885_ - lastStableYHeadRot) > 15.0F) {
            headStableTime = 0;
            lastStableYHeadRot = f_20885_;
            f_20883_ = rotateIfNecessary(f_20883_, f_20885_, (float) m_8085_());
        } else {
            ++headStableTime;
            if (headStableTime > 10) {
                float settle = Mth.m_14036_((float) (headStableTime - 10) / 10.0F, 0.0F, 1.0F);
                f_20883_ = rotateIfNecessary(f_20883_, f_20885_, (float) m_8085_() * (1.0F - settle));
            }
        }
        return walked;
    }

    private static float rotateIfNecessary(float current, float target, float maxDifference) {
        float difference = Mth.m_14177_(target - current);
        float clamped = Mth.m_14036_(difference, -maxDifference, maxDifference);
        return target - clamped;
    }

    /** getMaxFallDistance: 3 without a target; with one, more the healthier the mob (less on easy). */
    @Override
    public int m_6056_() {
        if (m_5448_() == null) return 3;
        int extra = (int) (m_21223_() - m_21233_() * 0.33F);
        extra -= (3 - m_9236_().m_46791_().m_19028_()) * 4;
        if (extra < 0) extra = 0;
        return extra + 3;
    }

    /** getMaxHeadXRot */
    public int m_8132_() {
        return 40;
    }

    /** getMaxHeadYRot */
    public int m_8085_() {
        return 75;
    }

    /** getHeadRotSpeed */
    public int m_21529_() {
        return 10;
    }

    /** setSpeed: also the forward input. */
    @Override
    public void m_7910_(float speed) {
        super.m_7910_(speed);
        m_21564_(speed);
    }

    // ---- equipment ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // The game also runs its equip handling here, such as the equip sound; this stub only
        // stores the stack.
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
        else armorItems[slot.m_20749_()] = stack;
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", m_21526_());
        if (m_21525_()) tag.m_128379_("NoAI", true);
        // The game saves hands and armor as lists with one entry per slot, so this layout does not
        // match its saves.
        CompoundTag hands = new CompoundTag();
        CompoundTag armor = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (stack.m_41619_()) continue;
            (slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor).m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("HandItems", hands);
        tag.m_128365_("ArmorItems", armor);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        m_21559_(tag.m_128471_("LeftHanded"));
        m_21557_(tag.m_128471_("NoAI"));
        CompoundTag hands = tag.m_128469_("HandItems");
        CompoundTag armor = tag.m_128469_("ArmorItems");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            CompoundTag from = slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor;
            if (from.m_128441_(slot.m_20751_())) m_8061_(slot, ItemStack.m_41712_(from.m_128469_(slot.m_20751_())));
        }
    }
}
