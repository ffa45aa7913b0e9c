/*
 * Defines a large hostile monster made of several hitbox parts. Its behaviour lives in helper
 * controllers: rivals, activity, targeting, hunger, social, actions, instincts, ambience and water
 * route. Its state reaches the client through many synced data fields. Each server tick runs those
 * controllers, works out crouching from the ceiling ahead, and smooths movement, gait, turn,
 * compact, swim and social values, pushing the smoothed floats every third tick while the client
 * extrapolates from the last values received. Both sides build a CorvusRig pose from this state,
 * cached per partial tick, and move the CorvusPart hitboxes onto its bone boxes. Voices pass
 * through a VoiceGate and go out as CorvusSound packets, while footsteps follow the gait phase.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.goals.CorvusChaseGoal;
import com.ralronor.thecorvus.entities.goals.Roll;
import com.ralronor.thecorvus.network.CorvusSound;
import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.CaptureMotion;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.CorvusAttackManager;
import com.ralronor.thecorvus.util.CorvusAudioRoles;
import com.ralronor.thecorvus.util.CorvusRig;
import com.ralronor.thecorvus.util.SceneClock;
import com.ralronor.thecorvus.util.TailMotion;
import com.ralronor.thecorvus.util.Utils;
import com.ralronor.thecorvus.util.VoiceGate;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CorvusEntity extends Monster implements GeoEntity {
    /**
     * Entity id of the current target, or -1 when there is none. Only the server writes it, in
     * m_6710_, and the client's visualTarget looks the id up in its own level.
     */
    private static final EntityDataAccessor<Integer> PRIMARY_TARGET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Compact amount the server is easing toward. It is written every server tick, so compact() on
     * the client can ease the less often pushed COMPACT value toward it.
     */
    private static final EntityDataAccessor<Float> COMPACT_TARGET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Whether the entity is in water, written every server tick from m_20069_. swim() uses it to
     * pick the client's easing target and rate.
     */
    private static final EntityDataAccessor<Boolean> SWIMMING=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Server-side smoothed values, each paired with a previous* field. m_8119_ copies current into
     * previous before recomputing, so interpolating by partialTick spans exactly one tick.
     */
    private float currentCompact;
    private float currentMovement;
    private float currentGait;
    private float currentTurn;
    private float currentSwim;
    private float currentSocial;
    private final CorvusTargeting targeting=new CorvusTargeting(this);
    /**
     * Entity id of the victim being devoured, -1 when none. Setting it invalidates the cached rig,
     * because the pose depends on it.
     */
    private static final EntityDataAccessor<Integer> DEVOUR_VICTIM=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private final CorvusRivals rivals=new CorvusRivals(this);

    public CorvusRivals rivals(){
        return rivals;
    }

    public int devourVictimId(){
        return f_19804_.m_135370_(DEVOUR_VICTIM);
    }

    public void setDevourVictim(int id){
        f_19804_.m_135381_(DEVOUR_VICTIM,id);
        invalidateRig();
    }

    public CorvusTargeting targeting(){
        return targeting;
    }

    public int primaryTargetId(){
        return f_19804_.m_135370_(PRIMARY_TARGET);
    }

    public float compactGoal(){
        return f_19804_.m_135370_(COMPACT_TARGET);
    }

    /**
     * Reads the target id from PRIMARY_TARGET on the m_5776_ (client) side, where m_5448_ is not
     * relied on, and uses m_5448_ directly elsewhere. The result is null when the id is -1, is not
     * found, or belongs to an entity that is not living.
     */
    public LivingEntity visualTarget(){
        Entity entity=m_9236_().m_5776_()?m_9236_().m_6815_(f_19804_.m_135370_(PRIMARY_TARGET)):m_5448_();
        return entity instanceof LivingEntity living?living:null;
    }

    /**
     * COMPACT, MOVEMENT, GAIT and TURN carry the server's smoothed floats. They are written only
     * on ticks where f_19797_ % 3 == 0, and m_7350_ stamps the tick of each arrival so the client
     * can extrapolate from it.
     */
    private static final EntityDataAccessor<Float> COMPACT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MOVEMENT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> GAIT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TURN=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * ACTION and the fields below describe the running action: its kind, the world time it
     * started, a focus point split into a block position plus a float offset, the victim id (-1
     * for none) and a tap count.
     */
    private static final EntityDataAccessor<Integer> ACTION=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> ACTION_START=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_244073_);
    /**
     * Points are stored as a BlockPos plus a Vector3f remainder, and readers add the two back
     * together. For example, base (10,64,-4) with offset (0.7,0.2,0.6) reads back as
     * (10.7,64.2,-3.4).
     */
    private static final EntityDataAccessor<BlockPos> ACTION_POINT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Vector3f> ACTION_OFFSET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> ACTION_TARGET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TAPS=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> INSTINCT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> INSTINCT_START=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Vector3f> INSTINCT_OFFSET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<BlockPos> INSTINCT_POINT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135038_);
    /**
     * Surface attachment mode. 1 is treated as climbing by isClimbing, setClimbing and the
     * movement measure in m_8119_, and m_6667_ turns 1 into death pose 5 and 2 into death pose 6.
     */
    private static final EntityDataAccessor<Integer> SURFACE=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PEEK_SIDE=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Peek crouch amount, default 0.62. During PEEK it becomes the compact target and shrinks the
     * height in m_6972_.
     */
    private static final EntityDataAccessor<Float> PEEK_POSTURE=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SWIM=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * 0 while alive. m_6667_ sets it once to a pose from 1 to 6, which then decides the hitbox
     * size and how long the corpse stays.
     */
    private static final EntityDataAccessor<Integer> DEATH_POSE=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SOCIAL=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SOCIAL_POSE=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> SOCIAL_START=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> SOCIAL_BLEND=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<BlockPos> SOCIAL_POINT=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Vector3f> SOCIAL_OFFSET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_268676_);
    private final CorvusSocialController social=new CorvusSocialController(this);
    private float previousSocial;

    public CorvusSocialController social(){
        return social;
    }

    public int socialMode(){
        return f_19804_.m_135370_(SOCIAL);
    }

    public int socialPose(){
        return f_19804_.m_135370_(SOCIAL_POSE);
    }

    /**
     * Ticks since SOCIAL_START plus the partial tick. It is clamped at 0 so that a start stamp
     * ahead of this side's clock reads as zero instead of a negative time.
     */
    public float socialTime(float partialTick){
        return Math.max(0F, m_9236_().m_46467_()-f_19804_.m_135370_(SOCIAL_START)+partialTick);
    }

    /**
     * On the client, eases the last synced SOCIAL_BLEND toward 1 while a social mode is active, or
     * toward 0 otherwise. The step grows by 0.12 per tick since the last packet, capped at 4
     * ticks: 2 ticks plus partial 0.5 gives a step of 0.3, while a long silence caps it at 0.48.
     */
    public float socialBlend(float partialTick){
        if(m_9236_().m_5776_()){
            float target=socialMode()==0?0F:1F;
            float speed=Math.min(4F,f_19797_-socialReceived+partialTick)*0.12F;
            return Mth.m_14121_(f_19804_.m_135370_(SOCIAL_BLEND),target,speed);
        }
        // The server interpolates its own previous and current values, so it needs no
        // extrapolation.
        return Mth.m_14179_(partialTick,previousSocial,currentSocial);
    }

    public Vec3 socialFocus(){
        BlockPos base=f_19804_.m_135370_(SOCIAL_POINT);
        Vector3f offset=f_19804_.m_135370_(SOCIAL_OFFSET);
        return new Vec3(base.m_123341_()+offset.x,base.m_123342_()+offset.y,base.m_123343_()+offset.z);
    }

    /**
     * Limits writes to one every third tick, or any tick where the focus has moved so that its
     * squared distance is over 1 (more than one block). Small drifts between those ticks are not
     * sent.
     */
    public void setSocialFocus(Vec3 point){
        if(f_19797_%3==0||socialFocus().m_82557_(point)>1D)publishSocialFocus(point);
    }

    private void publishSocialFocus(Vec3 point){
        BlockPos base=BlockPos.m_274446_(point);
        f_19804_.m_135381_(SOCIAL_POINT,base);
        f_19804_.m_135381_(SOCIAL_OFFSET,new Vector3f((float)(point.f_82479_-base.m_123341_()),(float)(point.f_82480_-base.m_123342_()),(float)(point.f_82481_-base.m_123343_())));
    }

    /**
     * Restarts socialTime at zero by stamping the current world time, writes the focus without the
     * throttle, and invalidates the rig so the new pose is sampled at once.
     */
    public void setSocial(int mode,int pose,Vec3 point){
        f_19804_.m_135381_(SOCIAL,mode);
        f_19804_.m_135381_(SOCIAL_POSE,pose);
        f_19804_.m_135381_(SOCIAL_START,m_9236_().m_46467_());
        publishSocialFocus(point);
        invalidateRig();
    }

    private final CorvusInstinctController instincts=new CorvusInstinctController(this);
    private final CorvusActivity activity=new CorvusActivity(this);
    private float previousSwim;

    public CorvusActivity activity(){
        return activity;
    }

    /**
     * Back-dates the start so that instinctTime reads about `ticks` right away. With ticks 30 at
     * world time 1000, the start becomes 970.
     */
    public void resumeInstinctTime(int ticks){
        f_19804_.m_135381_(INSTINCT_START,m_9236_().m_46467_()-ticks);
    }

    public CorvusInstinctController instincts(){
        return instincts;
    }

    public int instinctMode(){
        return f_19804_.m_135370_(INSTINCT);
    }

    public float instinctTime(float partialTick){
        return Math.max(0F, m_9236_().m_46467_()-f_19804_.m_135370_(INSTINCT_START)+partialTick);
    }

    public int surfaceMode(){
        return f_19804_.m_135370_(SURFACE);
    }

    /**
     * Besides the rig, dimensions are refreshed here. m_7350_ repeats both steps when SURFACE
     * arrives on the other side.
     */
    public void setSurfaceMode(int mode){
        f_19804_.m_135381_(SURFACE,mode);
        m_6210_();
        invalidateRig();
    }

    public float peekPosture(){
        return f_19804_.m_135370_(PEEK_POSTURE);
    }

    public void setPeekPosture(float posture){
        f_19804_.m_135381_(PEEK_POSTURE,posture);
    }

    public int peekSide(){
        return f_19804_.m_135370_(PEEK_SIDE);
    }

    public void setPeekSide(int side){
        f_19804_.m_135381_(PEEK_SIDE,side);
    }

    public Vec3 instinctPoint(){
        BlockPos base=f_19804_.m_135370_(INSTINCT_POINT);
        Vector3f offset=f_19804_.m_135370_(INSTINCT_OFFSET);
        return new Vec3(base.m_123341_()+offset.x,base.m_123342_()+offset.y,base.m_123343_()+offset.z);
    }

    public void setInstinctPoint(Vec3 point){
        BlockPos base=BlockPos.m_274446_(point);
        f_19804_.m_135381_(INSTINCT_POINT,base);
        f_19804_.m_135381_(INSTINCT_OFFSET,new Vector3f((float)(point.f_82479_-base.m_123341_()),(float)(point.f_82480_-base.m_123342_()),(float)(point.f_82481_-base.m_123343_())));
    }

    /**
     * The point and start time are written before the mode. The start is the current world time,
     * so instinctTime restarts from zero for the new mode.
     */
    public void setInstinct(int mode,Vec3 point){
        setInstinctPoint(point);
        f_19804_.m_135381_(INSTINCT_START,m_9236_().m_46467_());
        f_19804_.m_135381_(INSTINCT,mode);
        invalidateRig();
    }

    /**
     * On the client, eases the synced SWIM toward 1 in water or 0 out of it. It uses 0.1 per
     * elapsed tick when entering and 0.075 when leaving, capped at 4 ticks, which matches the
     * server rates in m_8119_.
     */
    public float swim(float partialTick){
        if(m_9236_().m_5776_()){
            float target=f_19804_.m_135370_(SWIMMING)?1F:0F;
            float speed=Math.min(4F,f_19797_-swimReceived+partialTick)*(f_19804_.m_135370_(SWIMMING)?0.1F:0.075F);
            return Mth.m_14121_(f_19804_.m_135370_(SWIM),target,speed);
        }
        return Mth.m_14179_(partialTick,previousSwim,currentSwim);
    }

    public int deathPose(){
        return f_19804_.m_135370_(DEATH_POSE);
    }

    /**
     * Tail tip position from the rig pose at this partial tick, placed using the entity position
     * and the f_20883_ yaw.
     */
    public Vec3 tailTip(float partialTick){
        return CorvusRig.tipWorld(rig(partialTick),m_20182_(),f_20883_);
    }

    /**
     * Scene tick; values above 0 mean an execution scene is running. Target changes, behaviour
     * controllers, smoothing and most voices are skipped while it is nonzero, and rig() and the
     * scene clock follow it instead.
     */
    private static final EntityDataAccessor<Integer> EXECUTION_TICK=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> CAPTURE_OFFSET=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> CAPTURE_MOTION=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Counter bumped on every configureCapture, so a reader can spot a new capture even when
     * offset and motion are unchanged.
     */
    private static final EntityDataAccessor<Integer> CAPTURE_ID=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Public behaviour flags and roll choice read and written by goals outside this class. The
     * roll starts as STROLL and is changed by reRoll and pickRoll.
     */
    public Roll currentRoll=Roll.STROLL;
    public boolean isFleeing;
    public boolean hasSpawned;
    public boolean pleaseStopMoving;
    public boolean targetIsFacingMe;
    private final CorvusActionController actions=new CorvusActionController(this);

    public CorvusActionController actions(){
        return actions;
    }

    public int actionKind(){
        return f_19804_.m_135370_(ACTION);
    }

    public int actionTaps(){
        return f_19804_.m_135370_(ACTION_TAPS);
    }

    public float actionTime(float partialTick){
        return Math.max(0F, m_9236_().m_46467_()-f_19804_.m_135370_(ACTION_START)+partialTick);
    }

    public Entity actionTarget(){
        return m_9236_().m_6815_(f_19804_.m_135370_(ACTION_TARGET));
    }

    public Vec3 actionFocus(){
        BlockPos base=f_19804_.m_135370_(ACTION_POINT);
        Vector3f offset=f_19804_.m_135370_(ACTION_OFFSET);
        return new Vec3(base.m_123341_()+offset.x,base.m_123342_()+offset.y,base.m_123343_()+offset.z);
    }

    /**
     * Interpolates the victim's position by partialTick and aims at its feet plus half its height,
     * capped at 0.8. For SCRATCH, the height comes from the action focus, clamped between feet +
     * 0.15 and top − 0.1. For example, a 1.8-tall victim at y 64 gives 64.8 normally; with a focus
     * at y 66, SCRATCH gives 65.7. Without a victim the action focus is used.
     */
    public Vec3 actionVictimPoint(float partialTick){
        Entity victim=actionTarget();
        if(victim==null)return actionFocus();
        double min=Mth.m_14139_(partialTick,victim.f_19855_,victim.m_20186_());
        double y=min+Math.min(0.8D,victim.m_20206_()*0.5D);
        if(actionKind()==CorvusActionMotion.SCRATCH)y=Mth.m_14008_(actionFocus().f_82480_,min+0.15D,min+victim.m_20206_()-0.1D);
        return new Vec3(Mth.m_14139_(partialTick,victim.f_19854_,victim.m_20185_()),y,Mth.m_14139_(partialTick,victim.f_19856_,victim.m_20189_()));
    }

    /**
     * Clears crouch, crawl and compact straight to standing, with no easing. Setting clearTicks to
     * 4 stops the short hold in updateClearance from putting the crouch back.
     */
    public void finishWallStand(){
        f_19804_.m_135381_(CROUCHING_ACCESSOR,false);
        f_19804_.m_135381_(CRAWLING_ACCESSOR,false);
        f_19804_.m_135381_(COMPACT,0F);
        previousCompact=0F;
        currentCompact=0F;
        clearTicks=4;
        m_6210_();
        invalidateRig();
    }

    private final CorvusAmbience ambience=new CorvusAmbience(this);

    /**
     * Returns true only when hunger is not busy and the squared distance is over 65536, which is
     * farther than 256 blocks.
     */
    public boolean m_6785_(double distanceSqr){
        return !hunger.busy()&&distanceSqr>65536D;
    }

    private final CorvusHunger hunger=new CorvusHunger(this);
    private float previousCompact;
    private float previousMovement;
    private float previousGait;
    private float previousTurn;
    /**
     * Tick (f_19797_) at which each group of synced fields last arrived, set in m_7350_. The
     * client's compact, gait, socialBlend and swim extrapolate from it for at most 4 ticks.
     */
    private int gaitReceived;
    private int compactReceived;
    private int socialReceived;
    private int swimReceived;
    /**
     * Ticks since a low ceiling was last found. A crouch already in place is kept while this is
     * under 4.
     */
    private int clearTicks;
    /**
     * One CorvusPart per bone in CorvusRig.PARTS. It is null only before the constructor fills it,
     * which is why getParts and m_20234_ check for that.
     */
    private CorvusPart[] parts;

    public CorvusHunger hunger(){
        return hunger;
    }

    /**
     * A target must not be this entity or another CorvusEntity. It must pass the rivals filter,
     * hunger must be idle, Utils.isValidTarget must accept it, and neither the action nor the
     * social controller may be avoiding it.
     */
    public boolean canHunt(LivingEntity target){
        return target!=this
                &&!(target instanceof CorvusEntity)
                &&(rivals==null||rivals.allowsTarget(target))
                &&!hunger.busy()
                &&Utils.isValidTarget(target)
                &&!actions.avoids(target)
                &&!social.avoids(target);
    }

    @Override
    public boolean m_6779_(LivingEntity target){
        return canHunt(target)&&super.m_6779_(target);
    }

    /**
     * NaN never equals any float, so the cache test in rig() fails on the next call. The revision
     * bump also forces the client to resample its start and end poses.
     */
    public void invalidateRig(){
        rigTime=Float.NaN;
        rigRevision++;
    }

    /**
     * The focus point is split into a block position and an offset, a null victim is stored as -1,
     * and ACTION is written after the start time so the kind arrives with a fresh timer.
     */
    public void setAction(int kind,Vec3 point,Entity victim,int taps){
        BlockPos base=BlockPos.m_274446_(point);
        f_19804_.m_135381_(ACTION_POINT,base);
        f_19804_.m_135381_(ACTION_OFFSET,new Vector3f((float)(point.f_82479_-base.m_123341_()),(float)(point.f_82480_-base.m_123342_()),(float)(point.f_82481_-base.m_123343_())));
        f_19804_.m_135381_(ACTION_TARGET,victim==null?-1:victim.m_19879_());
        f_19804_.m_135381_(ACTION_TAPS,taps);
        f_19804_.m_135381_(ACTION_START,m_9236_().m_46467_());
        f_19804_.m_135381_(ACTION,kind);
        invalidateRig();
    }
    public final TailMotion tailMotion=new TailMotion();
    /**
     * rig() cache. rigTime is the f_19797_ + partialTick time of rigPose. The visualRig* fields
     * hold the client's whole-tick start and end poses with the tick and revision they were
     * sampled for, and forecastTail is a copy of tailMotion advanced one tick.
     */
    private float rigTime=Float.NaN;
    private CorvusRig.Pose rigPose;
    private CorvusRig.Pose serverRigScratch;
    private int rigRevision;
    private int visualRigRevision=-1;
    private int visualRigTick=Integer.MIN_VALUE;
    private CorvusRig.Pose visualRigStart;
    private CorvusRig.Pose visualRigEnd;
    private CorvusRig.Pose visualRigScratch;
    private TailMotion forecastTail;

    /**
     * Runs for each changed data field. It stamps arrival ticks for the extrapolated values, drops
     * the cached rig when a pose-shaping mode changes, and refreshes dimensions when a
     * shape-affecting field changes.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> field){
        super.m_7350_(field);
        if(field==GAIT)gaitReceived=f_19797_;
        if(field==COMPACT||field==COMPACT_TARGET)compactReceived=f_19797_;
        if(field==SOCIAL_BLEND||field==SOCIAL)socialReceived=f_19797_;
        if(field==SWIM||field==SWIMMING)swimReceived=f_19797_;
        if(field==INSTINCT||field==ACTION||field==SURFACE||field==SOCIAL||field==DEATH_POSE||field==EXECUTION_TICK) invalidateRig();
        if(field==CROUCHING_ACCESSOR||field==CRAWLING_ACCESSOR||field==DEATH_POSE||field==SURFACE||field==INSTINCT||field==PEEK_POSTURE)m_6210_();
    }

    /**
     * On the client, eases the synced COMPACT toward COMPACT_TARGET by 0.22 per tick since the
     * last COMPACT or COMPACT_TARGET packet, capped at 4 ticks, so a step is at most 0.88.
     */
    public float compact(float partialTick){
        if(m_9236_().m_5776_()){
            return Mth.m_14121_(f_19804_.m_135370_(COMPACT),f_19804_.m_135370_(COMPACT_TARGET),
                    Math.min(4F,f_19797_-compactReceived+partialTick)*0.22F);
        }
        return Mth.m_14179_(partialTick,previousCompact,currentCompact);
    }

    public float movement(float partialTick){
        return Mth.m_14179_(partialTick,previousMovement,currentMovement);
    }

    /**
     * On the client, extrapolates the gait phase as GAIT plus elapsed ticks × MOVEMENT × 0.68, the
     * same per-tick growth as the server. For example, GAIT 12, MOVEMENT 0.5 and 2.5 elapsed ticks
     * give 12.85. The 4-tick cap stops the phase running on when packets stop.
     */
    public float gait(float partialTick){
        if(m_9236_().m_5776_()){
            return f_19804_.m_135370_(GAIT)+Math.min(4F,f_19797_-gaitReceived+partialTick)*(f_19804_.m_135370_(MOVEMENT)*0.68F);
        }
        return Mth.m_14179_(partialTick,previousGait,currentGait);
    }

    public float turning(float partialTick){
        return Mth.m_14179_(partialTick,previousTurn,currentTurn);
    }

    @Override
    public boolean isMultipartEntity(){
        return true;
    }

    @Override
    public CorvusPart[] getParts(){
        return parts==null?new CorvusPart[0]:parts;
    }

    /**
     * Parts take the ids right after the entity's own: id 100 gives parts 101, 102 and so on. The
     * constructor reserves that block.
     */
    @Override
    public void m_20234_(int id){
        super.m_20234_(id);
        if(parts==null)return;
        for(int i=0;i<parts.length;i++)parts[i].m_20234_(id+i+1);
    }

    @Override
    public boolean m_6087_(){
        return false;
    }

    /**
     * Returns the cached pose when asked again for the same f_19797_ + partialTick. The returned
     * Pose object is reused, so it changes on the next sample.
     */
    public CorvusRig.Pose rig(float partialTick){
        float gameTime=f_19797_+partialTick;
        if(rigPose!=null&&gameTime==rigTime)return rigPose;
        if(m_9236_().m_5776_()&&CorvusRig.canSampleVisual(movement(1F),getExecutionTick(),instinctMode(),actionKind(),surfaceMode(),swim(1F),socialBlend(1F))){
            // Client samples whole ticks and interpolates between them
            if(visualRigStart==null||visualRigTick!=f_19797_||visualRigRevision!=rigRevision){
                tailMotion.update(f_19797_,m_20185_(),m_20189_(),m_146908_()*0.017453292F,m_20184_().m_165924_(),
                        instinctMode()==CorvusInstinctController.PEEK,-1D);
                if(forecastTail==null)forecastTail=new TailMotion();
                forecastTail.copyFrom(tailMotion);
                forecastTail.update(f_19797_+1,m_20185_(),m_20189_(),m_146908_()*0.017453292F,
                        m_20184_().m_165924_(),instinctMode()==CorvusInstinctController.PEEK,-1D);
                visualRigStart=CorvusRig.sample(this,0F,tailMotion);
                visualRigEnd=CorvusRig.sample(this,1F,forecastTail);
                visualRigTick=f_19797_;
                visualRigRevision=rigRevision;
            }
            if(visualRigScratch==null)visualRigScratch=new CorvusRig.Pose();
            rigTime=gameTime;
            // The DEVOUR instinct blends start and end with its own interpolation, and every other
            // state blends with the general one. Both write into visualRigScratch.
            return rigPose=instinctMode()==CorvusRivals.DEVOUR?
                    CorvusRig.interpolateDevour(visualRigStart,visualRigEnd,partialTick,visualRigScratch):
                    CorvusRig.interpolate(visualRigStart,visualRigEnd,partialTick,visualRigScratch);
        }
        // Non-visual path. The tail is updated at the fractional time, and during an execution
        // scene it is driven by the scene render tick; otherwise it gets -1.
        tailMotion.update(gameTime,m_20185_(),m_20189_(),m_146908_()*0.017453292F,m_20184_().m_165924_(),
                instinctMode()==2,getExecutionTick()>0?getSceneRenderTick(partialTick):-1D);
        rigTime=gameTime;
        if(m_9236_().m_5776_())return rigPose=CorvusRig.sample(this,partialTick);
        if(serverRigScratch==null)serverRigScratch=new CorvusRig.Pose();
        // The server samples into one reused Pose, which avoids making a new object every call.
        return rigPose=CorvusRig.sampleInto(this,partialTick,tailMotion,serverRigScratch);
    }

    private final SceneClock sceneClock=new SceneClock();

    /**
     * Resets the scene clock whenever no scene runs. Otherwise it samples the clock with the scene
     * tick minus one, floored at 0, against the local time.
     */
    public float getSceneRenderTick(float partialTick){
        if(getExecutionTick()<=0){
            sceneClock.reset();
            return 0F;
        }
        return sceneClock.sample(Math.max(0,getExecutionTick()-1),f_19797_+partialTick);
    }

    public int getExecutionTick(){
        return f_19804_.m_135370_(EXECUTION_TICK);
    }

    public void setExecutionTick(int tick){
        f_19804_.m_135381_(EXECUTION_TICK,tick);
    }

    /**
     * The client interpolates position and body yaw by partialTick, while the server uses current
     * values. Each part then takes the world box of its bone from the rig pose.
     */
    public void updatePartBounds(float partialTick){
        if(parts==null)return;
        CorvusRig.Pose pose=rig(partialTick);
        double x=m_9236_().m_5776_()?Mth.m_14139_(partialTick,f_19854_,m_20185_()):m_20185_();
        double y=m_9236_().m_5776_()?Mth.m_14139_(partialTick,f_19855_,m_20186_()):m_20186_();
        double z=m_9236_().m_5776_()?Mth.m_14139_(partialTick,f_19856_,m_20189_()):m_20189_();
        float yaw=m_9236_().m_5776_()?Mth.m_14189_(partialTick,f_20884_,f_20883_):f_20883_;
        for(CorvusPart part:parts)part.follow(CorvusRig.world(pose.boxes.get(part.bone),x,y,z,yaw));
    }

    public boolean m_6047_(){
        return f_19804_.m_135370_(CROUCHING_ACCESSOR);
    }

    /**
     * Requires standing upright, compact under 0.15, swim under 0.1, no surface attachment, an
     * idle instinct controller, and a clear 0.8-wide column 4.7 high starting 0.04 above the feet.
     */
    public boolean hasFinisherRoom(){
        return !m_6047_()&&!isCrawling()&&compact(1F)<0.15F&&swim(1F)<0.1F&&surfaceMode()==0
                &&!instincts.busy()&&fits(4.7F,0D,0D);
    }

    private boolean fits(float height,double xOffset,double zOffset){
        double radius=0.4D;
        AABB box=new AABB(m_20185_()+xOffset-radius,m_20186_()+0.04D,m_20189_()+zOffset-radius,
                m_20185_()+xOffset+radius,m_20186_()+height,m_20189_()+zOffset+radius);
        return m_9236_().m_45756_(this,box);
    }

    /**
     * Probes points about every 0.35 blocks along the path for up to 3.6 blocks. A node 1.4 away
     * gives ceil(1.4/0.35) = 4 probes, at quarters of the segment. When only 1.0 of a 2.0-long
     * segment remains, the fraction is scaled to 0.5 and 3 probes cover that half.
     */
    private void updateClearance(){
        // Look ahead along the path (or toward a visible target) for low ceilings
        boolean needs=needsCompact(m_20182_());
        Path path=m_21573_().m_26570_();
        if(path!=null&&!path.m_77392_()){
            Vec3 previous=m_20182_();
            double remaining=3.6D;
            for(int i=path.m_77399_();i<path.m_77398_()&&remaining>0D;i++){
                Node node=path.m_77375_(i);
                Vec3 point=new Vec3(node.f_77271_+0.5D,node.f_77272_,node.f_77273_+0.5D);
                double length=previous.m_82554_(point);
                int steps=Math.max(1,(int)Math.ceil(Math.min(length,remaining)/0.35D));
                for(int step=1;step<=steps;step++)if(needsCompact(previous.m_165921_(point,Math.min(1D,remaining/Math.max(0.001D,length))*step/steps)))needs=true;
                remaining-=length;
                previous=point;
            }
        }else if(m_5448_()!=null&&m_142582_(m_5448_())){
            Vec3 point=m_5448_().m_20182_();
            double length=m_20182_().m_82554_(point);
            int steps=Math.max(1,(int)Math.ceil(Math.min(3.6D,length)/0.35D));
            for(int step=1;step<=steps;step++)if(needsCompact(m_20182_().m_165921_(point,Math.min(1D,3.6D/Math.max(0.001D,length))*step/steps)))needs=true;
        }
        if(needs)clearTicks=0;
        else clearTicks++;

        // Crouches when a controller asks for it, in water, while swim is over 0.1, when a low
        // ceiling is ahead, or for 4 more ticks after the ceiling clears while already crouched or
        // crawling.
        boolean crouch=actions.compact()||instincts.compact()||social.busy()||m_20069_()||swim(1F)>0.1F||
                needs||clearTicks<4&&(m_6047_()||isCrawling());
        // Crawling also counts as a change, because crawling is cleared below and the dimensions
        // must then be refreshed.
        boolean changed=f_19804_.m_135370_(CROUCHING_ACCESSOR)!=crouch||isCrawling();
        f_19804_.m_135381_(CROUCHING_ACCESSOR,crouch);
        f_19804_.m_135381_(CRAWLING_ACCESSOR,false);
        if(changed){
            m_6210_();
            // Only the cache time is reset here, not the revision, so the client keeps its sampled
            // start and end poses.
            rigTime=Float.NaN;
        }
    }

    /**
     * Sets the compact state instantly and on both sides' values, with no easing: crouched with
     * compact 1 if the full 4.7 height does not fit here, otherwise standing with clearTicks 4 so
     * no hold applies.
     */
    public void prepareNaturalSpawnPose(){
        boolean compact=!fitsAt(m_20182_(),4.7F);
        f_19804_.m_135381_(CROUCHING_ACCESSOR,compact);
        f_19804_.m_135381_(CRAWLING_ACCESSOR,false);
        currentCompact=previousCompact=compact?1F:0F;
        clearTicks=compact?0:4;
        f_19804_.m_135381_(COMPACT,currentCompact);
        f_19804_.m_135381_(COMPACT_TARGET,currentCompact);
        m_6210_();
        invalidateRig();
        updatePartBounds(1F);
    }

    /**
     * True only where a 1.85-high crouch fits but the space from 1.86 up to 4.7 is blocked. A spot
     * where even the crouch does not fit returns false, so crouching is asked for only where it
     * helps.
     */
    private boolean needsCompact(Vec3 position){
        return fitsAt(position,1.85F)&&!m_9236_().m_45756_(this,new AABB(position.f_82479_-0.3D,position.f_82480_+1.86D,position.f_82481_-0.3D,
                position.f_82479_+0.3D,position.f_82480_+4.7D,position.f_82481_+0.3D));
    }

    public boolean fitsAt(Vec3 position,float height){
        // Low heights (up to 1.86) are probed 0.6 wide and taller ones 0.8 wide.
        double radius=height<=1.86F?0.3D:0.4D;
        return m_9236_().m_45756_(this,new AABB(position.f_82479_-radius,position.f_82480_+0.04D,position.f_82481_-radius,
                position.f_82479_+radius,position.f_82480_+height,position.f_82481_+radius));
    }

    private final AnimatableInstanceCache cache=GeckoLibUtil.createInstanceCache(this);
    private final RawAnimation CHASE=RawAnimation.begin().then("animation.corvus.new_run", Animation.LoopType.LOOP);
    private final RawAnimation CHASE_IDLE=RawAnimation.begin().then("animation.corvus.run_idle", Animation.LoopType.LOOP);
    private final RawAnimation CROUCH_RUN=RawAnimation.begin().then("animation.corvus.crouch_run_new", Animation.LoopType.LOOP);
    private final RawAnimation CROUCH_IDLE=RawAnimation.begin().then("animation.corvus.crouch_idle", Animation.LoopType.LOOP);
    private final RawAnimation CALM_RUN=RawAnimation.begin().then("animation.corvus.calm_move", Animation.LoopType.LOOP);
    private final RawAnimation CALM_STILL=RawAnimation.begin().then("animation.corvus.calm_idle", Animation.LoopType.LOOP);
    private final RawAnimation IS_SPOTTED=RawAnimation.begin().then("animation.corvus.spotted", Animation.LoopType.HOLD_ON_LAST_FRAME);
    private final RawAnimation CRAWL=RawAnimation.begin().then("animation.corvus.crawl", Animation.LoopType.LOOP);
    private final RawAnimation FLEE=RawAnimation.begin().then("animation.corvus.flee", Animation.LoopType.LOOP);
    public static final EntityDataAccessor<Boolean> FLEEING_ACCESSOR=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> CROUCHING_ACCESSOR=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> CRAWLING_ACCESSOR=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> SPOTTED_ACCESSOR=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> CLIMBING_ACCESSOR=
            SynchedEntityData.m_135353_(CorvusEntity.class, EntityDataSerializers.f_135035_);
    public int captureId(){
        return f_19804_.m_135370_(CAPTURE_ID);
    }

    /**
     * Bumps CAPTURE_ID, then stores the target in CAPTURE_OFFSET and packs bearing, drift and
     * speed into the x, y and z of CAPTURE_MOTION.
     */
    public void configureCapture(Vec3 target,float bearing,float drift,float speed){
        f_19804_.m_135381_(CAPTURE_ID,captureId()+1);
        f_19804_.m_135381_(CAPTURE_OFFSET,new Vector3f((float)target.f_82479_,(float)target.f_82480_,(float)target.f_82481_));
        f_19804_.m_135381_(CAPTURE_MOTION,new Vector3f(bearing,drift,speed));
    }

    /**
     * Unpacks the vectors written by configureCapture and lets CaptureMotion work out the grip for
     * the given hand and time.
     */
    public double[] captureGrip(int hand,float gameTicks){
        Vector3f from=f_19804_.m_135370_(CAPTURE_OFFSET);
        Vector3f motion=f_19804_.m_135370_(CAPTURE_MOTION);
        return CaptureMotion.grip(hand,gameTicks,new double[]{from.x,from.y,from.z},motion.x,motion.y,motion.z);
    }

    /**
     * Voice bookkeeping. voiceSequence numbers each packet, lastStep, previousStep, lastIdle and
     * previousHurt prevent repeats, and the next* fields are world times before which a voice of
     * that kind is not started.
     */
    private final VoiceGate voiceGate=new VoiceGate();
    private int voiceSequence;
    private int lastStep=-1;
    private int lastIdle=-1;
    private int previousStep=-1;
    private boolean spawnVoicePlayed;

    public boolean emergenceVoicePlayed(){
        return spawnVoicePlayed;
    }

    public void emergenceVoice(){
        spawnVoicePlayed=true;
        behaviourVoice(ModSounds.SPAWN.get(),0.8F);
    }

    private int previousHurt=-1;
    private long nextHurtVoice=Long.MIN_VALUE;
    private boolean hadAudioTarget;
    private boolean pendingDetection;
    private long nextDetectionVoice;
    private ResourceLocation lastVoice;
    private long lastVoiceTick;
    private long nextHuntVoice;

    public ResourceLocation lastVoice(){
        return lastVoice;
    }

    public long lastVoiceTick(){
        return lastVoiceTick;
    }

    // Sends a voice (or a stop) packet to players within 64 blocks
    private void sendVoice(SoundEvent sound,float volume,boolean interrupt){
        // Non-interrupt sounds must be voice roles. Interrupt packets, used here as stops, skip
        // that check.
        if(!interrupt&&!CorvusAudioRoles.voice(sound.m_11660_().m_135815_()))return;
        if(!(m_9236_() instanceof ServerLevel server))return;
        // The sequence goes up on every packet, stops included. lastVoice and lastVoiceTick record
        // only real voices.
        CorvusSound packet=new CorvusSound(m_20148_(),m_19879_(),++voiceSequence,interrupt,sound.m_11660_(),m_20183_(),volume,1F);
        if(!interrupt){
            lastVoice=sound.m_11660_();
            lastVoiceTick=m_9236_().m_46467_();
        }
        // Sends to each server player within 64 blocks, since 4096 is 64 squared.
        for(ServerPlayer player:server.m_8795_(p->p.m_20280_(this)<4096D))
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),packet);
    }

    /**
     * Does nothing on the m_5776_ side, while m_20067_ holds, or for non-voice sounds. The gate is
     * asked for the sound's length plus 12 ticks, and `interrupt` only decides whether the gate
     * may cut a running voice.
     */
    private void voice(SoundEvent sound,float volume,boolean interrupt){
        if(m_9236_().m_5776_()||m_20067_()||!CorvusAudioRoles.voice(sound.m_11660_().m_135815_()))return;
        if(voiceGate.start(m_9236_().m_46467_(),ModSounds.duration(sound)+12,interrupt))sendVoice(sound,volume,false);
    }

    /**
     * Also pushes the next hunt breath at least 600 ticks into the future, without bringing a
     * later one forward.
     */
    public void behaviourVoice(SoundEvent sound,float volume){
        voice(sound,volume,true);
        nextHuntVoice=Math.max(nextHuntVoice,m_9236_().m_46467_()+600L);
    }

    public void contactSound(SoundEvent sound,Vec3 position,float volume){
        if(!m_20067_())m_9236_().m_6263_(null,position.f_82479_,position.f_82480_,position.f_82481_,sound,SoundSource.HOSTILE,volume,1F);
    }

    /**
     * Plays the roar over any running voice, then holds the gate for 148 ticks so no other voice
     * starts during the capture.
     */
    public void beginCaptureVoice(){
        voice(ModSounds.ROAR.get(),1F,true);
        voiceGate.hold(m_9236_().m_46467_(),148);
    }

    private int previousHuntVoice=-1;

    /**
     * Sends a zero-volume interrupt as a stop, then keeps voices and hunt breaths quiet for 80
     * ticks.
     */
    public void silenceForAction(){
        if(m_9236_().m_5776_())return;
        sendVoice(ModSounds.IDLE_EXHALE.get(),0F,true);
        voiceGate.hold(m_9236_().m_46467_(),80);
        nextHuntVoice=m_9236_().m_46467_()+80L;
    }

    /**
     * Runs only on the server while hunting a target with no scene, action, instinct or social
     * behaviour active. Once played, the next breath comes 240 to 480 ticks later, since
     * m_188503_(241) adds 0 to 240.
     */
    public void playChaseSound(){
        if(m_9236_().m_5776_()||getExecutionTick()>0||actions.busy()||instincts.busy()||social.busy()||m_5448_()==null||!m_6084_()||m_20067_())return;
        long ticks=m_9236_().m_46467_();
        if(ticks<nextHuntVoice)return;
        if(!voiceGate.start(ticks,ModSounds.duration(ModSounds.IDLE_BREATH.get())+20,false))return;
        sendVoice(f_19796_.m_188499_()?ModSounds.IDLE_BREATH.get():ModSounds.IDLE_EXHALE.get(),0.4F,false);
        nextHuntVoice=ticks+240L+f_19796_.m_188503_(241);
    }

    public void playDisappearSound(){
        if(m_9236_().m_5776_())return;
        sendVoice(ModSounds.IDLE_EXHALE.get(),0F,true);
    }

    private boolean alreadyPlayedFleeSound;
    public void playFleeSound(){
        if(!alreadyPlayedFleeSound){
            voice(ModSounds.FLEE.get(),1F,false);
            alreadyPlayedFleeSound=true;
        }
    }

    private boolean alreadyPlayedSpottedSound;
    private void playSpottedSound(){
        if(!alreadyPlayedSpottedSound && getExecutionTick()==0){
            voice(ModSounds.IDLE_BREATH.get(),0.5F,false);
            alreadyPlayedSpottedSound=true;
        }
    }

    /**
     * Rolls 0 to 2 and skips past the previous pick, so the same hurt sound never plays twice in a
     * row. With previous 1, a roll of 1 becomes 2 and a roll of 0 stays 0. On the first call
     * previousHurt is -1, so the result is 1 to 3 and HURT_1 is not chosen.
     */
    private SoundEvent chooseHurtSound(){
        int sound=f_19796_.m_188503_(3);
        if(sound>=previousHurt)sound++;
        previousHurt=sound;
        return switch(sound){
            case 1->ModSounds.HURT_2.get();
            case 2->ModSounds.HURT_3.get();
            case 3->ModSounds.HURT_4.get();
            default->ModSounds.HURT_1.get();
        };
    }

    /**
     * Sets path weights for rails, water, fire and lava, installs the custom move control and
     * creates one part per rig bone.
     */
    public CorvusEntity(EntityType<? extends CorvusEntity> entityType,Level level){
        super(entityType,level);
        m_6210_();
        m_21441_(BlockPathTypes.UNPASSABLE_RAIL,0F);
        m_21441_(BlockPathTypes.WATER,0F);
        m_21441_(BlockPathTypes.WATER_BORDER,0F);
        m_21441_(BlockPathTypes.DANGER_FIRE,16F);
        m_21441_(BlockPathTypes.LAVA,-1F);
        m_6842_(false);
        m_21561_(false);
        currentRoll=Roll.STROLL;
        f_21342_=new CorvusMoveControl(this);
        parts=Arrays.stream(CorvusRig.PARTS).map(bone->new CorvusPart(this,bone)).toArray(CorvusPart[]::new);
        // Reserves parts.length + 1 ids from the shared counter. With the counter at 50 and 5
        // parts, the entity takes 51 and its parts 52 to 56 through m_20234_.
        m_20234_(f_19843_.getAndAdd(parts.length+1)+1);
    }

    /**
     * Applies the config values over the defaults from getAttributeBuilder each time the entity
     * joins a world. The step height bonus is fixed at 0.4.
     */
    @Override
    public void onAddedToWorld(){
        super.onAddedToWorld();
        setAttribute(this.m_21051_(Attributes.f_22276_),ServerConfig.MAX_HEALTH.get());
        setAttribute(this.m_21051_(Attributes.f_22281_),ServerConfig.ATTACK_DAMAGE.get());
        setAttribute(this.m_21051_(Attributes.f_22283_),ServerConfig.ATTACK_SPEED.get());
        setAttribute(this.m_21051_(Attributes.f_22279_),ServerConfig.MOVEMENT_SPEED.get());
        AttributeInstance stepHeight=this.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        setAttribute(stepHeight,0.4D);
    }

    /**
     * Sets the base value, then shifts current health or speed by the same difference. For
     * example, raising max health from 200 to 300 moves health from 150 to 250. A null attribute
     * is skipped.
     */
    private void setAttribute(AttributeInstance attribute,double value){
        if(attribute!=null){
            double oldValue=attribute.m_22115_();
            float difference=(float)(value-oldValue);
            attribute.m_22100_(value);
            if(attribute.m_22099_()==Attributes.f_22276_) this.m_21153_(this.m_21223_()+difference);
            else if(attribute.m_22099_()==Attributes.f_22279_) this.m_7910_(this.m_6113_()+difference);
        }
    }

    /**
     * Defaults used until onAddedToWorld replaces health, damage, attack speed and movement speed
     * with config values. Follow range stays at 100.
     */
    public static AttributeSupplier getAttributeBuilder(){
        double maxHealth=200;
        double attackDamage=6;
        double attackSpeed=0.35;
        double movementSpeed=0.30;
        double followRange=100;

        return m_21552_()
                .m_22268_(Attributes.f_22276_,maxHealth)
                .m_22268_(Attributes.f_22278_,1)
                .m_22268_(Attributes.f_22281_,attackDamage)
                .m_22268_(Attributes.f_22283_,attackSpeed)
                .m_22268_(Attributes.f_22279_,movementSpeed)
                .m_22268_(Attributes.f_22277_,followRange)
                .m_22265_();
    }

    @Override
    protected void m_8097_(){
        super.m_8097_();
        // Id fields start at -1 for none, the modes at 0, PEEK_SIDE and ACTION_TAPS at 1, and
        // PEEK_POSTURE at 0.62.
        f_19804_.m_135372_(DEVOUR_VICTIM,-1);
        f_19804_.m_135372_(PRIMARY_TARGET,-1);
        f_19804_.m_135372_(COMPACT_TARGET,0F);
        f_19804_.m_135372_(SWIMMING,false);
        f_19804_.m_135372_(INSTINCT,0);
        f_19804_.m_135372_(INSTINCT_START,0L);
        f_19804_.m_135372_(INSTINCT_POINT,BlockPos.f_121853_);
        f_19804_.m_135372_(INSTINCT_OFFSET,new Vector3f());
        f_19804_.m_135372_(SURFACE,0);
        f_19804_.m_135372_(PEEK_SIDE,1);
        f_19804_.m_135372_(SOCIAL,0);
        f_19804_.m_135372_(SOCIAL_POSE,0);
        f_19804_.m_135372_(SOCIAL_START,0L);
        f_19804_.m_135372_(SOCIAL_BLEND,0F);
        f_19804_.m_135372_(SOCIAL_POINT,BlockPos.f_121853_);
        f_19804_.m_135372_(SOCIAL_OFFSET,new Vector3f());
        f_19804_.m_135372_(PEEK_POSTURE,0.62F);
        f_19804_.m_135372_(SWIM,0F);
        f_19804_.m_135372_(DEATH_POSE,0);
        f_19804_.m_135372_(COMPACT,0F);
        f_19804_.m_135372_(MOVEMENT,0F);
        f_19804_.m_135372_(GAIT,0F);
        f_19804_.m_135372_(TURN,0F);
        f_19804_.m_135372_(ACTION,0);
        f_19804_.m_135372_(ACTION_START,0L);
        f_19804_.m_135372_(ACTION_POINT,BlockPos.f_121853_);
        f_19804_.m_135372_(ACTION_OFFSET,new Vector3f());
        f_19804_.m_135372_(ACTION_TARGET,-1);
        f_19804_.m_135372_(ACTION_TAPS,1);
        f_19804_.m_135372_(CAPTURE_ID,0);
        f_19804_.m_135372_(CAPTURE_OFFSET,new Vector3f());
        f_19804_.m_135372_(CAPTURE_MOTION,new Vector3f());
        f_19804_.m_135372_(EXECUTION_TICK,0);
        f_19804_.m_135372_(FLEEING_ACCESSOR,false);
        f_19804_.m_135372_(CROUCHING_ACCESSOR,false);
        f_19804_.m_135372_(CRAWLING_ACCESSOR,false);
        f_19804_.m_135372_(SPOTTED_ACCESSOR,false);
        f_19804_.m_135372_(CLIMBING_ACCESSOR,false);
    }

    /**
     * The chase goal has the highest priority. The stroll and look goals are wrapped so they start
     * and keep running only while routineIdle holds.
     */
    protected void m_8099_(){
        this.f_21345_.m_25352_(1,new CorvusChaseGoal(this,true));
        this.f_21345_.m_25352_(3,new WaterAvoidingRandomStrollGoal(this,0.65){
            @Override
            public boolean m_8036_(){return routineIdle()&&super.m_8036_();}

            @Override
            public boolean m_8045_(){return routineIdle()&&super.m_8045_();}
        });
        this.f_21345_.m_25352_(4,new LookAtPlayerGoal(this, Player.class,16F){
            @Override
            public boolean m_8036_(){return routineIdle()&&super.m_8036_();}

            @Override
            public boolean m_8045_(){return routineIdle()&&super.m_8045_();}
        });
        this.f_21345_.m_25352_(5,new RandomLookAroundGoal(this){
            @Override
            public boolean m_8036_(){return routineIdle()&&super.m_8036_();}

            @Override
            public boolean m_8045_(){return routineIdle()&&super.m_8045_();}
        });
    }

    /**
     * True only when hunger is idle, no scene runs, there is no target, and actions, social
     * behaviour and instincts are all idle.
     */
    private boolean routineIdle(){
        return !hunger.busy()&&getExecutionTick()==0&&m_5448_()==null&&!actions.busy()&&!social.busy()&&!instincts.busy();
    }

    /**
     * A target refused by rivals is ignored, keeping the current one, while a target refused by
     * hunger, actions or social behaviour is swapped for null, clearing it. During a scene only
     * the current target passes, so the target can neither change nor clear.
     */
    @Override
    public void m_6710_(LivingEntity target){
        if(target!=null&&rivals!=null&&!rivals.allowsTarget(target))return;
        if(target!=null&&actions!=null&&(hunger.busy()||actions.avoids(target)||social.avoids(target)))target=null;
        if(getExecutionTick()>0&&target!=m_5448_())return;
        // A new target queues the detection breath in tickAudio, and clearing the target drops it.
        if(target!=null&&target!=m_5448_())pendingDetection=true;
        if(target==null)pendingDetection=false;
        super.m_6710_(target);
        if(!m_9236_().m_5776_()){
            f_19804_.m_135381_(PRIMARY_TARGET,target==null?-1:target.m_19879_());
        }
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,DifficultyInstance difficulty,MobSpawnType spawnType,
                                        SpawnGroupData spawnGroupData, CompoundTag compoundTag){
        SpawnGroupData data=super.m_6518_(level,difficulty,spawnType,spawnGroupData,compoundTag);
        // Spawn eggs and dispensers call m_21530_, and they and natural spawns start the emergence
        // activity.
        if(spawnType==MobSpawnType.SPAWN_EGG||spawnType==MobSpawnType.DISPENSER)m_21530_();
        if(spawnType==MobSpawnType.SPAWN_EGG||spawnType==MobSpawnType.DISPENSER||spawnType==MobSpawnType.NATURAL)activity.beginEmergence();
        return data;
    }

    public void disappear(){
        playDisappearSound();
        m_146870_();
    }

    public boolean hasSpawned(){
        return hasSpawned;
    }

    @Override
    protected boolean m_7341_(@NotNull Entity pVehicle){
        return ServerConfig.ALLOW_RIDING.get()&&super.m_7341_(pVehicle);
    }

    @Override
    public boolean m_7998_(@NotNull Entity pEntity,boolean force){
        return ServerConfig.ALLOW_RIDING.get()&&super.m_7998_(pEntity,force);
    }

    public boolean m_213824_(){
        return ServerConfig.CAN_DISABLE_SHIELDS.get();
    }

    @Override
    public void m_8119_(){
        // On the server outside scenes, the target is dropped once canHunt refuses it or it is in
        // another level.
        if(!m_9236_().m_5776_()&&getExecutionTick()==0&&m_5448_()!=null&&
                (!canHunt(m_5448_())||m_5448_().m_9236_()!=m_9236_()))m_6710_(null);
        // If the goal selector is empty, the goals are registered again and both selectors are
        // cleared.
        if(!m_9236_().m_5776_()&&f_21345_.m_148105_().isEmpty()){
            m_8099_();
            f_21345_.m_25373_();
            f_21346_.m_25373_();
        }
        if(m_5448_()!=null) targetIsFacingMe=isLookingAtMe(m_5448_(), false);
        if(!m_9236_().m_5776_()){
            rivals.tick();
            activity.tick();
            targeting.tick();
            hunger.tick();
        }

        if (m_9236_() instanceof ServerLevel &&getExecutionTick()==0&&m_6084_()){
            // Order matters: social behaviour goes first, then actions only when social is idle,
            // then instincts. Hunger busy blocks all three, and a busy instinct controller blocks
            // social and actions.
            if(!hunger.busy()&&!instincts.busy())social.beforeTick();
            if(!hunger.busy()&&!instincts.busy()&&!social.busy())actions.beforeTick();
            if(!hunger.busy()&&!social.busy())instincts.beforeTick();
            updateClearance();
            if(m_5912_()||isFleeing)f_19804_.m_135381_(SPOTTED_ACCESSOR,false);
            setClimbing(surfaceMode()==1);
        }

        if(f_19804_.m_135370_(SPOTTED_ACCESSOR)) {
            playSpottedSound();
        }

        // Shifts every smoothed value into its previous* slot before this tick's update, so
        // interpolation covers exactly one tick.
        previousSocial=currentSocial;
        previousSwim=currentSwim;
        previousCompact=currentCompact;
        previousMovement=currentMovement;
        previousGait=currentGait;
        previousTurn=currentTurn;
        if(m_9236_().m_5776_()){
            // The client moves halfway toward the synced movement and turn each tick, which
            // softens the three-tick gaps between updates.
            currentMovement=Mth.m_14179_(0.5F,currentMovement,f_19804_.m_135370_(MOVEMENT));
            currentTurn=Mth.m_14179_(0.5F,currentTurn,f_19804_.m_135370_(TURN));
        }
        float beforeYaw=m_146908_();
        // The navigation speed is set from getSpeedModifier before super.m_8119_ so this tick's
        // movement uses it.
        if(!m_9236_().m_5776_())m_21573_().m_26517_(getSpeedModifier());
        super.m_8119_();
        if(!m_9236_().m_5776_()&&getExecutionTick()==0&&m_6084_()){
            currentSocial=Mth.m_14121_(previousSocial,social.busy()?1F:0F,0.12F);
            currentSwim=Mth.m_14121_(previousSwim,m_20069_()?1F:0F,m_20069_()?0.1F:0.075F);
            f_19804_.m_135381_(SWIMMING,m_20069_());
            // While climbing, movement is measured from vertical speed over 0.055 per tick;
            // otherwise from horizontal speed over 0.27. For example, a 0.135 horizontal step
            // gives a target of 0.5.
            float rawSpeed=surfaceMode()==1?
                    (float)Math.abs(m_20186_()-f_19855_):
                    (float)Math.hypot(m_20185_()-f_19854_,m_20189_()-f_19856_);
            float target=Mth.m_14036_(rawSpeed/(surfaceMode()==1?0.055F:0.27F),0F,1F);
            currentMovement=Mth.m_14121_(previousMovement,target,0.12F);
            float yawChange=Mth.m_14177_(m_146908_()-beforeYaw);
            float turn=Mth.m_14036_(yawChange/5F,-1F,1F);
            // Yaw change is divided by 5 and clamped to ±1, blended 35% from the previous value,
            // then rounded to 1/256. A 10° turn from 0 gives 0.35, stored as 90/256 ≈ 0.352.
            currentTurn=Math.round(Mth.m_14179_(0.35F,previousTurn,turn)*256F)/256F;
            currentGait+=currentMovement*0.68F;
            // The compact target comes from social behaviour while it is busy, otherwise from the
            // peek posture during PEEK, otherwise 1 for crawl or crouch and 0 for standing.
            float compact=social.busy()?social.compactAmount():instinctMode()==CorvusInstinctController.PEEK?peekPosture():isCrawling()||m_6047_()?1F:0F;
            f_19804_.m_135381_(COMPACT_TARGET,compact);
            currentCompact=Mth.m_14121_(previousCompact,compact,0.22F);
            // Synced values are only pushed every third tick; the client extrapolates in between
            if(f_19797_%3==0){
                f_19804_.m_135381_(SOCIAL_BLEND,currentSocial);
                f_19804_.m_135381_(SWIM,currentSwim);
                f_19804_.m_135381_(MOVEMENT,currentMovement);
                f_19804_.m_135381_(TURN,currentTurn);
                f_19804_.m_135381_(GAIT,currentGait);
                f_19804_.m_135381_(COMPACT,currentCompact);
            }
            // Body yaw is snapped to the head yaw, which the rig and parts use as the facing.
            f_20883_=m_146908_();
        }
        // The server drops its rig cache every tick. The client moves parts with partial 0, and
        // the server with 1, the values just computed.
        if(!m_9236_().m_5776_())invalidateRig();
        updatePartBounds(m_9236_().m_5776_()?0F:1F);
        if(!m_9236_().m_5776_()){
            actions.afterTick();
            instincts.afterTick();
        }
        tickAudio();
        ambience.tick();
    }

    @Override
    public boolean m_6040_(){
        return true;
    }

    @Override
    public int m_6056_(){
        return 3;
    }

    private final CorvusWaterRoute waterRoute=new CorvusWaterRoute(this);

    @Override
    public void m_7023_(Vec3 input){
        if(m_9236_().m_5776_()){
            super.m_7023_(input);
            return;
        }
        // Instincts may take over movement entirely. A waterway route is dropped once the entity
        // stands on a dry bank.
        if(m_6084_()&&instincts.travel(input))return;
        if(waterRoute.active()&&waterRoute.onDryBank())waterRoute.clear();
        if(m_6084_()&&(m_20069_()||waterRoute.active())){
            LivingEntity target=m_5448_();
            boolean hunting=target!=null&&Utils.isValidTarget(target)&&!m_21525_();
            boolean diving=hunting&&(target.m_20069_()||m_9236_().m_6425_(BlockPos.m_274561_(target.m_20185_(),target.m_20186_()+0.1D,target.m_20189_())).m_205070_(FluidTags.f_13131_));
            if(diving||m_21525_())waterRoute.clear();
            Vec3 escape=diving||m_21525_()?null:waterRoute.waypoint(hunting?target.m_20182_():null);
            // Scans up from the feet for up to 16 blocks of water to find the surface.
            int waterTop=m_20183_().m_123342_();
            while(waterTop<m_20186_()+16D&&m_9236_().m_6425_(new BlockPos(m_20183_().m_123341_(),waterTop,m_20183_().m_123343_())).m_205070_(FluidTags.f_13131_))waterTop++;
            Vec3 movement=m_20184_();
            // Buoyancy aims to hold the feet 1.15 below the surface. With the surface at 70 and
            // feet at 67, (70 − 1.15 − 67) × 0.12 = 0.222 is clamped to 0.16.
            double buoyancy=Mth.m_14008_((waterTop-1.15D-m_20186_())*0.12D,-0.08D,0.16D);
            // Hunting without an escape waypoint swims straight at a visible target, or toward the
            // move control's wanted point. It turns at most 8° per tick at a speed of min(0.36,
            // 0.2 × distance), so distance 1 gives 0.2, and horizontal velocity blends 30% toward
            // that drive.
            if(hunting&&escape==null){
                Vec3 destination=m_142582_(target)?target.m_20182_():new Vec3(f_21342_.m_25000_(),f_21342_.m_25001_(),f_21342_.m_25002_());
                Vec3 toward=destination.m_82546_(m_20182_());
                double distance=toward.m_165924_();
                if(distance>0.15D){
                    float yaw=(float)(Mth.m_14136_(toward.f_82481_,toward.f_82479_)*180D/Math.PI)-90F;
                    m_146922_(Mth.m_14148_(m_146908_(),yaw,8F));
                    m_5616_(m_146908_());
                }
                double speed=Math.min(0.36D,distance*0.2D);
                Vec3 drive=new Vec3(-Mth.m_14031_(m_146908_()*0.017453292F),0D,Mth.m_14089_(m_146908_()*0.017453292F)).m_82490_(speed);
                movement=new Vec3(Mth.m_14139_(0.3D,movement.f_82479_,drive.f_82479_),movement.f_82480_,Mth.m_14139_(0.3D,movement.f_82481_,drive.f_82481_));
                // When diving after a submerged target, buoyancy instead aims 0.9 below the
                // target's mid-height, capped at 0.9, clamped to ±0.2.
                if(diving)buoyancy=Mth.m_14008_((target.m_20186_()+Math.min(0.9D,target.m_20206_()*0.5D)-0.9D-m_20186_())*0.18D,-0.2D,0.2D);
            }else if(!hunting){
                // When not hunting, normal input-driven swimming at 0.06 runs before any escape
                // waypoint.
                m_19920_(0.06F,input);
                movement=m_20184_();
            }
            if(escape!=null){
                Vec3 toward=escape.m_82546_(m_20182_());
                double distance=toward.m_165924_();
                if(distance>0.03D){
                    float yaw=(float)(Mth.m_14136_(toward.f_82481_,toward.f_82479_)*180D/Math.PI)-90F;
                    m_146922_(Mth.m_14148_(m_146908_(),yaw,8F));
                    m_5616_(m_146908_());
                }
                // Heads for the waypoint at up to 0.24 horizontally. The vertical gap, clamped to
                // −0.2…0.22, replaces the buoyancy.
                Vec3 drive=toward.m_82542_(1D,0D,1D).m_82490_(distance>0.24D?0.24D/distance:1D);
                buoyancy=Mth.m_14008_(toward.f_82480_,-0.2D,0.22D);
                movement=new Vec3(drive.f_82479_,buoyancy,drive.f_82481_);
            }
            m_20334_(movement.f_82479_,buoyancy,movement.f_82481_);
            m_6478_(MoverType.SELF,m_20184_());
            // Velocity is damped by 15% after the move, and the fall distance is cleared so water
            // travel builds no fall damage.
            m_20256_(m_20184_().m_82542_(0.85D,0.85D,0.85D));
            f_19789_=0F;
            return;
        }
        super.m_7023_(input);
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource damageSource,float amount){
        boolean result=super.m_6469_(damageSource,amount);
        if(result&&!m_9236_().m_5776_()&&m_6084_()){
            // Damage cancels a rival fight in progress. While rivals are engaged, a hit from
            // anything the rivals filter does not allow only updates targeting. Otherwise social
            // behaviour, targeting and instincts all react to the attacker.
            if(rivals.active())rivals.cancel();
            if(rivals.engaged()&&!(damageSource.m_7639_() instanceof LivingEntity attacker&&rivals.allowsTarget(attacker)))targeting.attacked(damageSource.m_7639_());
            else {
                social.onHurt(damageSource.m_7639_());
                targeting.attacked(damageSource.m_7639_());
                instincts.onHurt(damageSource.m_7639_());
            }
        }
        return result;
    }

    @Override
    public void m_6667_(@NotNull DamageSource pDamageSource){
        if(!m_21224_())return;
        // Picks the death pose once: attached surface 2 gives 6, climbing gives 5, water gives 4,
        // compact over 0.5 gives 3, movement over 0.25 gives 2, and anything else gives 1. The
        // instinct point is saved before the controllers are cancelled and written back
        // afterwards, so cancelling does not move it.
        if(!m_9236_().m_5776_()&&f_19804_.m_135370_(DEATH_POSE)==0){
            int pose=surfaceMode()==2?6:
                    surfaceMode()==1?5:
                    m_20069_()?4:compact(1F)>0.5F?3:movement(1F)>0.25F?2:1;
            Vec3 attachment=instinctPoint();
            f_19804_.m_135381_(DEATH_POSE,pose);
            social.cancel();
            actions.cancel();
            instincts.cancel();
            setInstinctPoint(attachment);
            m_21573_().m_26573_();
            m_20242_(false);
        }
        if(!m_9236_().m_5776_())rivals.abandon();
        super.m_6667_(pDamageSource);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason){
        if(!m_9236_().m_5776_()&&rivals!=null)rivals.abandon();
        super.m_142687_(reason);
    }

    /**
     * Social behaviour sets its own speed. Otherwise a RETREAT instinct uses 1.45, crawling 0.45,
     * crouching 0.75, and anything else 1.35.
     */
    public double getSpeedModifier(){
        if(social.busy())return social.speed();
        return instinctMode()==CorvusInstinctController.RETREAT?1.45D:isCrawling()?0.45D:m_6047_()?0.75D:1.35D;
    }

    /**
     * Left empty; footsteps come from the gait phase in tickAudio instead.
     */
    @Override
    protected void m_7355_(BlockPos pos,BlockState block) {}

    @Override
    public @NotNull EntityDimensions m_6972_(@NotNull Pose pPose){
        // Corpses shrink to 0.6 × 0.65 once the death counter passes 10 ticks.
        if(this.f_19804_!=null&&f_19804_.m_285897_(DEATH_POSE)&&f_19804_.m_135370_(DEATH_POSE)>0&&f_20919_>10)return new EntityDimensions(0.6F,0.65F,true);
        // Peek height is 4.7 − 2.8 × posture, never under 1.85. The default 0.62 gives about 2.96,
        // and posture 1 gives 1.9.
        if(instinctMode()==CorvusInstinctController.PEEK)return new EntityDimensions(0.6F,Math.max(1.85F,4.7F-2.8F*peekPosture()),true);
        if(this.f_19804_.m_135370_(CRAWLING_ACCESSOR)) return new EntityDimensions(0.6F,1.85F,true);
        else if(this.f_19804_.m_135370_(CROUCHING_ACCESSOR)) return new EntityDimensions(0.6F,1.85F,true);

        return super.m_6972_(pPose);
    }

    /**
     * Averages the absolute x and z velocities and compares the result with 0.03.
     */
    private boolean isMoving() {
        Vec3 velocity = this.m_20184_();
        float speedX = (float) Math.abs(velocity.f_82479_);
        float speedZ = (float) Math.abs(velocity.f_82481_);
        float avgVelocity = (speedX + speedZ) / 2;
        return avgVelocity > 0.03f;
    }

    /**
     * Picks one of the first three Roll values by index, each equally likely.
     */
    public void reRoll(){
        this.currentRoll = Roll.fromValue(new Random().nextInt(3));
    }

    public void pickRoll(@NotNull List<Roll> roll){
        this.currentRoll = roll.get(new Random().nextInt(roll.size()));
    }

    public boolean m_6147_(){
        return isClimbing();
    }

    public boolean isClimbing(){
        return surfaceMode()==1&&m_6084_();
    }

    public void setSpotted(boolean value){
        f_19804_.m_135381_(SPOTTED_ACCESSOR,value);
    }

    public void setClimbing(boolean isClimbing){
        f_19804_.m_135381_(CLIMBING_ACCESSOR,isClimbing);
    }

    @NotNull
    protected PathNavigation m_6037_(@NotNull Level level){
        return new CorvusNavigation(this, level);
    }

    /**
     * Returns STOP for every animation state.
     */
    private PlayState predicate(AnimationState<CorvusEntity> animationEvent){
        return PlayState.STOP;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers){
        controllers.add(new AnimationController<>(this,"controller",3,this::predicate));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache(){
        return cache;
    }

    @Override
    protected SoundEvent m_7975_(@NotNull DamageSource damageSourceIn){
        return null;
    }

    @Override
    protected void m_6677_(@NotNull DamageSource damageSourceIn){
        // Hurt voices wait until the previous one has played plus 6 ticks. Each plays over any
        // running voice.
        if(m_9236_().m_5776_()||m_9236_().m_46467_()<nextHurtVoice)return;
        SoundEvent sound=chooseHurtSound();
        nextHurtVoice=m_9236_().m_46467_()+ModSounds.duration(sound)+6L;
        voice(sound,0.9F,true);
    }

    @Override
    public void m_7380_(CompoundTag tag){
        super.m_7380_(tag);
        hunger.save(tag);
        actions.save(tag);
        social.save(tag);
        targeting.save(tag);
        activity.save(tag);
        tag.m_128379_("CorvusVoiceSpawned",spawnVoicePlayed);
        tag.m_128405_("CorvusVoiceSequence",voiceSequence);
        tag.m_128356_("CorvusNextVoice",nextHuntVoice);
        // Only whether a surface mode was active is saved. Loading turns that flag into a
        // m_20242_(false) call.
        tag.m_128379_("CorvusAttached",surfaceMode()>0);
    }

    @Override
    public void m_7378_(CompoundTag tag){
        super.m_7378_(tag);
        hunger.load(tag);
        actions.load(tag);
        social.load(tag);
        targeting.load(tag);
        spawnVoicePlayed=tag.m_128471_("CorvusVoiceSpawned");
        if(tag.m_128471_("CorvusAttached"))m_20242_(false);
        voiceSequence=tag.m_128451_("CorvusVoiceSequence");
        // After loading, the next hunt breath is at least 300 ticks away.
        nextHuntVoice=Math.max(tag.m_128454_("CorvusNextVoice"),m_9236_().m_46467_()+300L);
        activity.load(tag);
    }

    private void tickAudio(){
        if(m_9236_().m_5776_()||!m_6084_())return;
        // Silent during emergence. On the first audible tick, the spawn voice plays when there is
        // no target; otherwise the detection breath is queued.
        if(instinctMode()==CorvusActivity.EMERGE)return;
        if(!spawnVoicePlayed){
            spawnVoicePlayed=true;
            if(m_5448_()==null){
                voice(ModSounds.SPAWN.get(),0.65F,false);
                nextHuntVoice=m_9236_().m_46467_()+600L;
            }
            else pendingDetection=true;
        }
        // Losing the target drops the queued detection breath. If no action or social behaviour is
        // busy, a stop is sent and voices are held for 20 ticks.
        if(hadAudioTarget&&m_5448_()==null){
            pendingDetection=false;
            if(!actions.busy()&&!social.busy()){
                sendVoice(ModSounds.IDLE_EXHALE.get(),0F,true);
                voiceGate.hold(m_9236_().m_46467_(),20);
            }
        }
        hadAudioTarget=m_5448_()!=null;
        if(getExecutionTick()>0||actions.locked()||instincts.busy()||social.locked())return;
        boolean retreatVoice=actionKind()==CorvusActionMotion.FLEE||actionKind()==CorvusActionMotion.RETURN;
        // The detection breath may cut into a voice only when the last voice was the spawn call.
        // Afterwards detection waits 200 ticks and hunt breaths 240.
        if(pendingDetection&&!social.busy()&&!retreatVoice&&m_5448_()!=null&&m_9236_().m_46467_()>=nextDetectionVoice&&
                voiceGate.start(m_9236_().m_46467_(),
                ModSounds.duration(ModSounds.IDLE_BREATH.get())+12,
                lastVoice!=null&&lastVoice.m_135815_().equals("spawn"))){
            sendVoice(ModSounds.IDLE_BREATH.get(),0.55F,false);
            pendingDetection=false;
            nextDetectionVoice=m_9236_().m_46467_()+200L;
            nextHuntVoice=m_9236_().m_46467_()+240L;
        }
        // A footstep plays each time the gait phase crosses a multiple of pi
        int step=(int)Math.floor(gait(1F)/Math.PI);
        // The first call only records the step index. Gait 6.0 is step 1 and 6.4 is step 2, since
        // π × 2 ≈ 6.283, so one crossing plays one step.
        if(lastStep<0)lastStep=step;
        if(step!=lastStep){
            lastStep=step;
            if(m_20096_()&&movement(1F)>0.12F&&!m_20067_()){
                // Same no-repeat pick as the hurt sounds. Crouched steps play at 0.32 volume
                // instead of 0.6, with pitch between 0.97 and 1.03.
                int sound=f_19796_.m_188503_(3);
                if(sound>=previousStep)sound++;
                previousStep=sound;
                SoundEvent event=switch(sound){
                    case 1->ModSounds.STEP_2.get();
                    case 2->ModSounds.STEP_3.get();
                    case 3->ModSounds.STEP_4.get();
                    default->ModSounds.STEP_1.get();
                };
                m_9236_().m_6269_(null,this,event,SoundSource.HOSTILE,m_6047_()?0.32F:0.6F,0.97F+f_19796_.m_188501_()*0.06F);
            }
        }
        if(actions.busy()||social.busy())return;
        // With a target the paced chase breath is tried. Without one, an idle voice is tried once
        // more than 180 ticks have passed since the last try.
        if(m_5448_()!=null)playChaseSound();
        else if(f_19797_-lastIdle>180){
            lastIdle=f_19797_;
            voice(f_19796_.m_188499_()?ModSounds.IDLE_BREATH.get():ModSounds.IDLE_EXHALE.get(),0.6F,false);
        }
    }

    /**
     * Crouching is cleared before crawl is set, so only one of the two is set after a call with
     * true.
     */
    public void setCrawling(boolean shouldCrawl){
        if (shouldCrawl) this.m_20088_().m_135381_(CROUCHING_ACCESSOR, false);
        this.m_20088_().m_135381_(CRAWLING_ACCESSOR,shouldCrawl);
        this.m_6210_();
    }

    public boolean isCrawling(){
        return this.f_19804_.m_135370_(CRAWLING_ACCESSOR);
    }

    private boolean alreadyPlayedDeathSound;
    @Override
    protected void m_6153_(){
        // The death voice plays once. At tick 12 the dimensions are refreshed so the corpse box
        // from m_6972_ takes effect. Poses 1 to 3 stay for 100 ticks and poses 4 to 6 for 48
        // before removal.
        if(!alreadyPlayedDeathSound&&!m_9236_().m_5776_()){
            voice(ModSounds.DEATH.get(),1.1F,true);
            alreadyPlayedDeathSound=true;
        }
        this.f_20919_++;
        if(f_20919_==12)this.m_6210_();
        if (this.f_20919_>=(deathPose()<=3?100:48)&&!m_9236_().m_5776_()) {
            this.m_21226_();
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    public boolean isLookingAtMe(Entity entity, boolean strict){
        if(!Utils.isValidTarget(entity))return false;
        double spottingRange=ServerConfig.SPOTTING_RANGE.get();

        // Anything beyond the configured spotting range is treated as not looking.
        double distance=(entity.m_20299_(1.0f).m_82554_(this.m_20318_(1.0f)));
        if(distance>spottingRange)return false;

        Vec3 look=entity.m_20252_(1.0f).m_82541_();
        Vec3 lookAt = new Vec3(this.m_20185_() - entity.m_20185_(), this.m_20188_() - entity.m_20188_(), this.m_20189_() - entity.m_20189_());
        lookAt = lookAt.m_82541_();

        double dotProduct = look.m_82526_(lookAt);
        // Strict checks on players need a dot product over 0.99 (within about 8°) and line of
        // sight. Every other case passes over 0.3 (within about 72.5°).
        return strict && entity instanceof Player player ? dotProduct > 0.99D && player.m_142582_(this) : dotProduct > 0.3D;
    }

    public boolean teleportToTarget(){
        LivingEntity entityToTeleportTo=m_5448_();
        if (entityToTeleportTo==null) return false;
        // Unit vector from the target toward this entity, with this entity's height taken at half
        // its body.
        Vec3 awayFromTarget=new Vec3(this.m_20185_()-entityToTeleportTo.m_20185_(),this.m_20227_(0.5D)-entityToTeleportTo.m_20188_(),this.m_20189_()-entityToTeleportTo.m_20189_());
        awayFromTarget=awayFromTarget.m_82541_();
        double range=16.0D;
        // The destination is this position moved 16 blocks toward the target and jittered: x and z
        // by up to ±4 and y by −8 to +7.
        double teleportX=this.m_20185_()+(this.m_217043_().m_188500_()-0.5D)*(range/2.0D)-awayFromTarget.f_82479_*range;
        double teleportY=this.m_20186_()+(this.m_217043_().m_188503_((int)range)-range/2.0D)-awayFromTarget.f_82480_*range;
        double teleportZ=this.m_20189_()+(this.m_217043_().m_188500_()-0.5D)*(range/2.0D)-awayFromTarget.f_82481_*range;
        BlockPos.MutableBlockPos blockPos=new BlockPos.MutableBlockPos(teleportX,teleportY,teleportZ);
        // A point below the world or inside the ground is first raised until it is in the world
        // and the block above it is free. Then it drops until m_280555_ holds for the block, or the
        // level's minimum height is reached.
        while(blockPos.m_123342_()<this.m_9236_().m_151558_()&&(blockPos.m_123342_()<this.m_9236_().m_141937_()||this.m_9236_().m_8055_(blockPos.m_7494_()).m_280555_())){
            blockPos.m_122173_(Direction.UP);
        }
        while(blockPos.m_123342_()>this.m_9236_().m_141937_()&&!this.m_9236_().m_8055_(blockPos).m_280555_()){
            blockPos.m_122173_(Direction.DOWN);
        }
        // Lands on the centre of the found block, one block up.
        this.m_6021_(blockPos.m_123341_()+0.5D,blockPos.m_123342_()+1D,blockPos.m_123343_()+0.5D);
        return true;
    }

    private Vec3i getDirectionVector(){
        return new Vec3i(this.m_6350_().m_122429_(),this.m_6350_().m_122430_(),this.m_6350_().m_122431_());
    }

    @Override
    protected SoundEvent m_5592_(){
        return null;
    }

    @Override
    protected float m_6121_(){
        return 0.4F;
    }

    @Override
    public boolean m_7327_(@NotNull Entity target){
        if(social.busy())return false;
        // Attacks on server players go through CorvusAttackManager. Other living targets must
        // still pass canHunt, and social behaviour blocks attacks altogether.
        if(target instanceof ServerPlayer player)return CorvusAttackManager.tryStart(this,player);
        if(target instanceof LivingEntity living&&!canHunt(living))return false;
        return super.m_7327_(target);
    }
}
