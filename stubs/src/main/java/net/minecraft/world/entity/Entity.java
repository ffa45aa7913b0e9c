/*
 * Keeps an entity's position, rotations, box, motion, synced flags and riding links, and moves it
 * by cutting its motion against the level's block boxes axis by axis, trying a step up where the
 * box is blocked sideways. Each tick refreshes fluid contact and the check for falling below the
 * world. Saving and loading go through NBT. Subclasses fill in their synced data and their extra
 * save data through the abstract hooks.
 */
package net.minecraft.world.entity;

import it.unimi.dsi.fastutil.objects.Object2DoubleArrayMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) and Forge 47 (IForgeEntity): plain, only what thecorvus calls.
 * Position, rotations, box from the type's dimensions and pose, per-axis block collision in move, fluid
 * contact, synced data, NBT and removal are real; no portals, fire, passengers' riding offsets or sounds of steps.
 */
public abstract class Entity {
    /** ENTITY_COUNTER */
    public static final AtomicInteger f_19843_ = new AtomicInteger();
    private static final AABB INITIAL_AABB = new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    private static final double EPSILON = 1.0E-7D;

    /** DATA_SHARED_FLAGS_ID */
    protected static final EntityDataAccessor<Byte> f_19805_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    /** DATA_POSE */
    protected static final EntityDataAccessor<Pose> f_19806_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135043_);

    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_SPRINTING = 3;
    private static final int FLAG_SWIMMING = 4;
    private static final int FLAG_INVISIBLE = 5;

    private final EntityType<?> type;
    private int id;
    private Level level;
    /** xo, yo, zo: position at the start of the tick */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    private AABB bb = INITIAL_AABB;
    private boolean onGround;
    /** horizontalCollision */
    public boolean f_19862_;
    /** verticalCollision */
    public boolean f_19863_;
    /** verticalCollisionBelow */
    public boolean f_201939_;
    /** hurtMarked */
    public boolean f_19864_;
    private RemovalReason removalReason;
    /** fallDistance */
    public float f_19789_;
    /** xOld, yOld, zOld */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private float maxUpStep;
    /** noPhysics */
    public boolean f_19794_;
    /** random */
    protected final RandomSource f_19796_;
    /** tickCount */
    public int f_19797_;
    /** wasTouchingWater */
    protected boolean f_19798_;
    /** fluidHeight */
    protected Object2DoubleMap<TagKey<Fluid>> f_19799_ = new Object2DoubleArrayMap<>(2);
    /** wasEyeInWater */
    protected boolean f_19800_;
    /** invulnerableTime */
    public int f_19802_;
    /** firstTick */
    protected boolean f_19803_ = true;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** noCulling */
    public boolean f_19811_;
    /** hasImpulse */
    public boolean f_19812_;
    protected UUID f_19820_;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    /** boardingCooldown */
    protected int f_19851_;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19796_ = RandomSource.m_216327_();
        this.f_19820_ = new UUID(f_19796_.m_188505_() & 0xFFFFFFFFFFFF0FFFL | 0x4000L,
                f_19796_.m_188505_() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        this.id = f_19843_.incrementAndGet();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(f_19805_, (byte) 0);
        this.f_19804_.m_135372_(DATA_AIR_SUPPLY_ID, this.m_6062_());
        this.f_19804_.m_135372_(DATA_SILENT, false);
        this.f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        this.f_19804_.m_135372_(f_19806_, Pose.STANDING);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.eyeHeight = this.m_6380_(Pose.STANDING, this.dimensions);
    }

    // ---- identity ----

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return f_19820_;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.f_19820_ = uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setLevel */
    public void m_284535_(Level level) {
        this.level = level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** onSyncedDataUpdated: the pose decides the dimensions. */
    public void m_7350_(EntityDataAccessor<?> key) {
        if (f_19806_.equals(key)) m_6210_();
    }

    /** getAddEntityPacket: no wire; the in-process client mirrors entities by type and id. */
    public Packet<ClientGamePacketListener> m_5654_() {
        // The game returns a spawn packet for the entity here; this stub always returns null.
        return null;
    }

    /** A short readable name for host reports. */
    public String describe() {
        return getClass().getSimpleName() + "#" + id;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                type, id, m_20185_(), m_20186_(), m_20189_());
    }

    // ---- position and rotation ----

    /** position */
    public final Vec3 m_20182_() {
        return position;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return blockPosition;
    }

    /** getX */
    public final double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public final double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public final double m_20189_() {
        return position.f_82481_;
    }

    /** getY(scale): y plus the box height times scale */
    public double m_20227_(double scale) {
        return position.f_82480_ + (double) m_20206_() * scale;
    }

    /** getEyeY */
    public final double m_20188_() {
        return position.f_82480_ + (double) eyeHeight;
    }

    /** getEyeHeight */
    public final float m_20192_() {
        return eyeHeight;
    }

    /** getEyeHeight(pose, dimensions): 85% of the height. */
    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    /** getEyePosition */
    public final Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    /** getEyePosition(partialTick) */
    public final Vec3 m_20299_(float partialTick) {
        double x = Mth.m_14139_(partialTick, f_19854_, m_20185_());
        double y = Mth.m_14139_(partialTick, f_19855_, m_20186_()) + (double) eyeHeight;
        double z = Mth.m_14139_(partialTick, f_19856_, m_20189_());
        return new Vec3(x, y, z);
    }

    /** getPosition(partialTick) */
    public final Vec3 m_20318_(float partialTick) {
        double x = Mth.m_14139_(partialTick, f_19854_, m_20185_());
        double y = Mth.m_14139_(partialTick, f_19855_, m_20186_());
        double z = Mth.m_14139_(partialTick, f_19856_, m_20189_());
        return new Vec3(x, y, z);
    }

    /** setPosRaw */
    public final void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            int bx = Mth.m_14107_(x);
            int by = Mth.m_14107_(y);
            int bz = Mth.m_14107_(z);
            if (bx != blockPosition.m_123341_() || by != blockPosition.m_123342_() || bz != blockPosition.m_123343_()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
        }
    }

    /** setPos(x, y, z): moves the entity and its box. */
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        m_20011_(m_142242_());
    }

    /** setPos(Vec3) */
    public final void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** makeBoundingBox */
    protected AABB m_142242_() {
        return dimensions.m_20393_(position);
    }

    /** reapplyPosition */
    protected void m_20090_() {
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot (non-finite values are ignored) */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot (non-finite values are ignored) */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    /** setRot */
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
    }

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {
    }

    /** getViewYRot */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    /** getViewXRot */
    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot);
    }

    /** calculateViewVector */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.m_14089_(yaw);
        float sinYaw = Mth.m_14031_(yaw);
        float cosPitch = Mth.m_14089_(pitch);
        float sinPitch = Mth.m_14031_(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) {
        return m_20171_(m_5686_(partialTick), m_5675_(partialTick));
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    /** getDirection */
    public Direction m_6350_() {
        return Direction.m_122364_(m_146908_());
    }

    /** moveTo(x, y, z, yRot, xRot): places the entity, old position and rotations included. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_20343_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
        m_20090_();
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** absMoveTo(x, y, z, yRot, xRot) */
    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        double cx = Mth.m_14008_(x, -3.0E7D, 3.0E7D);
        double cz = Mth.m_14008_(z, -3.0E7D, 3.0E7D);
        f_19854_ = cx;
        f_19855_ = y;
        f_19856_ = cz;
        m_6034_(cx, y, cz);
        m_146922_(yRot % 360.0F);
        m_146926_(Mth.m_14036_(xRot, -90.0F, 90.0F) % 360.0F);
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** teleportTo(x, y, z): on a server level, moves the entity there. */
    public void m_6021_(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            // The game also moves the passengers along after a teleport; this stub moves only this
            // entity.
            m_7678_(x, y, z, m_146908_(), m_146909_());
        }
    }

    /** lerpTo: entities without interpolation just jump there. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_19915_(yRot, xRot);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) {
        return m_20182_().m_82557_(pos);
    }

    // ---- box and dimensions ----

    /** getBoundingBox */
    public final AABB m_20191_() {
        return bb;
    }

    /** setBoundingBox */
    public final void m_20011_(AABB box) {
        this.bb = box;
    }

    /** getBoundingBoxForCulling */
    public AABB m_6921_() {
        return m_20191_();
    }

    /** getBbWidth */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    /** getBbHeight */
    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** getDimensions(pose): the type's size. */
    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    /** refreshDimensions: dimensions and eye height from the current pose, box rebuilt around the position. */
    public void m_6210_() {
        Pose pose = m_20089_();
        EntityDimensions dims = m_6972_(pose);
        this.dimensions = dims;
        this.eyeHeight = m_6380_(pose, dims);
        m_20090_();
    }

    /** getPose */
    public Pose m_20089_() {
        return f_19804_.m_135370_(f_19806_);
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        f_19804_.m_135381_(f_19806_, pose);
    }

    /** hasPose */
    public boolean m_217003_(Pose pose) {
        return m_20089_() == pose;
    }

    /** maxUpStep */
    public float m_274421_() {
        return maxUpStep;
    }

    /** setMaxUpStep */
    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    /** Forge getStepHeight: maxUpStep (plus STEP_HEIGHT_ADDITION for living entities). */
    public float getStepHeight() {
        return m_274421_();
    }

    // ---- motion ----

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** push(x, y, z) */
    public void m_5997_(double x, double y, double z) {
        m_20256_(m_20184_().m_82520_(x, y, z));
        f_19812_ = true;
    }

    /** moveRelative: adds the input, turned by the yaw and scaled by amount, to the motion. */
    public void m_19920_(float amount, Vec3 input) {
        m_20256_(m_20184_().m_82549_(m_20015_(input, amount, m_146908_())));
    }

    /** getInputVector */
    private static Vec3 m_20015_(Vec3 input, float amount, float yRot) {
        double lengthSqr = input.m_82556_();
        if (lengthSqr < 1.0E-7D) return Vec3.f_82478_;
        Vec3 scaled = (lengthSqr > 1.0D ? input.m_82541_() : input).m_82490_(amount);
        float sin = Mth.m_14031_(yRot * ((float) Math.PI / 180F));
        float cos = Mth.m_14089_(yRot * ((float) Math.PI / 180F));
        return new Vec3(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                scaled.f_82481_ * cos + scaled.f_82479_ * sin);
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * move: with noPhysics the entity just moves; otherwise the motion is cut against the level's block
     * collision boxes axis by axis (Y, then X, then Z), stepping up by the step height where that goes
     * further, and onGround, the collision flags, fall distance and fall damage follow.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        // Unlike the game, the MoverType is ignored. Other entities and the world border are not
        // collided with. There is no back-off from edges while sneaking, no slowdown for being
        // stuck in a block and no block speed factor. Every landing zeroes the vertical motion,
        // where slime blocks and beds bounce in the game.
        Vec3 allowed = collide(motion);
        if (allowed.m_82556_() > 1.0E-7D) {
            m_6034_(m_20185_() + allowed.f_82479_, m_20186_() + allowed.f_82480_, m_20189_() + allowed.f_82481_);
        }
        boolean xCollision = Math.abs(motion.f_82479_ - allowed.f_82479_) >= 1.0E-5D;
        boolean zCollision = Math.abs(motion.f_82481_ - allowed.f_82481_) >= 1.0E-5D;
        f_19862_ = xCollision || zCollision;
        f_19863_ = motion.f_82480_ != allowed.f_82480_;
        f_201939_ = f_19863_ && motion.f_82480_ < 0.0D;
        m_6853_(f_201939_);
        m_7840_(allowed.f_82480_, m_20096_());
        if (m_213877_()) return;
        if (f_19862_) {
            Vec3 current = m_20184_();
            m_20334_(xCollision ? 0.0D : current.f_82479_, current.f_82480_, zCollision ? 0.0D : current.f_82481_);
        }
        if (motion.f_82480_ != allowed.f_82480_) {
            // Block.updateEntityAfterFallOn: landing (or bumping the head) stops the vertical motion.
            Vec3 current = m_20184_();
            m_20334_(current.f_82479_, 0.0D, current.f_82481_);
        }
    }

    /** checkFallDamage: fall distance grows while falling and is spent on landing. */
    protected void m_7840_(double dy, boolean onGround) {
        if (onGround) {
            // The game passes the fall to the landed-on block, which can lower or cancel the
            // damage. This stub always calls causeFallDamage directly with a multiplier of 1.
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().fall());
            m_183634_();
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
    }

    /** resetFallDistance */
    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    /** causeFallDamage: plain entities take none. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // The game also hands the fall on to each passenger of a vehicle; this stub does nothing
        // and returns false.
        return false;
    }

    /** getMaxFallDistance */
    public int m_6056_() {
        return 3;
    }

    /** collide: the part of the motion the blocks allow, with step-up. */
    private Vec3 collide(Vec3 motion) {
        AABB box = m_20191_();
        Vec3 allowed = motion.m_82556_() == 0.0D ? motion : collideBoundingBox(motion, box);
        boolean xCollision = motion.f_82479_ != allowed.f_82479_;
        boolean yCollision = motion.f_82480_ != allowed.f_82480_;
        boolean zCollision = motion.f_82481_ != allowed.f_82481_;
        boolean grounded = m_20096_() || yCollision && motion.f_82480_ < 0.0D;
        float step = getStepHeight();
        if (step > 0.0F && grounded && (xCollision || zCollision)) {
            Vec3 stepped = collideBoundingBox(new Vec3(motion.f_82479_, step, motion.f_82481_), box);
            Vec3 up = collideBoundingBox(new Vec3(0.0D, step, 0.0D), box.m_82363_(motion.f_82479_, 0.0D, motion.f_82481_));
            if (up.f_82480_ < (double) step) {
                Vec3 across = collideBoundingBox(new Vec3(motion.f_82479_, 0.0D, motion.f_82481_), box.m_82383_(up)).m_82549_(up);
                if (across.m_165925_() > stepped.m_165925_()) stepped = across;
            }
            if (stepped.m_165925_() > allowed.m_165925_()) {
                return stepped.m_82549_(collideBoundingBox(new Vec3(0.0D, -stepped.f_82480_ + motion.f_82480_, 0.0D),
                        box.m_82383_(stepped)));
            }
        }
        return allowed;
    }

    /** collideBoundingBox: cuts the motion of the box against the block boxes, Y, then X, then Z. */
    private Vec3 collideBoundingBox(Vec3 motion, AABB box) {
        List<AABB> obstacles = blockCollisions(box.m_82369_(motion));
        double dx = motion.f_82479_;
        double dy = motion.f_82480_;
        double dz = motion.f_82481_;
        if (dy != 0.0D) {
            dy = collideAxis(1, box, obstacles, dy);
            if (dy != 0.0D) box = box.m_82386_(0.0D, dy, 0.0D);
        }
        if (dx != 0.0D) {
            dx = collideAxis(0, box, obstacles, dx);
            if (dx != 0.0D) box = box.m_82386_(dx, 0.0D, 0.0D);
        }
        if (dz != 0.0D) {
            dz = collideAxis(2, box, obstacles, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(int axis, AABB box, List<AABB> obstacles, double offset) {
        for (AABB other : obstacles) {
            if (Math.abs(offset) < EPSILON) return 0.0D;
            if (!overlapsOnOtherAxes(axis, box, other)) continue;
            double boxMin = min(box, axis);
            double boxMax = max(box, axis);
            if (offset > 0.0D && min(other, axis) >= boxMax - EPSILON) {
                offset = Math.min(offset, min(other, axis) - boxMax);
            } else if (offset < 0.0D && max(other, axis) <= boxMin + EPSILON) {
                offset = Math.max(offset, max(other, axis) - boxMin);
            }
        }
        return Math.abs(offset) < EPSILON ? 0.0D : offset;
    }

    private static boolean overlapsOnOtherAxes(int axis, AABB a, AABB b) {
        for (int other = 0; other < 3; other++) {
            if (other == axis) continue;
            if (max(a, other) - EPSILON <= min(b, other) || min(a, other) + EPSILON >= max(b, other)) return false;
        }
        return true;
    }

    private static double min(AABB box, int axis) {
        return axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
    }

    /** The level's block collision boxes (in world coordinates) that overlap the area. */
    protected List<AABB> blockCollisions(AABB area) {
        return level.getBlockCollisionBoxes(this, area);
    }

    /** isFree(dx, dy, dz): the moved box hits no block and no liquid. */
    public boolean m_20229_(double dx, double dy, double dz) {
        AABB box = m_20191_().m_82386_(dx, dy, dz);
        return level.m_45756_(this, box) && !level.m_46855_(box);
    }

    // ---- ticking ----

    /** checkDespawn: plain entities stay. */
    public void m_6043_() {
    }

    /** tick */
    public void m_8119_() {
        m_6075_();
    }

    /** baseTick: remembers the old rotations, updates fluid contact, lava, the void. */
    public void m_6075_() {
        if (m_20159_() && m_20202_().m_213877_()) m_8127_();
        if (f_19851_ > 0) --f_19851_;
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        updateInWaterStateAndDoFluidPushing();
        updateFluidOnEyes();
        // In the game, lava also hurts and sets the entity on fire before halving the fall
        // distance. This stub only halves the fall distance.
        if (m_20077_()) f_19789_ *= 0.5F;
        if (m_20186_() < (double) (level.m_141937_() - 64)) m_6088_();
        f_19803_ = false;
    }

    /** onBelowWorld: plain entities vanish. */
    protected void m_6088_() {
        m_146870_();
    }

    /** updateInWaterStateAndDoFluidPushing: touching water resets the fall distance. */
    protected boolean updateInWaterStateAndDoFluidPushing() {
        f_19799_.clear();
        f_19798_ = updateFluidHeight(FluidTags.f_13131_);
        // The game also plays a splash when the entity first enters water and puts out its fire
        // here; this stub does neither.
        if (f_19798_) f_19789_ = 0.0F;
        boolean inLava = updateFluidHeight(FluidTags.f_13132_);
        return f_19798_ || inLava;
    }

    /** updateFluidHeightAndDoFluidPushing (no current pushing): the height of the given fluid in the box. */
    private boolean updateFluidHeight(TagKey<Fluid> tag) {
        AABB box = m_20191_().m_82406_(0.001D);
        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14165_(box.f_82291_);
        int minY = Mth.m_14107_(box.f_82289_);
        int maxY = Mth.m_14165_(box.f_82292_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14165_(box.f_82293_);
        double height = 0.0D;
        boolean touching = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    FluidState fluid = level.m_6425_(pos);
                    if (fluid.m_205070_(tag)) {
                        double top = (double) ((float) y + fluid.m_76155_(level, pos));
                        if (top >= box.f_82289_) {
                            touching = true;
                            height = Math.max(top - box.f_82289_, height);
                        }
                    }
                }
            }
        }
        f_19799_.put(tag, height);
        return touching;
    }

    /** updateFluidOnEyes */
    private void updateFluidOnEyes() {
        f_19800_ = false;
        double eyeY = m_20188_() - 0.11111111D;
        BlockPos pos = BlockPos.m_274561_(m_20185_(), eyeY, m_20189_());
        FluidState fluid = level.m_6425_(pos);
        if (fluid.m_205070_(FluidTags.f_13131_)) {
            double top = (double) ((float) pos.m_123342_() + fluid.m_76155_(level, pos));
            if (top > eyeY) f_19800_ = true;
        }
    }

    /** getFluidHeight */
    public double m_204036_(TagKey<Fluid> tag) {
        return f_19799_.getDouble(tag);
    }

    /** isInWater */
    public boolean m_20069_() {
        return f_19798_;
    }

    /** isInWaterOrBubble (no bubble columns in the stand-in) */
    public boolean m_20072_() {
        return m_20069_();
    }

    /** isEyeInFluid (water is the only fluid eyes are checked for) */
    public boolean m_204029_(TagKey<Fluid> tag) {
        return tag == FluidTags.f_13131_ && f_19800_;
    }

    /** isInLava */
    public boolean m_20077_() {
        return !f_19803_ && f_19799_.getDouble(FluidTags.f_13132_) > 0.0D;
    }

    /** isAffectedByFluids */
    public boolean m_6063_() {
        return true;
    }

    // ---- flags ----

    /** getSharedFlag */
    protected boolean m_20291_(int flag) {
        return (f_19804_.m_135370_(f_19805_) & 1 << flag) != 0;
    }

    /** setSharedFlag */
    protected void m_20115_(int flag, boolean value) {
        byte flags = f_19804_.m_135370_(f_19805_);
        f_19804_.m_135381_(f_19805_, (byte) (value ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return m_20291_(FLAG_SHIFT_KEY_DOWN);
    }

    /** isCrouching */
    public boolean m_6047_() {
        return m_217003_(Pose.CROUCHING);
    }

    /** isSprinting */
    public boolean m_20142_() {
        return m_20291_(FLAG_SPRINTING);
    }

    /** isSwimming */
    public boolean m_6069_() {
        return m_20291_(FLAG_SWIMMING);
    }

    /** isInvisible */
    public boolean m_20145_() {
        return m_20291_(FLAG_INVISIBLE);
    }

    /** setInvisible */
    public void m_6842_(boolean value) {
        m_20115_(FLAG_INVISIBLE, value);
    }

    /** isSilent */
    public boolean m_20067_() {
        return f_19804_.m_135370_(DATA_SILENT);
    }

    /** setSilent */
    public void m_20225_(boolean value) {
        f_19804_.m_135381_(DATA_SILENT, value);
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return f_19804_.m_135370_(DATA_NO_GRAVITY);
    }

    /** setNoGravity */
    public void m_20242_(boolean value) {
        f_19804_.m_135381_(DATA_NO_GRAVITY, value);
    }

    /** getAirSupply */
    public int m_20146_() {
        return f_19804_.m_135370_(DATA_AIR_SUPPLY_ID);
    }

    /** setAirSupply */
    public void m_20301_(int air) {
        f_19804_.m_135381_(DATA_AIR_SUPPLY_ID, air);
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerableTo: removed entities, and invulnerable ones except to the void and /kill. */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !bypassesInvulnerability(source) && !source.isCreativePlayer();
    }

    /** DamageTypeTags.BYPASSES_INVULNERABILITY: the void and /kill. */
    protected static boolean bypassesInvulnerability(DamageSource source) {
        return source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)
                || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL);
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** is(Entity) */
    public boolean m_7306_(Entity other) {
        return this == other;
    }

    /** isAlliedTo(Entity): there are no teams in the stand-in. */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** hurt: plain entities are not hurt; marks the hit like the game does. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    /** shouldRender(camX, camY, camZ) */
    public boolean m_6000_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return m_6783_(dx * dx + dy * dy + dz * dz);
    }

    /** shouldRenderAtSqrDistance: within 64 box sizes. */
    public boolean m_6783_(double distanceSqr) {
        double size = m_20191_().m_82309_();
        if (Double.isNaN(size)) size = 1.0D;
        // The game also multiplies this by the client's entity view scale; this stub uses 64
        // alone.
        size *= 64.0D;
        return distanceSqr < size * size;
    }

    // ---- sound ----

    /** getSoundSource */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    /** playSound: through the level, unless silent. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!m_20067_()) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    /** playStepSound: steps make no sound in the stand-in. */
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    // ---- removal ----

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** getRemovalReason */
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    /** setRemoved: the level drops removed entities when it next ticks them. */
    public final void m_142467_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.m_146965_()) m_8127_();
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    /** Plain: clears the removal reason (for an entity placed again, e.g. after changing dimension). */
    public void unsetRemoved() {
        removalReason = null;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** shouldBeSaved */
    public boolean m_142391_() {
        // The game does not save a vehicle carrying exactly one player passenger; this stub leaves
        // that case out and saves it.
        return (removalReason == null || removalReason.m_146966_()) && !m_20159_();
    }

    // ---- riding ----

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isVehicle */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** canRide */
    protected boolean m_7341_(Entity vehicle) {
        return !m_6144_() && f_19851_ <= 0;
    }

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity ridden = vehicle.vehicle; ridden != null; ridden = ridden.vehicle) {
            if (ridden == this) return false;
        }
        if (!force && (!m_7341_(vehicle) || !vehicle.m_7310_(this))) return false;
        if (m_20159_()) m_8127_();
        m_20124_(Pose.STANDING);
        this.vehicle = vehicle;
        // The passenger is always appended and no Forge mount event is fired. In the game a player
        // is put first in the list, and a cancelled mount event stops the ride.
        vehicle.passengers.add(this);
        return true;
    }

    /** canAddPassenger */
    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
            f_19851_ = 60;
        }
    }

    // ---- save and load ----

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(NumericTag.of(NumericTag.DOUBLE, m_20185_()));
        pos.add(NumericTag.of(NumericTag.DOUBLE, m_20186_()));
        pos.add(NumericTag.of(NumericTag.DOUBLE, m_20189_()));
        tag.m_128365_("Pos", pos);
        Vec3 motion = m_20184_();
        ListTag motionTag = new ListTag();
        motionTag.add(NumericTag.of(NumericTag.DOUBLE, motion.f_82479_));
        motionTag.add(NumericTag.of(NumericTag.DOUBLE, motion.f_82480_));
        motionTag.add(NumericTag.of(NumericTag.DOUBLE, motion.f_82481_));
        tag.m_128365_("Motion", motionTag);
        ListTag rotation = new ListTag();
        rotation.add(NumericTag.of(NumericTag.FLOAT, m_146908_()));
        rotation.add(NumericTag.of(NumericTag.FLOAT, m_146909_()));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Air", (short) m_20146_());
        tag.m_128379_("OnGround", m_20096_());
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", m_20148_());
        if (m_20067_()) tag.m_128379_("Silent", true);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        // Only these keys are written. The game also writes fire, portal cooldown, custom name,
        // glowing, tags and capabilities.
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) {
            double mx = motion.m_128772_(0);
            double my = motion.m_128772_(1);
            double mz = motion.m_128772_(2);
            m_20334_(Math.abs(mx) > 10.0D ? 0.0D : mx, Math.abs(my) > 10.0D ? 0.0D : my, Math.abs(mz) > 10.0D ? 0.0D : mz);
        }
        // The game throws when the loaded position or rotation is not finite; this stub takes such
        // values as they are. It also ignores every key it does not save.
        if (pos.size() == 3) {
            m_20343_(Mth.m_14008_(pos.m_128772_(0), -3.0E7D, 3.0E7D), Mth.m_14008_(pos.m_128772_(1), -2.0E7D, 2.0E7D),
                    Mth.m_14008_(pos.m_128772_(2), -3.0E7D, 3.0E7D));
        }
        if (rotation.size() == 2) {
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
        }
        m_146867_();
        m_5616_(m_146908_());
        m_5618_(m_146908_());
        f_19789_ = tag.m_128457_("FallDistance");
        m_20301_(tag.m_128448_("Air"));
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        m_20090_();
        m_20225_(tag.m_128471_("Silent"));
        m_20242_(tag.m_128471_("NoGravity"));
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    // ---- Forge (IForgeEntity) ----

    /** Forge: data other mods keep on the entity, saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Forge: called by the level when the entity joins it. */
    public void onAddedToWorld() {
    }

    /** Forge: called by the level when the entity leaves it. */
    public void onRemovedFromWorld() {
    }

    /** Forge: whether getParts() lists sub-entities. */
    public boolean isMultipartEntity() {
        return false;
    }

    /** Forge: the sub-entities of a multipart entity, or null. */
    public PartEntity<?>[] getParts() {
        return null;
    }

    /**
     * The game also has UNLOADED_TO_CHUNK, the one reason that saves. Without it, every reason
     * here gives false for shouldSave, so a removed entity is never saved.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        /** shouldDestroy */
        public boolean m_146965_() {
            return destroy;
        }

        /** shouldSave */
        public boolean m_146966_() {
            return save;
        }
    }
}
