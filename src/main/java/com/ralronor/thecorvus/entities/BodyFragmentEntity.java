/*
 * An entity for one torn-off body fragment, first posed by a scripted scene and then thrown into
 * its own physics. The server sets synced state through configure, setGrabOffset,
 * setCaptureMotion, setAnchor and holdAt. release then creates a FragmentMotion that drives each
 * later server tick: movement, collision, impact counting, bleeding pulses and removal. The client
 * only reads the synced values to tick the joint simulation, smooth the roll and interpolate
 * position. Bleed points come from the held rig (scene tick and capture yaw) or from released
 * geometry (pitch and roll), depending on RELEASED.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.BleedingGeometry;
import com.ralronor.thecorvus.util.BloodEffects;
import com.ralronor.thecorvus.util.BodyJoints;
import com.ralronor.thecorvus.util.CaptureMotion;
import com.ralronor.thecorvus.util.FinisherSequence;
import com.ralronor.thecorvus.util.FragmentMotion;
import com.ralronor.thecorvus.util.HeadBreakage;
import com.ralronor.thecorvus.util.HeldBodyRig;
import com.ralronor.thecorvus.util.SceneClock;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class BodyFragmentEntity extends Entity
{
    /**
     * Holds a LeftHanded flag plus one entry per non-empty equipment slot, keyed by the slot's
     * name. copyEquipment writes it, and leftHanded and equipment read it.
     */
    private static final EntityDataAccessor<CompoundTag> EQUIPMENT =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Empty until configure stores the owner; getOwnerUuid then returns null for the empty case.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Part index. Part 0 takes the negative wound offset and is the only part that bleeds from the
     * head. Other values take the positive offset.
     */
    private static final EntityDataAccessor<Integer> PART =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Roll is written by holdAt while held and by every released server tick; the client smooths
     * it into visualRoll.
     */
    private static final EntityDataAccessor<Float> ROLL =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set to true by release; nothing here sets it back to false.
     */
    private static final EntityDataAccessor<Boolean> RELEASED =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Defaults to -1. getSceneRenderTick clamps negatives to 0, but the held geometry and
     * FinisherSequence calls receive the raw value.
     */
    private static final EntityDataAccessor<Integer> SCENE_TICK =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Entity id of the holder; -1 by default. getRenderBleedPosition uses it only while not
     * released.
     */
    private static final EntityDataAccessor<Integer> ANCHOR =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The three grab components are returned by grabOffset in the order right, height, forward,
     * which is the order CaptureMotion.root receives.
     */
    private static final EntityDataAccessor<Float> GRAB_RIGHT =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> GRAB_FORWARD =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> GRAB_HEIGHT =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    /**
     * A counter whose value carries no meaning. The server increments it on each impact so that
     * the change fires a joint impulse on the client.
     */
    private static final EntityDataAccessor<Integer> IMPACT =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Head damage stage, kept in 0..3 by damageHead and never lowered by it.
     */
    private static final EntityDataAccessor<Integer> HEAD_DAMAGE =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Float> START_YAW =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> RUN_PHASE =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    /**
     * RUN_PHASE and RUN_SPEED are only stored and exposed through getters here; START_YAW also
     * feeds CaptureMotion in the bleed geometry.
     */
    private static final EntityDataAccessor<Float> RUN_SPEED =
        SynchedEntityData.m_135353_(BodyFragmentEntity.class, EntityDataSerializers.f_135029_);

    /** Per-limb joint simulation, ticked on the client. */
    public final BodyJoints joints = new BodyJoints();

    /**
     * Client-side latch so the one-time release pose setup in the tick runs once.
     */
    private boolean clientReleased;

    /**
     * Value of f_19797_ at the tick on which the client first saw the release.
     */
    public int clientReleaseTick;

    /**
     * Server ticks since release, counted only while motion exists. It selects the bleeding
     * schedule and triggers removal past 220.
     */
    private int releaseAge;
    /**
     * Null until release, so the physics branch and hasSettled only act on the side that called
     * release.
     */
    private FragmentMotion motion;

    /** Persistent wound and head blood streams, reused while they are alive. */
    private BloodStreamEntity headStream;
    /**
     * Streams are kept so that repeated bleed calls feed one stream instead of spawning one per
     * pulse.
     */
    private BloodStreamEntity woundStream;

    /**
     * Feeds the existing wound or head stream while it is alive; otherwise spawns a new
     * stream attached to this fragment.
     */
    public void bleed(ServerLevel level, boolean head, float rate)
    {
        // head chooses which of the two cached streams is considered.
        BloodStreamEntity existing = head ? headStream : woundStream;
        // When a cached stream exists and passes the m_6084_ check, only its rate is fed and no
        // entity is created.
        if (existing != null && existing.m_6084_())
        {
            existing.feed(rate);
            return;
        }

        BloodStreamEntity stream = ModEntityTypes.BLOOD_STREAM.get().m_20615_(level);
        // If the entity type yields no instance, this pulse spawns nothing and the cache is left
        // as it was.
        if (stream == null) return;

        // The stream is configured before it is added to the level, then cached so the next pulse
        // reuses it.
        stream.configure(this, head, rate);
        level.m_7967_(stream);
        if (head) this.headStream = stream;
        else      this.woundStream = stream;
    }

    /**
     * Turns the synced integer scene tick into a smooth partial-tick render time.
     */
    private final SceneClock sceneClock = new SceneClock();
    private float visualRoll;
    private float previousVisualRoll;
    private boolean rollInitialized;

    /**
     * Target of the client position interpolation, set by m_6453_ and consumed one step per client
     * tick.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYaw;
    private float lerpPitch;

    public BodyFragmentEntity(EntityType<? extends BodyFragmentEntity> type, Level level)
    {
        super(type, level);
        this.f_19794_ = false;
    }

    @Override
    public void onAddedToWorld()
    {
        super.onAddedToWorld();
        // Refreshing dimensions here means a fragment spawned with a non-zero roll gets the
        // matching box. Seeding both roll values stops the first frames from swinging over from 0.
        this.m_6210_();
        this.visualRoll = this.previousVisualRoll = this.getRoll();
        this.rollInitialized = true;
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(EQUIPMENT, new CompoundTag());
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(PART, 0);
        this.f_19804_.m_135372_(ROLL, 0.0F);
        this.f_19804_.m_135372_(RELEASED, false);
        // -1 marks that no scene tick has been sent yet.
        this.f_19804_.m_135372_(SCENE_TICK, -1);
        this.f_19804_.m_135372_(ANCHOR, -1);
        this.f_19804_.m_135372_(IMPACT, 0);
        this.f_19804_.m_135372_(HEAD_DAMAGE, 0);
        this.f_19804_.m_135372_(START_YAW, 0.0F);
        this.f_19804_.m_135372_(RUN_PHASE, 0.0F);
        // Default run speed and grab height, used until setCaptureMotion or setGrabOffset
        // overwrite them.
        this.f_19804_.m_135372_(RUN_SPEED, 0.700F);
        this.f_19804_.m_135372_(GRAB_RIGHT, 0.0F);
        this.f_19804_.m_135372_(GRAB_FORWARD, 0.0F);
        this.f_19804_.m_135372_(GRAB_HEIGHT, 1.125F);
    }

    public void copyEquipment(LivingEntity owner)
    {
        CompoundTag data = new CompoundTag();
        // Stored with the items so renderers can mirror the fragment for a left-handed owner.
        data.m_128379_("LeftHanded", owner.m_5737_() == HumanoidArm.LEFT);
        for (EquipmentSlot slot : EquipmentSlot.values())
        {
            ItemStack stack = owner.m_6844_(slot).m_41777_();
            // Empty stacks are skipped, so their slots have no key in the compound.
            if (!stack.m_41619_())
            {
                data.m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag()));
            }
        }
        this.f_19804_.m_135381_(EQUIPMENT, data);
    }

    public boolean leftHanded()
    {
        return this.f_19804_.m_135370_(EQUIPMENT).m_128471_("LeftHanded");
    }

    public ItemStack equipment(EquipmentSlot slot)
    {
        return ItemStack.m_41712_(this.f_19804_.m_135370_(EQUIPMENT).m_128469_(slot.m_20751_()));
    }

    public void configure(UUID ownerUuid, int part)
    {
        this.f_19804_.m_135381_(OWNER, Optional.of(ownerUuid));
        this.f_19804_.m_135381_(PART, part);
        // The box depends on the part, so it is recomputed as soon as the part is set.
        this.m_6210_();
    }

    public void setGrabOffset(float right, float forward, float height)
    {
        this.f_19804_.m_135381_(GRAB_RIGHT, right);
        this.f_19804_.m_135381_(GRAB_FORWARD, forward);
        this.f_19804_.m_135381_(GRAB_HEIGHT, height);
    }

    public Vec3 grabOffset()
    {
        return new Vec3(this.f_19804_.m_135370_(GRAB_RIGHT),
                        this.f_19804_.m_135370_(GRAB_HEIGHT),
                        this.f_19804_.m_135370_(GRAB_FORWARD));
    }

    public void setCaptureMotion(float startYaw, float runPhase, float runSpeed)
    {
        this.f_19804_.m_135381_(START_YAW, startYaw);
        this.f_19804_.m_135381_(RUN_PHASE, runPhase);
        this.f_19804_.m_135381_(RUN_SPEED, runSpeed);
    }

    public float startYaw() { return this.f_19804_.m_135370_(START_YAW); }
    public float runPhase() { return this.f_19804_.m_135370_(RUN_PHASE); }
    public float runSpeed() { return this.f_19804_.m_135370_(RUN_SPEED); }

    public void setAnchor(int entityId)
    {
        this.f_19804_.m_135381_(ANCHOR, entityId);
    }

    public int getAnchor()
    {
        return this.f_19804_.m_135370_(ANCHOR);
    }

    public UUID getOwnerUuid()
    {
        return this.f_19804_.m_135370_(OWNER).orElse(null);
    }

    public int getPart()
    {
        return this.f_19804_.m_135370_(PART);
    }

    public int headDamage()
    {
        return this.f_19804_.m_135370_(HEAD_DAMAGE);
    }

    public void damageHead(int stage)
    {
        // The stage is capped at 3 and may never lower the current value. From 2, stage 5 gives
        // max(2, min(3, 5)) = 3, and stage 1 leaves it at 2.
        this.f_19804_.m_135381_(HEAD_DAMAGE, Math.max(this.headDamage(), Math.min(3, stage)));
    }

    public float getRoll()
    {
        return this.f_19804_.m_135370_(ROLL);
    }

    public boolean isReleased()
    {
        return this.f_19804_.m_135370_(RELEASED);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose)
    {
        // Width is twice the larger horizontal extent and height is twice the vertical one.
        // Extents {0.3, 0.2, 0.4} give a box 0.8 wide and 0.4 tall. Because pitch and roll change
        // the extents, every roll change needs a refresh.
        double[] e = FragmentMotion.extents(this.getPart(), this.m_146909_(), this.getRoll());
        return EntityDimensions.m_20395_((float) (2.0D * Math.max(e[0], e[2])), (float) (2.0D * e[1]));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key)
    {
        super.m_7350_(key);
        // A PART change refreshes the box on both sides, but ROLL only on the client; the server
        // already refreshes after writing roll in holdAt and in its tick.
        if (PART.equals(key) || (ROLL.equals(key) && this.m_9236_().f_46443_))
        {
            this.m_6210_();
        }

        // The joints null check covers callbacks that arrive during the superclass constructor,
        // before field initializers have run.
        if (IMPACT.equals(key) && this.m_9236_().f_46443_ && this.joints != null)
        {
            this.joints.impulse(0.25F);
        }
    }

    public boolean hasSettled()
    {
        return this.motion != null && this.motion.hasSettled();
    }

    public int getSceneTick()
    {
        return this.f_19804_.m_135370_(SCENE_TICK);
    }

    /** Renderer animation time; negative synced values are clamped to zero. */
    public float getSceneRenderTick(float pt)
    {
        return this.sceneClock.sample(Math.max(0, this.getSceneTick()), this.f_19797_ + pt);
    }

    public void setSceneTick(int tick)
    {
        this.f_19804_.m_135381_(SCENE_TICK, tick);
    }

    public float getRenderRoll(float pt)
    {
        // Interpolates between the previous and current smoothed roll, not the raw synced roll.
        return Mth.m_14189_(pt, this.previousVisualRoll, this.visualRoll);
    }

    public void holdAt(Vec3 position, float yRot, float roll)
    {
        // Pitch is forced to 0 and velocity cleared, so a held fragment's pose comes only from
        // position, yaw and roll.
        this.m_146884_(position);
        this.m_146922_(yRot);
        this.m_146926_(0.0F);
        this.f_19804_.m_135381_(ROLL, roll);
        // Roll has just changed, so the box is recomputed at once on this side.
        this.m_6210_();
        this.m_20256_(Vec3.f_82478_);
    }

    public void release(Vec3 launchVelocity)
    {
        this.f_19804_.m_135381_(RELEASED, true);
        this.m_20256_(launchVelocity);
        // Physics starts from the launch velocity and the current yaw and roll. The FragmentMotion
        // exists only on the side that calls release.
        this.motion = new FragmentMotion(this.getPart(), launchVelocity.f_82479_, launchVelocity.f_82480_, launchVelocity.f_82481_,
                                         this.m_146908_(), this.getRoll());
        this.f_19812_ = true;
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport)
    {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYaw = yRot;
        this.lerpPitch = xRot;
        // Steps are clamped to 1..3. A request of 10 becomes 3, so the client covers a third of
        // the gap, then half of the rest, then all of it.
        this.lerpSteps = Math.max(1, Math.min(steps, 3));
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        if (this.m_9236_().f_46443_)
        {
            // Fallback seeding for when a tick runs before onAddedToWorld has set the roll.
            if (!this.rollInitialized)
            {
                this.visualRoll = this.previousVisualRoll = this.getRoll();
                this.rollInitialized = true;
            }

            // On the first client tick that sees the release, legs and head (joint 8) snap to the
            // throw pose with zero head velocity, and a small impulse starts the swing.
            if (this.isReleased() && !this.clientReleased)
            {
                // THROW_TICK is the scene time used for the released pose throughout this class.
                this.joints.releaseLegs(FinisherSequence.THROW_TICK);
                // Joint 8 is the head.
                this.joints.angle[8]
                    = this.joints.previous[8] = HeldBodyRig.headPitch(FinisherSequence.THROW_TICK);
                this.joints.velocity[8] = 0.0F;
                this.joints.impulse(0.12F);
                this.clientReleased = true;
                this.clientReleaseTick = this.f_19797_;
            }

            // Held fragments follow the scripted roll for their part at the current scene tick;
            // released ones follow the synced physics roll.
            float heldAngle = this.isReleased() ? this.getRoll()
                : FinisherSequence.partRoll(this.getPart(), this.getSceneTick());
            // Pull blend is 0 once released. The last flag is true only while held and before
            // LAY_START.
            this.joints.tick(heldAngle, this.isReleased() ? 0.0F : FinisherSequence.pullBlend(this.getSceneTick()),
                             this.isReleased(), !this.isReleased() && this.getSceneTick() < FinisherSequence.LAY_START);

            this.previousVisualRoll = this.visualRoll;
            // Visual roll moves 65% of the way to the target each tick. From 0 toward 100 it reads
            // 65, then 87.75.
            this.visualRoll = Mth.m_14189_(0.65F, this.visualRoll, this.getRoll());

            if (this.lerpSteps > 0)
            {
                this.m_6034_(this.m_20185_() + (this.lerpX - this.m_20185_()) / this.lerpSteps,
                             this.m_20186_() + (this.lerpY - this.m_20186_()) / this.lerpSteps,
                             this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.lerpSteps);
                this.m_146922_(Mth.m_14189_(1.0F / this.lerpSteps, this.m_146908_(), this.lerpYaw));
                this.m_146926_(Mth.m_14189_(1.0F / this.lerpSteps, this.m_146909_(), this.lerpPitch));
                this.lerpSteps--;
            }

            // The client never runs the physics below; its position comes only from interpolation.
            return;
        }

        if (this.isReleased() && this.motion != null)
        {
            // Resizing keeps the box base fixed. While airborne the base is moved so the vertical
            // center stays where it was before the resize, which stops the box from jumping when
            // roll changes its height.
            boolean grounded = this.m_20096_();
            double center = this.m_20186_() + this.m_20206_() / 2.0F;
            this.m_6210_();
            if (!grounded)
            {
                this.m_6034_(this.m_20185_(), center - this.m_20206_() / 2.0F, this.m_20189_());
            }

            // beginStep runs before vx, vy and vz are read, so the step uses the velocity it
            // produces.
            this.motion.beginStep();

            double previousX = this.m_20185_();
            double previousZ = this.m_20189_();
            Vec3 step = new Vec3(this.motion.vx, this.motion.vy, this.motion.vz);
            this.m_6478_(MoverType.SELF, step);

            // If the horizontal move fell short of the request by more than 1e-4, that axis is
            // treated as blocked by collision.
            boolean hitX = Math.abs(this.m_20185_() - previousX - step.f_82479_) > 1.0E-4;
            boolean hitZ = Math.abs(this.m_20189_() - previousZ - step.f_82481_) > 1.0E-4;
            this.motion.finishStep(this.m_20096_(), hitX, hitZ, 0.86D);

            // Velocity, yaw, pitch and roll are copied back from the motion, so the synced ROLL
            // and the entity rotation follow the simulation.
            this.m_20334_(this.motion.vx, this.motion.vy, this.motion.vz);
            this.m_146922_(this.motion.yaw);
            this.m_146926_(this.motion.pitch);
            this.f_19804_.m_135381_(ROLL, this.motion.roll);

            // The center is preserved a second time because the new roll may change the height
            // again.
            double movedCenter = this.m_20186_() + this.m_20206_() / 2.0F;
            boolean movedGrounded = this.m_20096_();
            this.m_6210_();
            if (!movedGrounded)
            {
                this.m_6034_(this.m_20185_(), movedCenter - this.m_20206_() / 2.0F, this.m_20189_());
            }

            if (this.motion.impact)
            {
                this.f_19804_.m_135381_(IMPACT, this.f_19804_.m_135370_(IMPACT) + 1);
                // The landing sound plays only while bounces is at most 1, and impact blood only
                // while it is at most 3; the IMPACT counter rises on every impact.
                if (this.motion.bounces <= 1)
                {
                    this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.BODY_LAND.get(), SoundSource.HOSTILE, 0.55F, 1.0F);
                }
                if (this.motion.bounces <= 3 && this.m_9236_() instanceof ServerLevel sl)
                {
                    BloodEffects.impact(sl, this.getWoundPosition(), step, 1);
                }
            }

            this.releaseAge++;
            if (this.releaseAge < 210 && this.m_9236_() instanceof ServerLevel sl)
            {
                // Schedule by age: under 45 a pulse every 2 ticks at rate 1.0 with 3 flow
                // particles; under 120 every 4 at 0.75; under 210 every 8 at 0.40. Age 60 gives
                // interval 4, and 60 % 4 == 0, so a pulse at 0.75.
                int interval = this.releaseAge < 45 ? 2 : this.releaseAge < 120 ? 4 : 8;
                if (this.releaseAge % interval == 0)
                {
                    Vec3 wound = this.getWoundPosition();
                    float decay = this.releaseAge < 45 ? 1.0F : this.releaseAge < 120 ? 0.75F : 0.40F;
                    // Feed the persistent stream once per pulse instead of spawning a new one.
                    this.bleed(sl, false, decay);
                    BloodEffects.flow(sl, wound, this.m_20184_().m_82490_(0.7D),
                        this.releaseAge < 45 ? 3 : 2, 0.09D);

                    // Stains are only laid while the fragment is on the ground.
                    if (this.m_20096_())
                    {
                        BloodEffects.stain(sl, wound, 0.17F, 1.25F, this.m_146908_());
                    }

                    // Head bleeding needs part 0 and a head damage stage above 0, and its rate
                    // halves from age 120.
                    if (this.getPart() == 0 && this.headDamage() > 0)
                    {
                        Vec3 headWound = this.getHeadBleedPosition();
                        this.bleed(sl, true, this.releaseAge < 120 ? 0.60F : 0.30F);
                        BloodEffects.flow(sl, headWound, this.m_20184_().m_82490_(0.6D),
                            1, 0.045D);

                        if (this.m_20096_())
                        {
                            BloodEffects.stain(sl, headWound, 0.11F, 1.30F, this.m_146908_());
                        }
                    }
                }
            }

            this.f_19812_ = true;
        }

        // Removal comes after 700 ticks of life, or 220 ticks after release, which is 10 ticks
        // after the last possible bleed pulse at 210.
        if (this.f_19797_ > 700 || (this.isReleased() && this.releaseAge > 220))
        {
            this.m_146870_();
        }
    }

    /** World position of this fragment's wound point. */
    public Vec3 getWoundPosition()
    {
        // Wound point on the model's vertical axis, 0.045 below center for part 0 and 0.045 above
        // it for the others.
        return this.attachment(new double[] { 0.0D, this.getPart() == 0 ? -0.045D : 0.045D, 0.0D });
    }

    /** Render-interpolated world position of the wound or head bleed point. */
    public Vec3 getRenderBleedPosition(boolean head, float pt)
    {
        // Released fragments use the fixed THROW_TICK pose. Held ones follow the scene clock, or the
        // anchor's clock when the anchor is a CorvusEntity.
        float t = this.isReleased() ? FinisherSequence.THROW_TICK : this.getSceneRenderTick(pt);
        double[] relative = new double[] { 0.0D, this.getPart() == 0 ? -0.045D : 0.045D, 0.0D };

        if (head)
        {
            // A released head uses the interpolated simulated joint 8; a held head uses the
            // scripted rig pitch at time t.
            double rawHeadPitch = this.isReleased() ? this.joints.render(8, pt)
                : HeldBodyRig.headPitch(t);
            relative = HeadBreakage.bleedPoint(this.headDamage(), t, rawHeadPitch);
        }

        float yaw = Mth.m_14189_(pt, this.f_19859_, this.m_146908_());
        if (!this.isReleased())
        {
            // If no entity has the anchor id, the code falls through to the released-style
            // geometry below even while held.
            Entity anchor = this.m_9236_().m_6815_(this.getAnchor());
            if (anchor != null)
            {
                if (anchor instanceof CorvusEntity corvus) t = corvus.getSceneRenderTick(pt);
                // The capture root, the limb transform and a sideways tear offset are summed in
                // the holder's frame.
                double[] root = CaptureMotion.root(t, new double[] { this.grabOffset().f_82479_, this.grabOffset().f_82480_, this.grabOffset().f_82481_ },
                                                   this.startYaw());
                double[] limb = HeldBodyRig.transform(relative, this.getPart(), t, CaptureMotion.yaw(t, this.startYaw()));
                // The tear pushes part 0 toward +x and the other parts toward -x, by up to 0.75
                // times tearBlend(t).
                double tear = (this.getPart() == 0 ? 1.0D : -1.0D) * 0.75D * FinisherSequence.tearBlend(t);
                // The sum is rotated about the vertical axis by -(yaw - 180) degrees, with
                // 0.017453292 converting degrees to radians.
                Vec3 local = new Vec3(root[0] + limb[0] + tear, root[1] + limb[1], root[2] + limb[2])
                    .m_82524_(-(this.m_146908_() - 180.0F) * 0.017453292F);

                // The result is placed relative to the anchor's interpolated position, not the
                // fragment's own.
                Vec3 hand = new Vec3(Mth.m_14139_(pt, anchor.f_19790_, anchor.m_20185_()),
                                     Mth.m_14139_(pt, anchor.f_19791_, anchor.m_20186_()),
                                     Mth.m_14139_(pt, anchor.f_19792_, anchor.m_20189_()));
                return hand.m_82549_(local);
            }
        }

        float pitch = Mth.m_14189_(pt, this.f_19860_, this.m_146909_());
        float roll = this.getRenderRoll(pt);
        double[] released = BleedingGeometry.released(relative, this.getPart(), pitch, roll);
        // ext[1] is half the box height, so the bleed offset is applied from the box's vertical
        // center.
        double[] ext = FragmentMotion.extents(this.getPart(), pitch, roll);
        Vec3 center = new Vec3(Mth.m_14139_(pt, this.f_19790_, this.m_20185_()),
                               Mth.m_14139_(pt, this.f_19791_, this.m_20186_()) + ext[1],
                               Mth.m_14139_(pt, this.f_19792_, this.m_20189_()));
        return center.m_82549_(new Vec3(released[0], released[1], released[2])
            .m_82524_(-(yaw - 180.0F) * 0.017453292F));
    }

    /** World position of the head bleed point. */
    public Vec3 getHeadBleedPosition()
    {
        // Uses the unsmoothed synced scene tick, unlike the render variant.
        float t = this.isReleased() ? FinisherSequence.THROW_TICK : this.getSceneTick();
        double angle = HeldBodyRig.headPitch(t);
        return this.attachment(HeadBreakage.bleedPoint(this.headDamage(), t, angle));
    }

    /**
     * Turns a model-space point into a world position from the box center. Held fragments use the
     * scene tick and capture yaw, released ones use pitch and roll, and both are then rotated by
     * the entity yaw.
     */
    private Vec3 attachment(double[] model)
    {
        double[] local;
        if (!this.isReleased())
        {
            local = BleedingGeometry.held(model, this.getPart(), this.getSceneTick(),
                                          CaptureMotion.yaw(this.getSceneTick(), this.startYaw()));
        }
        else
        {
            local = BleedingGeometry.released(model, this.getPart(), this.m_146909_(), this.getRoll());
        }

        return this.m_20182_().m_82520_(0.0D, this.m_20206_() / 2.0F, 0.0D)
            .m_82549_(new Vec3(local[0], local[1], local[2]).m_82524_(-(this.m_146908_() - 180.0F) * 0.017453292F));
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        // Loading saved data makes the same call the tick uses at end of life, so a fragment does
        // not carry on after a reload.
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Forge's spawning packet is used so the client can create this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
