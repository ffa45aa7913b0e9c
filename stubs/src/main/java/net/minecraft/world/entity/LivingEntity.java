/*
 * Keeps health, absorption, item-use flags and the sleeping position in synced data. Tick calls
 * aiStep, which reads the move inputs and calls travel. Damage runs hurt, actuallyHurt, die and
 * tickDeath, posting the Forge events along the way. Unlike the real class, it has no brain,
 * combat tracker, totem check, loot drop or armor wear.
 */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's hooks: plain, only what thecorvus calls. Health,
 * attributes, hurt (invulnerable time, shield, armor, absorption) with the Forge events, knockback, death,
 * effects, item use, sleeping and the default walking/swimming travel are real.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<BlockPos>> SLEEPING_POS_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135039_);
    private static final int LIVING_ENTITY_FLAG_IS_USING = 1;
    private static final int LIVING_ENTITY_FLAG_OFF_HAND = 2;
    private static final EntityDimensions SLEEPING_DIMENSIONS = EntityDimensions.m_20398_(0.2F, 0.2F);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    /** swinging */
    public boolean f_20911_;
    /** swingTime */
    public int f_20913_;
    /** hurtTime */
    public int f_20916_;
    /** hurtDuration */
    public int f_20917_;
    /** deathTime */
    public int f_20919_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** dead */
    protected boolean f_20890_;
    /** noActionTime */
    protected int f_20891_;
    /** lastHurt */
    protected float f_20898_;
    /** jumping */
    protected boolean f_20899_;
    /** xxa, yya, zza */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** lerpSteps and targets */
    protected int f_20903_;
    protected double f_20904_;
    protected double f_20905_;
    protected double f_20906_;
    protected double f_20907_;
    protected double f_20908_;
    private float speed;
    private int noJumpDelay;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    /** useItem */
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    private int useItemTicks;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
        this.m_20090_();
        this.m_146922_((float) (Math.random() * (double) ((float) Math.PI * 2.0F)));
        this.f_20885_ = this.m_146908_();
        this.m_274367_(0.6F);
    }

    /** createLivingAttributes: health, knockback resistance, speed, armor and Forge's swim speed, gravity, step. */
    public static AttributeSupplier.Builder m_21183_() {
        // Forge's real list also adds its nametag distance attribute, which this builder leaves
        // out.
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_)
                .m_22266_(ForgeMod.SWIM_SPEED.get())
                .m_22266_(ForgeMod.ENTITY_GRAVITY.get())
                .m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    @Override
    protected void m_8097_() {
        // The real class also defines synced effect colour, effect ambience, arrow count and
        // stinger count entries here.
        f_19804_.m_135372_(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
        f_19804_.m_135372_(SLEEPING_POS_ID, Optional.empty());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (SLEEPING_POS_ID.equals(key) && m_9236_().m_5776_()) m_21257_().ifPresent(this::setPosToBed);
    }

    // ---- attributes and health ----

    /** getAttribute: null when this entity has no such attribute. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    /** getHealth */
    public float m_21223_() {
        return f_19804_.m_135370_(DATA_HEALTH_ID);
    }

    /** setHealth, clamped to [0, max health] */
    public void m_21153_(float health) {
        f_19804_.m_135381_(DATA_HEALTH_ID, Mth.m_14036_(health, 0.0F, m_21233_()));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal */
    public void m_5634_(float amount) {
        float health = m_21223_();
        // No LivingHealEvent is posted, unlike Forge, where a cancelled or zeroed event stops the
        // heal.
        if (health > 0.0F) m_21153_(health + amount);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorptionAmount;
    }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) {
        absorptionAmount = Math.max(0.0F, amount);
    }

    /** getArmorValue */
    public int m_21230_() {
        return Mth.m_14107_(m_21133_(Attributes.f_22284_));
    }

    /** getSpeed */
    public float m_6113_() {
        return speed;
    }

    /** setSpeed */
    public void m_7910_(float speed) {
        this.speed = speed;
    }

    @Override
    public float getStepHeight() {
        AttributeInstance addition = m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        return addition == null ? m_274421_() : (float) Math.max(0.0D, m_274421_() + addition.m_22135_());
    }

    /** isBaby */
    public boolean m_6162_() {
        return false;
    }

    /** canBreatheUnderwater */
    public boolean m_6040_() {
        return false;
    }

    /** onClimbable: no climbable blocks in the stand-in. */
    public boolean m_6147_() {
        return false;
    }

    /** getMainArm */
    public abstract HumanoidArm m_5737_();

    /** canDisableShield: an axe in the main hand does; the stand-in's items have no axe. */
    public boolean m_213824_() {
        return false;
    }

    // ---- rotations ----

    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    /** getViewYRot: living entities look where their head points. */
    @Override
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? f_20885_ : Mth.m_14179_(partialTick, f_20886_, f_20885_);
    }

    /** hasLineOfSight: eye to eye within 128 blocks, no block collider between. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0D) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- movement inputs ----

    /** setJumping */
    public void m_6862_(boolean jumping) {
        this.f_20899_ = jumping;
    }

    /** getJumpPower */
    protected float m_6118_() {
        // The block jump factor is not applied, unlike the real 0.42 times that factor.
        return 0.42F + m_285755_();
    }

    /** getJumpBoostPower */
    public float m_285755_() {
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        return jump == null ? 0.0F : 0.1F * (float) (jump.m_19564_() + 1);
    }

    /** jumpFromGround */
    protected void m_6135_() {
        Vec3 motion = m_20184_();
        // Forge's real jump also posts LivingJumpEvent after this; none is posted here.
        m_20334_(motion.f_82479_, m_6118_(), motion.f_82481_);
        if (m_20142_()) {
            float yaw = m_146908_() * ((float) Math.PI / 180F);
            m_20256_(m_20184_().m_82520_(-Mth.m_14031_(yaw) * 0.2F, 0.0D, Mth.m_14089_(yaw) * 0.2F));
        }
        f_19812_ = true;
    }

    /** jumpInLiquid */
    protected void m_203347_(TagKey<Fluid> fluid) {
        double swim = fluid == FluidTags.f_13131_ ? swimSpeed() : 1.0D;
        m_20256_(m_20184_().m_82520_(0.0D, 0.04D * swim, 0.0D));
    }

    private double swimSpeed() {
        AttributeInstance swim = m_21051_(ForgeMod.SWIM_SPEED.get());
        return swim == null ? 1.0D : swim.m_22135_();
    }

    private double gravity() {
        AttributeInstance gravity = m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        double value = gravity == null ? 0.08D : gravity.m_22135_();
        if (m_20184_().f_82480_ <= 0.0D && m_21023_(MobEffects.f_19591_)) value = Math.min(value, 0.01D);
        return value;
    }

    /** getFluidJumpThreshold */
    public double m_20204_() {
        return (double) m_20192_() < 0.4D ? 0.0D : 0.4D;
    }

    // ---- ticking ----

    /** tick: LivingTickEvent first (cancel -> the tick is skipped), then base tick, item use, aiStep, body turn. */
    @Override
    public void m_8119_() {
        // Unlike the real tick, equipment sync, stuck arrow counts and the swim amount are not
        // updated here, and the body turn gets 0 for the walked distance.
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updatingUsingItem();
        if (!m_213877_()) m_8107_();
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        float distanceSqr = (float) (dx * dx + dz * dz);
        float bodyTarget = f_20883_;
        if (distanceSqr > 0.0025000002F) {
            bodyTarget = (float) Mth.m_14136_(dz, dx) * (180F / (float) Math.PI) - 90.0F;
        }
        if (f_20913_ > 0) bodyTarget = m_146908_();
        m_5632_(bodyTarget, 0.0F);
        while (m_146908_() - f_19859_ < -180.0F) f_19859_ -= 360.0F;
        while (m_146908_() - f_19859_ >= 180.0F) f_19859_ += 360.0F;
        while (f_20883_ - f_20884_ < -180.0F) f_20884_ -= 360.0F;
        while (f_20883_ - f_20884_ >= 180.0F) f_20884_ += 360.0F;
        while (m_146909_() - f_19860_ < -180.0F) f_19860_ -= 360.0F;
        while (m_146909_() - f_19860_ >= 180.0F) f_19860_ += 360.0F;
        while (f_20885_ - f_20886_ < -180.0F) f_20886_ -= 360.0F;
        while (f_20885_ - f_20886_ >= 180.0F) f_20886_ += 360.0F;
        if (m_5803_()) m_146926_(0.0F);
    }

    /** tickHeadTurn: the body follows the walking direction, never more than 75 degrees from the yaw. */
    protected float m_5632_(float yaw, float walked) {
        float turn = Mth.m_14177_(yaw - f_20883_);
        f_20883_ += turn * 0.3F;
        float offset = Mth.m_14177_(m_146908_() - f_20883_);
        if (offset < -75.0F) offset = -75.0F;
        if (offset >= 75.0F) offset = 75.0F;
        f_20883_ = m_146908_() - offset;
        if (offset * offset > 2500.0F) f_20883_ += offset * 0.2F;
        return walked;
    }

    /** baseTick: wall suffocation, drowning, hurt and invulnerable time, death, effects, old rotations. */
    @Override
    public void m_6075_() {
        if (f_19803_) m_21257_().ifPresent(this::setPosToBed);
        super.m_6075_();
        if (m_6084_() && !m_9236_().m_5776_()) {
            if (isInWall()) m_6469_(m_269291_().inWall(), 1.0F);
            if (m_204029_(FluidTags.f_13131_) && !m_6040_() && !m_21023_(MobEffects.f_19608_)
                    && !(this instanceof Player player && player.m_150110_().f_35934_)) {
                // Air drops by a flat 1 per tick: Respiration is ignored, and there is no world
                // border damage or freezing, unlike the real base tick.
                m_20301_(m_20146_() - 1);
                if (m_20146_() == -20) {
                    m_20301_(0);
                    m_6469_(m_269291_().drown(), 2.0F);
                }
            } else if (m_20146_() < m_6062_()) {
                m_20301_(Math.min(m_20146_() + 4, m_6062_()));
            }
        }
        if (f_20916_ > 0) --f_20916_;
        if (f_19802_ > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) --f_19802_;
        if (m_21224_()) m_6153_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            m_6703_(null);
        }
        tickEffects();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** isInWall: the eye level is inside a full collision block. */
    public boolean isInWall() {
        if (f_19794_ || m_5803_()) return false;
        float width = m_20205_() * 0.8F;
        Vec3 eye = m_146892_();
        AABB eyeBox = new AABB(eye.f_82479_ - width / 2.0F, eye.f_82480_ - 5.0E-7D, eye.f_82481_ - width / 2.0F,
                eye.f_82479_ + width / 2.0F, eye.f_82480_ + 5.0E-7D, eye.f_82481_ + width / 2.0F);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(eyeBox.f_82288_); x <= Mth.m_14107_(eyeBox.f_82291_); x++) {
            for (int y = Mth.m_14107_(eyeBox.f_82289_); y <= Mth.m_14107_(eyeBox.f_82292_); y++) {
                for (int z = Mth.m_14107_(eyeBox.f_82290_); z <= Mth.m_14107_(eyeBox.f_82293_); z++) {
                    pos.m_122178_(x, y, z);
                    if (m_9236_().m_8055_(pos).m_60838_(m_9236_(), pos)) return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void m_6088_() {
        m_6469_(m_269291_().fellOutOfWorld(), 4.0F);
    }

    /** aiStep: client interpolation, server AI, jumping, then travel with the move inputs. */
    public void m_8107_() {
        m_21203_();
        if (noJumpDelay > 0) --noJumpDelay;
        if (f_20903_ > 0) {
            double x = m_20185_() + (f_20904_ - m_20185_()) / (double) f_20903_;
            double y = m_20186_() + (f_20905_ - m_20186_()) / (double) f_20903_;
            double z = m_20189_() + (f_20906_ - m_20189_()) / (double) f_20903_;
            m_146922_(m_146908_() + (float) Mth.m_14175_(f_20907_ - (double) m_146908_()) / (float) f_20903_);
            m_146926_(m_146909_() + (float) (f_20908_ - (double) m_146909_()) / (float) f_20903_);
            --f_20903_;
            m_6034_(x, y, z);
            m_19915_(m_146908_(), m_146909_());
        }
        Vec3 motion = m_20184_();
        double mx = Math.abs(motion.f_82479_) < 0.003D ? 0.0D : motion.f_82479_;
        double my = Math.abs(motion.f_82480_) < 0.003D ? 0.0D : motion.f_82480_;
        double mz = Math.abs(motion.f_82481_) < 0.003D ? 0.0D : motion.f_82481_;
        m_20334_(mx, my, mz);
        // The real aiStep also pushes nearby entities and handles elytra flight; neither happens
        // here.
        if (m_6107_()) {
            f_20899_ = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (m_21515_()) {
            m_6140_();
        }
        if (f_20899_ && m_6063_()) {
            double height = m_20077_() ? m_204036_(FluidTags.f_13132_) : m_204036_(FluidTags.f_13131_);
            boolean inWater = m_20069_() && height > 0.0D;
            double threshold = m_20204_();
            if (!inWater || m_20096_() && !(height > threshold)) {
                if (!m_20077_() || m_20096_() && !(height > threshold)) {
                    if ((m_20096_() || inWater && height <= threshold) && noJumpDelay == 0) {
                        m_6135_();
                        noJumpDelay = 10;
                    }
                } else {
                    m_203347_(FluidTags.f_13132_);
                }
            } else {
                m_203347_(FluidTags.f_13131_);
            }
        } else {
            noJumpDelay = 0;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    /** getNoActionTime */
    public int m_21216_() {
        return f_20891_;
    }

    /** isImmobile */
    protected boolean m_6107_() {
        return m_21224_();
    }

    /** isEffectiveAi: the server runs the AI. */
    public boolean m_21515_() {
        return !m_9236_().m_5776_();
    }

    /** isControlledByLocalInstance */
    public boolean m_6109_() {
        return m_21515_();
    }

    /** serverAiStep */
    protected void m_6140_() {
    }

    /**
     * travel: in water, 0.02 push (times Forge's swim speed), drag 0.8, sinking gravity/16; in lava, drag 0.5;
     * otherwise the movement speed (scaled by 0.216 / friction³ on the ground, 0.02 in the air), gravity
     * (Forge's ENTITY_GRAVITY, 0.08), vertical drag 0.98 and horizontal drag friction * 0.91 on the ground
     * (the block below's friction, 0.6 for most) or 0.91 in the air.
     */
    public void m_7023_(Vec3 input) {
        // Depth Strider, Dolphin's Grace, Levitation and elytra flight are not applied, unlike the
        // real travel.
        if (m_6109_()) {
            double gravity = gravity();
            boolean falling = m_20184_().f_82480_ <= 0.0D;
            if (m_20069_() && m_6063_()) {
                double startY = m_20186_();
                float drag = m_20142_() ? 0.9F : 0.8F;
                float push = (float) (0.02F * swimSpeed());
                m_19920_(push, input);
                m_6478_(MoverType.SELF, m_20184_());
                Vec3 motion = m_20184_();
                if (f_19862_ && m_6147_()) motion = new Vec3(motion.f_82479_, 0.2D, motion.f_82481_);
                m_20256_(motion.m_82542_(drag, 0.8F, drag));
                m_20256_(fluidFallingAdjustedMovement(gravity, falling, m_20184_()));
                Vec3 after = m_20184_();
                if (f_19862_ && m_20229_(after.f_82479_, after.f_82480_ + 0.6D - m_20186_() + startY, after.f_82481_)) {
                    m_20334_(after.f_82479_, 0.3D, after.f_82481_);
                }
            } else if (m_20077_() && m_6063_()) {
                double startY = m_20186_();
                m_19920_(0.02F, input);
                m_6478_(MoverType.SELF, m_20184_());
                // The real method uses this 0.5/0.8/0.5 drag only when the lava is no deeper than
                // the jump threshold, and 0.5 on all axes otherwise.
                m_20256_(m_20184_().m_82542_(0.5D, 0.8D, 0.5D));
                m_20256_(fluidFallingAdjustedMovement(gravity, falling, m_20184_()));
                if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -gravity / 4.0D, 0.0D));
                Vec3 after = m_20184_();
                if (f_19862_ && m_20229_(after.f_82479_, after.f_82480_ + 0.6D - m_20186_() + startY, after.f_82481_)) {
                    m_20334_(after.f_82479_, 0.3D, after.f_82481_);
                }
            } else {
                BlockPos below = BlockPos.m_274561_(m_20185_(), m_20191_().f_82289_ - 0.5000001D, m_20189_());
                float friction = m_20096_() ? m_9236_().m_8055_(below).m_60734_().m_49958_() : 1.0F;
                float horizontalDrag = m_20096_() ? friction * 0.91F : 0.91F;
                Vec3 motion = handleRelativeFrictionAndCalculateMovement(input, friction);
                double y = motion.f_82480_;
                if (!m_20068_()) y -= gravity;
                m_20334_(motion.f_82479_ * (double) horizontalDrag, y * 0.98D, motion.f_82481_ * (double) horizontalDrag);
            }
        }
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        f_267362_.m_267568_(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    private Vec3 handleRelativeFrictionAndCalculateMovement(Vec3 input, float friction) {
        m_19920_(frictionInfluencedSpeed(friction), input);
        m_20256_(handleOnClimbable(m_20184_()));
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        if ((f_19862_ || f_20899_) && m_6147_()) motion = new Vec3(motion.f_82479_, 0.2D, motion.f_82481_);
        return motion;
    }

    private Vec3 handleOnClimbable(Vec3 motion) {
        if (m_6147_()) {
            m_183634_();
            double x = Mth.m_14008_(motion.f_82479_, -0.15D, 0.15D);
            double z = Mth.m_14008_(motion.f_82481_, -0.15D, 0.15D);
            double y = Math.max(motion.f_82480_, -0.15D);
            return new Vec3(x, y, z);
        }
        return motion;
    }

    private float frictionInfluencedSpeed(float friction) {
        return m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction)) : flyingSpeed();
    }

    /** getFlyingSpeed: the push while airborne. */
    protected float flyingSpeed() {
        return 0.02F;
    }

    private Vec3 fluidFallingAdjustedMovement(double gravity, boolean falling, Vec3 motion) {
        if (!m_20068_() && !m_20142_()) {
            double y;
            if (falling && Math.abs(motion.f_82480_ - 0.005D) >= 0.003D && Math.abs(motion.f_82480_ - gravity / 16.0D) < 0.003D) {
                y = -0.003D;
            } else {
                y = motion.f_82480_ - gravity / 16.0D;
            }
            return new Vec3(motion.f_82479_, y, motion.f_82481_);
        }
        return motion;
    }

    /** lerpTo: the client steps toward the target over the given ticks. */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        f_20904_ = x;
        f_20905_ = y;
        f_20906_ = z;
        f_20907_ = yRot;
        f_20908_ = xRot;
        f_20903_ = steps;
    }

    /** setXxa, setYya, setZza */
    public void m_21570_(float xxa) {
        f_20900_ = xxa;
    }

    public void m_21564_(float zza) {
        f_20902_ = zza;
    }

    /** updateSwingTime: an arm swing lasts 6 ticks. */
    protected void m_21203_() {
        if (f_20911_) {
            ++f_20913_;
            // A swing always lasts 6 ticks here; the real duration changes with Haste and Mining
            // Fatigue.
            if (f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
    }

    /** swing(hand) */
    public void m_6674_(InteractionHand hand) {
        // The real swing also restarts once half the swing has passed, records the swinging arm
        // and broadcasts the animation. This one restarts only when idle or when swingTime is
        // negative.
        if (!f_20911_ || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
        }
    }

    // ---- hurt and death ----

    /**
     * hurt: LivingAttackEvent (cancel -> false; players post it in Player.hurt), invulnerability, the shield
     * (ShieldBlockEvent), the 10-of-20-tick invulnerable time, actuallyHurt, knockback from the attacker, death.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // The real hurt also returns false for fire damage under Fire Resistance; that check is
        // absent.
        if (m_6673_(source)) return false;
        if (m_9236_().m_5776_()) return false;
        if (m_21224_()) return false;
        if (m_5803_()) m_5796_();
        f_20891_ = 0;
        boolean blocked = false;
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            ShieldBlockEvent event = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shieldTakesDamage()) m_7909_(event.getBlockedDamage());
                amount -= event.getBlockedDamage();
                if (source.m_7640_() instanceof LivingEntity attacker) m_6728_(attacker);
                blocked = amount <= 0.0F;
            }
        }
        f_267362_.m_267566_(1.5F);
        boolean fresh = true;
        if ((float) f_19802_ > 10.0F) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (fresh) {
            if (!blocked || amount > 0.0F) f_19864_ = true;
            // Only the EXPLOSION type skips knockback here, whereas the real class skips every
            // type in the explosion damage tag.
            if (attacker != null && !source.m_276093_(DamageTypes.EXPLOSION)) {
                double dx = attacker.m_20185_() - m_20185_();
                double dz = attacker.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4D) {
                    dx = (Math.random() - Math.random()) * 0.01D;
                    dz = (Math.random() - Math.random()) * 0.01D;
                }
                m_147240_(0.4D, dx, dz);
            }
        }
        // No Totem of Undying is checked before dying, unlike the real hurt.
        if (m_21224_()) {
            SoundEvent death = m_5592_();
            if (fresh && death != null) m_5496_(death, m_6121_(), m_6100_());
            m_6667_(source);
        } else if (fresh) {
            m_6677_(source);
        }
        return !blocked || amount > 0.0F;
    }

    /** isDamageSourceBlocked: blocking with the attack's source in front (within 90 degrees of the view). */
    public boolean isDamageSourceBlocked(DamageSource source) {
        // The real check also lets piercing arrows through, and reads the bypass from damage type
        // tags rather than fixed lists.
        if (!m_21254_() || bypassesShield(source)) return false;
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 view = m_20171_(0.0F, m_6080_());
        Vec3 toSource = from.m_82505_(m_20182_());
        toSource = new Vec3(toSource.f_82479_, 0.0D, toSource.f_82481_).m_82541_();
        return toSource.m_82526_(view) < 0.0D;
    }

    private static boolean bypassesShield(DamageSource source) {
        return bypassesInvulnerability(source) || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.STARVE)
                || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.MAGIC)
                || source.m_276093_(DamageTypes.WITHER);
    }

    /** blockUsingShield: the attacker is pushed back. */
    protected void m_6728_(LivingEntity attacker) {
        attacker.m_6731_(this);
    }

    /** blockedByShield */
    protected void m_6731_(LivingEntity defender) {
        m_147240_(0.5D, defender.m_20185_() - m_20185_(), defender.m_20189_() - m_20189_());
    }

    /** hurtCurrentlyUsedShield: only players' shields wear. */
    protected void m_7909_(float damage) {
    }

    /**
     * actuallyHurt: LivingHurtEvent, armor, resistance, absorption, LivingDamageEvent, then the health drops
     * and the host reports the damage.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurtEvent) ? 0.0F : hurtEvent.getAmount();
        if (amount <= 0.0F) return;
        // The real armor step also wears the armor, and the magic step also applies enchantment
        // protection. Neither happens here, nor is the damage recorded in a combat tracker.
        amount = damageAfterArmorAbsorb(source, amount);
        amount = damageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, afterAbsorption);
        afterAbsorption = MinecraftForge.EVENT_BUS.post(damageEvent) ? 0.0F : damageEvent.getAmount();
        if (afterAbsorption != 0.0F) {
            float before = m_21223_();
            m_21153_(before - afterAbsorption);
            m_7911_(m_6103_() - afterAbsorption);
            HostEffects.report("damage", describe() + " took " + afterAbsorption + " (" + source.typeId()
                    + (source.m_7639_() != null ? " from " + source.m_7639_().describe() : "") + "), health "
                    + before + " -> " + m_21223_());
        }
    }

    private float damageAfterArmorAbsorb(DamageSource source, float amount) {
        if (bypassesArmor(source)) return amount;
        float armor = (float) m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float reduction = 2.0F + toughness / 4.0F;
        float effective = Mth.m_14036_(armor - amount / reduction, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    private static boolean bypassesArmor(DamageSource source) {
        return bypassesShield(source) || source.m_276093_(DamageTypes.INDIRECT_MAGIC)
                || source.m_276093_(DamageTypes.CRAMMING) || source.m_276093_(DamageTypes.FLY_INTO_WALL)
                || source.m_276093_(DamageTypes.ON_FIRE);
    }

    private float damageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !bypassesInvulnerability(source)) {
            int level = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (float) (25 - level) / 25.0F, 0.0F);
        }
        return amount;
    }

    /** knockback: LivingKnockBackEvent (cancel -> none), reduced by knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength > 0.0D) {
            f_19812_ = true;
            Vec3 motion = m_20184_();
            Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
            m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                    m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                    motion.f_82481_ / 2.0D - push.f_82481_);
        }
    }

    /** causeFallDamage: ceil(distance - 3 - jump boost) times the multiplier. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Forge's LivingFallEvent, which can cancel or rescale the fall, is not posted, and no
        // fall sound plays.
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float boost = jump == null ? 0.0F : (float) (jump.m_19564_() + 1);
        int damage = Mth.m_14167_((distance - 3.0F - boost) * multiplier);
        if (damage > 0) {
            m_6469_(source, (float) damage);
            return true;
        }
        return false;
    }

    /** die: LivingDeathEvent (cancel -> alive), then dead and the DYING pose. */
    public void m_6667_(DamageSource source) {
        // The real die also credits the killer, drops loot and broadcasts the death to clients;
        // only the pose and the flag change here.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (!m_213877_() && !f_20890_) {
            if (m_5803_()) m_5796_();
            f_20890_ = true;
            m_20124_(Pose.DYING);
        }
    }

    /** tickDeath: removed 20 ticks after death. */
    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) {
            m_21226_();
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** makePoofParticles: client particles; the stand-in draws none. */
    public void m_21226_() {
    }

    /** kill: the generic kill damage. */
    public void m_6074_() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity entity) {
    }

    /** canAttack: not players in peaceful, only those that can be seen as an enemy. */
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player && m_9236_().m_46791_() == Difficulty.PEACEFUL) return false;
        return target.m_142066_();
    }

    /** canBeSeenAsEnemy */
    public boolean m_142066_() {
        return !m_20147_() && m_142065_();
    }

    /** canBeSeenByAnyone */
    public boolean m_142065_() {
        return !m_5833_() && m_6084_();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    // ---- sounds ----

    /** getHurtSound: none by default in the stand-in. */
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    /** getDeathSound: none by default in the stand-in. */
    protected SoundEvent m_5592_() {
        return null;
    }

    /** playHurtSound */
    protected void m_6677_(DamageSource source) {
        SoundEvent sound = m_7975_(source);
        if (sound != null) m_5496_(sound, m_6121_(), m_6100_());
    }

    /** getSoundVolume */
    protected float m_6121_() {
        return 1.0F;
    }

    /** getVoicePitch */
    public float m_6100_() {
        return m_6162_() ? (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.5F
                : (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F;
    }

    // ---- effects ----

    private void tickEffects() {
        Iterator<MobEffectInstance> iterator = activeEffects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance effect = iterator.next();
            // Expiry here only removes the entry: there is no removal callback or Forge expiry
            // event, unlike the real class.
            if (!effect.m_19552_(this, () -> {})) {
                if (!m_9236_().m_5776_()) iterator.remove();
            }
        }
    }

    /** addEffect(effect, source) */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        // The real addEffect also checks canBeAffected, posts Forge's applicable and added events
        // and applies attribute modifiers. Here the effect is only stored or merged, and the
        // source is ignored.
        MobEffectInstance existing = activeEffects.get(effect.m_19544_());
        if (existing == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return existing.m_19558_(effect);
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    // ---- equipment and item use ----

    /** getItemBySlot */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** setItemSlot */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) return m_6844_(EquipmentSlot.MAINHAND);
        if (hand == InteractionHand.OFF_HAND) return m_6844_(EquipmentSlot.OFFHAND);
        throw new IllegalArgumentException("Invalid hand " + hand);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) m_8061_(EquipmentSlot.MAINHAND, stack);
        else if (hand == InteractionHand.OFF_HAND) m_8061_(EquipmentSlot.OFFHAND, stack);
        else throw new IllegalArgumentException("Invalid hand " + hand);
    }

    /** broadcastBreakEvent(hand): the break is client particles and a sound; the stand-in keeps none. */
    public void m_21190_(InteractionHand hand) {
    }

    private byte livingFlags() {
        return f_19804_.m_135370_(DATA_LIVING_ENTITY_FLAGS);
    }

    private void setLivingEntityFlag(int flag, boolean value) {
        byte flags = livingFlags();
        f_19804_.m_135381_(DATA_LIVING_ENTITY_FLAGS, (byte) (value ? flags | flag : flags & ~flag));
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return (livingFlags() & LIVING_ENTITY_FLAG_IS_USING) > 0;
    }

    /** getUsedItemHand */
    public InteractionHand m_7655_() {
        return (livingFlags() & LIVING_ENTITY_FLAG_OFF_HAND) > 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return f_20935_;
    }

    /** startUsingItem: uses (holds up) the stack in that hand until stopped. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            // There is no use duration: useItemTicks only counts up, so the item never finishes or
            // releases by itself. The real class counts down from the item's use duration.
            f_20935_ = stack;
            useItemTicks = 0;
            setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
            setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
        }
    }

    /** stopUsingItem */
    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        useItemTicks = 0;
        setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
        setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, false);
    }

    private void updatingUsingItem() {
        if (m_6117_()) {
            // The real check accepts a matching item in the hand; this one needs the very same
            // stack object.
            if (m_21120_(m_7655_()) == f_20935_ && !f_20935_.m_41619_()) {
                ++useItemTicks;
            } else {
                m_5810_();
            }
        }
    }

    /** isBlocking: holding up a shield-blocking item for at least 5 ticks. */
    public boolean m_21254_() {
        return m_6117_() && !f_20935_.m_41619_() && f_20935_.canPerformAction(ToolActions.SHIELD_BLOCK)
                && useItemTicks >= 5;
    }

    // ---- sleeping ----

    /** getSleepingPos */
    public Optional<BlockPos> m_21257_() {
        return f_19804_.m_135370_(SLEEPING_POS_ID);
    }

    /** setSleepingPos */
    public void m_21250_(BlockPos pos) {
        f_19804_.m_135381_(SLEEPING_POS_ID, Optional.of(pos));
    }

    /** clearSleepingPos */
    public void m_21229_() {
        f_19804_.m_135381_(SLEEPING_POS_ID, Optional.empty());
    }

    /** isSleeping */
    public boolean m_5803_() {
        return m_21257_().isPresent();
    }

    /** startSleeping: lies down on the bed at pos (pose SLEEPING). */
    public void m_5802_(BlockPos pos) {
        if (m_20159_()) m_8127_();
        // The real method also marks the bed block occupied; no block is changed here.
        m_20124_(Pose.SLEEPING);
        setPosToBed(pos);
        m_21250_(pos);
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;
    }

    private void setPosToBed(BlockPos pos) {
        m_6034_((double) pos.m_123341_() + 0.5D, (double) pos.m_123342_() + 0.6875D, (double) pos.m_123343_() + 0.5D);
    }

    /** stopSleeping: stands up on top of the bed block. */
    public void m_5796_() {
        m_21257_().ifPresent(pos -> {
            // The real method frees the bed and first looks for a stand-up spot beside it; this
            // always uses the block above pos.
            Vec3 standUp = Vec3.m_82539_(pos.m_7494_());
            m_6034_(standUp.f_82479_, standUp.f_82480_, standUp.f_82481_);
        });
        m_20124_(Pose.STANDING);
        m_21229_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.SLEEPING ? SLEEPING_DIMENSIONS : super.m_6972_(pose);
    }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return pose == Pose.SLEEPING ? 0.2F : m_6431_(pose, dimensions);
    }

    /** getStandingEyeHeight */
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return super.m_6380_(pose, dimensions);
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Active effects and attributes are not saved here, unlike the real class; m_7378_
        // likewise reads neither back.
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128405_("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        m_21257_().ifPresent(pos -> {
            tag.m_128405_("SleepingX", pos.m_123341_());
            tag.m_128405_("SleepingY", pos.m_123342_());
            tag.m_128405_("SleepingZ", pos.m_123343_());
        });
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
        f_20919_ = tag.m_128448_("DeathTime");
        lastHurtByMobTimestamp = tag.m_128451_("HurtByTimestamp");
        if (tag.m_128425_("SleepingX", 99) && tag.m_128425_("SleepingY", 99) && tag.m_128425_("SleepingZ", 99)) {
            BlockPos pos = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
            m_21250_(pos);
            f_19804_.m_135381_(f_19806_, Pose.SLEEPING);
        }
    }
}
