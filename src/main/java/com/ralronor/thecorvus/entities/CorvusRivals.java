/*
 * Runs a Corvus's rivalries with other mobs: a tick loop finds a mob threatening a nearby player,
 * or takes an attacker, and marks it as the single rival. Once the rival is close enough and weak
 * enough, a devour scene starts: the victim is frozen in place, swallowed at tick SWALLOW, roared
 * over at ROAR, and the scene finishes at END. Ownership lives in two persistent-data marks on the
 * victim, DUEL for the fight and LEASE for the hold, each with an owner UUID and expiry. Static
 * helpers let other code check, pause or release marked entities without access to the owning
 * Corvus.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.entities.goals.Roll;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.CorvusRig;
import com.ralronor.thecorvus.util.TailMotion;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The Corvus's predatory relationships: fighting a single weaker rival, swallowing it whole and
 * roaring after the meal. */
public final class CorvusRivals
{
	/**
	 * DEVOUR is the instinct mode that marks the scene as active; SWALLOW, ROAR and END are scene
	 * times compared against instinctTime(0).
	 */
	public static final int DEVOUR=21,SWALLOW=146,ROAR=160,END=232;
	private static final String LEASE="CorvusDevourLease",DUEL="CorvusRivalDuel";
	/**
	 * Weak keys let unloaded or collected entities drop out without an explicit release, and the
	 * set lets pauseCaptured reject unheld entities cheaply.
	 */
	private static final Set<LivingEntity> HELD=Collections.newSetFromMap(new WeakHashMap<>());
	private static TagKey<EntityType<?>> tag(String id){return TagKey.m_203882_(Registries.f_256939_,new ResourceLocation(id));}
	public static final TagKey<EntityType<?>> DEVOURABLE=tag("thecorvus:devourable"),EXCLUDED=tag("thecorvus:no_devour");
	private static final TagKey<EntityType<?>> BOSSES=tag("forge:bosses");
	private static final TagKey<EntityType<?>> COMMON_BOSSES=tag("c:bosses");

	private final CorvusEntity mob;private LivingEntity victim;
	private ServerPlayer observer;
	private UUID rivalId;private LivingEntity rival;private Vec3 heldAt;private float heldYaw;
	private long nextScan,nextMeal,nextIntervention,rivalUntil,nextCaptureProbe;
	private boolean swallowed,roared;private int kills,roars;

	public CorvusRivals(CorvusEntity mob){this.mob=mob;}
	private long now(){return mob.m_9236_().m_46467_();}
	public boolean active(){return mob.instinctMode()==DEVOUR;}
	/** True while fighting a rival or while the devour scene is running. */
	public boolean engaged(){return rivalId!=null||active();}
	/**
	 * While engaged, only the entity whose UUID matches rivalId passes; null is refused.
	 */
	public boolean allowsTarget(LivingEntity target){return !engaged()||target!=null&&target.m_20148_().equals(rivalId);}
	/** Only the current rival, and only if it can be devoured. */
	public boolean wantsDevour(LivingEntity target){return engaged()&&allowsTarget(target)&&canDevour(target);}
	/**
	 * Limits scale with the Corvus. With max health 100 the resilience cap is min(150, 75) = 75,
	 * and an f_22281_ value of 4 allows the target up to min(18, 12) = 12.
	 */
	public boolean canDevour(LivingEntity target)
	{
		return edible(target)&&resilience(target)<=Math.min(150D,mob.m_21233_()*.75D)&&
			attribute(target,Attributes.f_22281_)<=Math.min(18D,attribute(mob,Attributes.f_22281_)*3D);
	}
	/**
	 * While engaged, only the rival may be hurt, and a devourable rival only after it is swallowed
	 * during the active scene. This stops ordinary hits from killing a meal before the scene takes
	 * it.
	 */
	public boolean allowsDamage(LivingEntity target){return !engaged()||(allowsTarget(target)&&(!wantsDevour(target)||active()&&swallowed));}
	public int mealsCompleted(){return kills;}public int victoryRoars(){return roars;}

	/**
	 * Players, other Corvus, armor stands and removed or dead entities never count as rivals.
	 */
	public static boolean competitor(LivingEntity target)
	{
		return target!=null&&!(target instanceof Player)&&!(target instanceof CorvusEntity)&&!(target instanceof ArmorStand)&&target.m_6084_()&&!target.m_213877_();
	}
	/** Any ordinary hostile can be eaten. Explicit tags/NBT veto particular mobs. */
	public static boolean edible(LivingEntity target)
	{
		// A mob qualifies if it is hostile, tagged devourable, recently marked as threatening a
		// player, or already in a live duel. Size needs width²·height ≤ 4: width 0.6 and height
		// 1.95 gives 0.70 and passes, while width 1.4 and height 3.6 gives 7.06 and fails even
		// though each bound alone holds.
		return competitor(target)&&
			((target instanceof Enemy)||target.m_6095_().m_204039_(DEVOURABLE)||
				target.getPersistentData().m_128454_("CorvusThreatUntil")>target.m_9236_().m_46467_()||duelOwner(target)!=null)&&
			!target.m_6095_().m_204039_(EXCLUDED)&&!target.getPersistentData().m_128471_("CorvusNoDevour")&&
			// Bosses are never eaten.
			!target.m_6095_().m_204039_(BOSSES)&&!target.m_6095_().m_204039_(COMMON_BOSSES)&&!(target instanceof WitherBoss)&&
			// Multipart, riding or ridden entities and oversized or degenerate bodies can't be held in place.
			!target.isMultipartEntity()&&!target.m_20159_()&&!target.m_20160_()&&Float.isFinite(target.m_21233_())&&target.m_21233_()>0&&
			target.m_21233_()<=150&&resilience(target)<=150&&attribute(target,Attributes.f_22281_)<=18&&
			Float.isFinite(target.m_20205_())&&Float.isFinite(target.m_20206_())&&
			target.m_20205_()<=1.4&&target.m_20206_()<=3.6&&target.m_20205_()*target.m_20205_()*target.m_20206_()<=4&&
			target.m_20205_()>=.15&&target.m_20206_()>=.25;
	}
	/**
	 * A missing attribute counts as 0, so mobs without it pass the caps.
	 */
	private static double attribute(LivingEntity target,Attribute attribute)
	{
		return target.m_21051_(attribute)==null?0:target.m_21133_(attribute);
	}
	/**
	 * Example: max health 20, armor 10 and toughness 2 give 20 × (1 + 0.4 + 0.16) = 31.2. Negative
	 * values are clamped to 0.
	 */
	private static double resilience(LivingEntity target)
	{
		// Rough effective health from max health, armor and armor toughness.
		return target.m_21233_()*(1+Math.max(0,attribute(target,Attributes.f_22284_))*.04D+
			Math.max(0,attribute(target,Attributes.f_22285_))*.08D);
	}
	/** Remembers which player a mob recently attacked, for a limited time. */
	public static void recordAttack(LivingEntity attacker,ServerPlayer player)
	{
		// Creative or spectator players are not recorded.
		if(!competitor(attacker)||player.m_7500_()||player.m_5833_())return;
		CompoundTag tag=attacker.getPersistentData();
		tag.m_128362_("CorvusThreatPlayer",player.m_20148_());
		// The mark lasts 160 ticks; edible and threatened compare it with the current game time.
		tag.m_128356_("CorvusThreatUntil",attacker.m_9236_().m_46467_()+160);
	}
	/**
	 * Returns the player this candidate is threatening within 24 blocks (576 squared), from its
	 * live target first and then from the recorded mark. The player must also pass canHunt.
	 */
	private ServerPlayer threatened(LivingEntity candidate,ServerLevel level)
	{
		if(candidate instanceof Mob enemy&&enemy.m_5448_() instanceof ServerPlayer player&&mob.canHunt(player)&&
			candidate.m_20280_(player)<576D)return player;
		CompoundTag tag=candidate.getPersistentData();
		if(tag.m_128454_("CorvusThreatUntil")>now()&&tag.m_128403_("CorvusThreatPlayer"))
		{
			Player player=level.m_46003_(tag.m_128342_("CorvusThreatPlayer"));
			if(player instanceof ServerPlayer sp&&mob.canHunt(sp)&&candidate.m_20280_(sp)<576D)return sp;
		}
		return null;
	}

	/**
	 * Has three modes: drive the scene while active, keep a rival fight going, or scan for a new
	 * rival on a staggered schedule.
	 */
	public void tick()
	{
		if(!(mob.m_9236_() instanceof ServerLevel level))return;
		if(active()){sceneTick();return;}
		if(rivalId!=null)
		{
			// Hunger, a disabled state or death ends the duel without a meal.
			if(!mob.m_6084_()||mob.m_21525_()||mob.hunger().busy()){leaveBattle();return;}
			// A rival that dies by any means counts as a win, so finish runs the post-fight
			// reaction.
			if(rival!=null&&rival.m_9236_()==level&&rival.m_21224_()){finish();return;}
			// Losing the rival, the 900-tick duel window running out or being more than 160 blocks
			// apart ends the fight.
			if(rival==null||rival.m_213877_()||rival.m_9236_()!=level||now()>=rivalUntil||
				mob.m_20280_(rival)>160D*160D){leaveBattle();return;}
			// Both sides are re-aimed every tick, because other AI may have switched targets.
			if(mob.m_5448_()!=rival)mob.m_6710_(rival);
			if(rival instanceof Mob enemy&&enemy.m_5448_()!=mob)enemy.m_6710_(mob);
			if(wantsDevour(rival))tryStart(rival);
			return;
		}

		if(mob.m_21525_()||!mob.m_6084_()||mob.hunger().busy()||mob.getExecutionTick()>0||mob.activity().active())return;
		if(now()<nextScan)return;
		// The next scan is set before the intervention cooldown check, so scanning stays throttled
		// during that cooldown. An entity id of 10 gives 20 + 3 = 23 ticks, which staggers Corvus
		// scans.
		nextScan=now()+20+Math.floorMod(mob.m_19879_(),7);if(now()<nextIntervention)return;
		LivingEntity best=null;ServerPlayer who=null;double d=18D*18D;int seen=0;
		for(LivingEntity entity:level.m_6443_(LivingEntity.class,mob.m_20191_().m_82400_(18),CorvusRivals::competitor))
		{
			// At most 64 candidates are examined per scan to bound the cost in crowded areas.
			if(++seen>64)break;
			// Skips mobs already fighting a Corvus, allies, and anything held or claimed by
			// another scene or duel.
			if(entity instanceof Mob enemy&&enemy.m_5448_() instanceof CorvusEntity||entity.m_7307_(mob)||entity.getPersistentData().m_128441_(LEASE)||entity.getPersistentData().m_128441_(DUEL))continue;
			double distanceSqr=mob.m_20280_(entity);if(distanceSqr>=d)continue;
			// The threatened player must be within 28 blocks of the Corvus and the candidate must
			// pass m_142582_; the closest such candidate wins.
			ServerPlayer player=threatened(entity,level);if(player==null||mob.m_20280_(player)>=28D*28D||!mob.m_142582_(entity))continue;
			best=entity;who=player;d=distanceSqr;
		}
		if(best==null)return;
		// A successful pick blocks the next intervention for 100 ticks.
		nextIntervention=now()+100L;observer=who;claim(best);
		mob.m_6710_(best);mob.m_21561_(true);mob.currentRoll=Roll.CHASE;
		if(wantsDevour(best))tryStart(best);
	}

	private void claim(LivingEntity target)
	{
		// The duel window is 900 ticks; the same expiry goes into the DUEL mark so that duelOwner
		// can also judge it.
		rival=target;rivalId=target.m_20148_();rivalUntil=now()+900L;
		CompoundTag lock=new CompoundTag();lock.m_128362_("Owner",mob.m_20148_());lock.m_128356_("Until",rivalUntil);
		target.getPersistentData().m_128365_(DUEL,lock);
		if(target instanceof Mob enemy)enemy.m_6710_(mob);
		// Drop other targets and activities to focus on the rival.
		mob.targeting().suspendForRival();mob.actions().interruptForRetaliation();mob.social().cancel();
		mob.instincts().interruptAttack();
	}

	/** Takes an attacker as the rival, remembering a nearby player as the observer. */
	public void retaliateAgainst(LivingEntity attacker)
	{
		if(engaged()||!competitor(attacker)||!mob.canHunt(attacker))return;
		if(mob.m_5448_() instanceof ServerPlayer player)observer=player;
		else if(mob.m_9236_().m_45930_(mob,24D) instanceof ServerPlayer player&&mob.canHunt(player))observer=player;
		claim(attacker);
	}
	private void leaveBattle()
	{
		// The DUEL mark and the rival's aim at this Corvus are cleared; the 400-tick cooldown
		// keeps the next scan from picking a new rival at once.
		if(rival!=null){rival.getPersistentData().m_128473_(DUEL);if(rival instanceof Mob enemy&&enemy.m_5448_()==mob)enemy.m_6710_(null);}
		rival=null;rivalId=null;observer=null;nextIntervention=now()+400L;mob.actions().cancel();mob.instincts().interruptAttack();
		mob.m_21573_().m_26573_();mob.m_6710_(null);mob.m_21561_(false);
	}

	public boolean tryStart(LivingEntity target)
	{
		// Throttles attempts to one every 5 ticks once in range, since begin samples the rig.
		if(now()<nextMeal||now()<nextCaptureProbe)return false;
		// 4.84 is 2.2 squared, so the victim must be within 2.2 blocks.
		if(!canDevour(target)||mob.m_20280_(target)>4.84D){return false;}
		nextCaptureProbe=now()+5L;
		return begin(target);
	}
	public boolean begin(LivingEntity target)
	{
		// Every precondition is checked again because begin is public, and a victim duelling a
		// different Corvus is refused.
		if(!(mob.m_9236_() instanceof ServerLevel)||!canDevour(target)||!allowsTarget(target)||
			active()||mob.m_21525_()||!mob.m_6084_()||mob.hunger().busy()||mob.getExecutionTick()>0||
			mob.actions().busy()||mob.social().busy()||mob.instincts().busy()||mob.surfaceMode()!=0||
			mob.m_20069_()||!mob.m_20096_()||mob.m_20280_(target)>4.84D||!mob.m_142582_(target)||
			!mob.hasFinisherRoom()||
			target.getPersistentData().m_128441_(LEASE)||
			(target.getPersistentData().m_128441_(DUEL)&&duelOwner(target)!=mob))return false;

		victim=target;heldAt=target.m_20182_();heldYaw=mob.m_146908_();roared=false;swallowed=false;
		if(observer==null&&mob.m_9236_().m_45930_(mob,24D) instanceof ServerPlayer nearby&&mob.canHunt(nearby))observer=nearby;
		// Face the prey and keep that yaw for the whole scene.
		double look=Math.toDegrees(Math.atan2(target.m_20189_()-mob.m_20189_(),target.m_20185_()-mob.m_20185_()))-90;
		mob.m_146922_((float)look);mob.f_20883_=mob.f_20884_=(float)look;mob.m_5616_((float)look);heldYaw=(float)look;
		Vector3f grip=CorvusRig.actionLocal(mob,target.m_20182_().m_82520_(0,target.m_20206_()*.82,0));
		// Check that the jaws can reach the grip point from the standing pose.
		CorvusRig.Pose stationaryPose=CorvusRig.sample(mob.f_19797_,0,0,0,0,new TailMotion());
		// The check runs before claim, so a failed attempt leaves no DUEL or LEASE mark behind.
		if(!CorvusRig.devourReachable(stationaryPose,grip)){victim=null;return false;}
		claim(victim);

		// The victim's own NoAI and NoGravity are saved so that release can restore them; the
		// lease expires 40 ticks after END.
		CompoundTag lease=new CompoundTag();lease.m_128362_("Owner",mob.m_20148_());
		lease.m_128379_("NoAI",victim instanceof Mob enemy&&enemy.m_21525_());
		lease.m_128379_("NoGravity",victim.m_20068_());lease.m_128356_("Until",now()+END+40L);
		victim.getPersistentData().m_128365_(LEASE,lease);
		HELD.add(victim);hold(victim);victim.m_20256_(Vec3.f_82478_);

		mob.m_21573_().m_26573_();mob.m_20256_(Vec3.f_82478_);mob.m_6710_(victim);
		mob.silenceForAction();mob.setDevourVictim(victim.m_19879_());
		mob.setInstinct(DEVOUR,target.m_20182_().m_82520_(0,target.m_20206_()*.82,0));
		return true;
	}

	private void sceneTick()
	{
		// Any disruption to the Corvus, or a scene time past END + 5, ends the scene.
		float t=mob.instinctTime(0);
		if(!mob.m_6084_()||mob.m_213877_()||mob.m_21525_()||mob.m_20069_()||mob.surfaceMode()!=0||t>END+5)
		{cancel();return;}
		// Before the swallow the prey must stay held, in place and close by.
		if(!swallowed&&(victim==null||!victim.m_6084_()||victim.m_213877_()||victim.m_9236_()!=mob.m_9236_()||
			victim.m_20182_().m_82557_(heldAt)>1D||!owns(victim,mob)||mob.m_20280_(victim)>16D)){cancel();return;}
		// Recheck edibility once a second and at the moment of swallowing.
		if(!swallowed&&(t>=SWALLOW||mob.f_19797_%20==0)&&!canDevour(victim)){cancel();return;}

		// Movement and rotation are reset every tick so the animation stays aligned with the held
		// victim.
		mob.m_21573_().m_26573_();mob.m_7910_(0);mob.m_21564_(0);mob.m_21570_(0);mob.m_20256_(Vec3.f_82478_);
		mob.m_146922_(heldYaw);mob.f_20883_=heldYaw;mob.m_5616_(heldYaw);
		if(!swallowed){hold(victim);victim.m_20256_(Vec3.f_82478_);}
		if(t>=SWALLOW&&!swallowed)
		{
			// For a meal with 20 health the hit is 20 × 100 + 160 = 2160; the cap keeps huge
			// health values finite.
			swallowed=true;LivingEntity meal=victim;
			// One large but finite hit, far above the meal's remaining health.
			boolean accepted=meal.m_6469_(mob.m_269291_().m_269333_(mob),
				(float)Math.min(8.5070586659632215E37D,meal.m_21223_()*100D+160D));
			// The hurt call may have changed this scene's state; only go on if it is still the same meal.
			if(!active()||victim!=meal||!mob.m_6084_())return;
			// A refused or survived hit aborts the meal, and the longer 600-tick cooldown replaces
			// cancel's 100.
			if(!accepted||!meal.m_21224_())
			{
				cancel();nextMeal=now()+600L;return;
			}
			// release runs only after death is confirmed, so the corpse does not keep the hold
			// flags.
			kills++;release(meal);mob.m_6710_(null);
			mob.m_9236_().m_6263_(null,mob.m_20185_(),mob.m_20186_()+2.8,mob.m_20189_(),ModSounds.DEVOUR_SWALLOW.get(),SoundSource.HOSTILE,1,.85f);
		}
		if(swallowed&&t>=ROAR&&!roared)
		{
			roared=true;roars++;mob.m_9236_().m_6263_(null,mob.m_20185_(),mob.m_20186_()+3,mob.m_20189_(),ModSounds.VICTORY_ROAR.get(),SoundSource.HOSTILE,1,1);
		}
		if(t>=END)finish();
	}

	/**
	 * The observer is copied first because leaveBattle clears it.
	 */
	private void finish()
	{
		ServerPlayer player=observer;cancel();leaveBattle();nextMeal=now()+400L;
		if(player==null||!mob.canHunt(player)||player.m_9236_()!=mob.m_9236_())return;
		// Below 40% health or a roll under 25, the Corvus withdraws for 800–1600 ticks. Rolls
		// 25–44 withdraw for 1200–2400 ticks and open a portal. Rolls 45–69 try curiosity, and any
		// failure there or a roll of 70 or more makes the player a target candidate.
		int roll=mob.m_217043_().m_188503_(100);
		if(mob.m_21223_()<mob.m_21233_()*.4f||roll<25)mob.hunger().withdrawFrom(player.m_20182_(),800+mob.m_217043_().m_188503_(801));
		else if(roll<45){mob.hunger().withdrawFrom(player.m_20182_(),1200+mob.m_217043_().m_188503_(1201));mob.activity().beginPortal();}
		else if(roll<70&&mob.social().startCurious(player)){}else mob.targeting().consider(player);
	}

	/**
	 * Can be called repeatedly: the victim is released only while this Corvus still owns its
	 * lease, and the instinct changes only while the scene is still active.
	 */
	public void cancel()
	{
		if(victim!=null&&owns(victim,mob))release(victim);
		victim=null;roared=false;swallowed=false;mob.setDevourVictim(-1);
		if(active())mob.setInstinct(CorvusInstinctController.HUNT,Vec3.f_82478_);
		// Math.max keeps any longer cooldown that is already set.
		nextMeal=Math.max(nextMeal,now()+100L);
	}
	public void abandon(){cancel();leaveBattle();}
	/**
	 * Returns the claiming Corvus only if the mark is unexpired, the owner is loaded and alive,
	 * and it is still engaged with this very entity; in every other case it returns null.
	 */
	public static CorvusEntity duelOwner(LivingEntity victim)
	{
		if(!(victim.m_9236_() instanceof ServerLevel level)||!victim.getPersistentData().m_128441_(DUEL))return null;
		CompoundTag lock=victim.getPersistentData().m_128469_(DUEL);
		if(!lock.m_128403_("Owner")||lock.m_128454_("Until")<=level.m_46467_())return null;
		Entity owner=level.m_8791_(lock.m_128342_("Owner"));
		return owner instanceof CorvusEntity c&&c.m_6084_()&&c.rivals().rival==victim&&c.rivals().engaged()?c:null;
	}
	/** Whether a held victim should stay paused; releases dead or orphaned victims. */
	public static boolean pauseCaptured(LivingEntity entity)
	{
		// Returns false for anything not held, letting callers skip their normal handling only for
		// live, validly leased victims.
		if(HELD.isEmpty()||!HELD.contains(entity))return false;
		if(!entity.getPersistentData().m_128441_(LEASE))return false;
		if(!entity.m_6084_()){release(entity);return false;}
		// Validate the lease; it is dropped if its owner no longer holds this victim.
		recover(entity,false);
		return entity.getPersistentData().m_128441_(LEASE);
	}

	private static void hold(LivingEntity entity)
	{
		if(entity instanceof Mob mob){mob.m_21557_(true);mob.m_21573_().m_26573_();}
		entity.m_20242_(true);
	}
	/**
	 * Compares only the lease's owner UUID; an entity without a lease reads as an empty tag and is
	 * never owned.
	 */
	public static boolean owns(LivingEntity entity,CorvusEntity owner)
	{
		CompoundTag lease=entity.getPersistentData().m_128469_(LEASE);
		return lease.m_128403_("Owner")&&lease.m_128342_("Owner").equals(owner.m_20148_());
	}
	public static void release(LivingEntity entity)
	{
		// The entity leaves HELD even when no lease remains, so stale entries are dropped too.
		HELD.remove(entity);CompoundTag data=entity.getPersistentData();if(!data.m_128441_(LEASE))return;
		CompoundTag lease=data.m_128469_(LEASE);
		if(entity instanceof Mob mob)mob.m_21557_(lease.m_128471_("NoAI"));
		entity.m_20242_(lease.m_128471_("NoGravity"));data.m_128473_(LEASE);entity.m_20256_(Vec3.f_82478_);
	}
	/** Keeps a victim held while its owner's devour scene is still running, otherwise releases it. */
	public static void recover(LivingEntity entity,boolean forceRelease)
	{
		// The DUEL mark is checked first, so a stale duel is cleared even when no lease exists.
		if(!(entity.m_9236_() instanceof ServerLevel level))return;
		recoverDuel(entity,forceRelease);
		if(!entity.getPersistentData().m_128441_(LEASE))return;
		CompoundTag lease=entity.getPersistentData().m_128469_(LEASE);Entity owner=lease.m_128403_("Owner")?level.m_8791_(lease.m_128342_("Owner")):null;
		// The victim stays held only if the lease is unexpired, the owner's scene is active, and
		// the owner's victim id is this entity. forceRelease=true always releases.
		if(!forceRelease&&lease.m_128454_("Until")>=level.m_46467_()&&owner instanceof CorvusEntity c&&
			c.rivals().active()&&c.devourVictimId()==entity.m_19879_())
		{
			// Held victims get their navigation stopped and velocity zeroed each time this runs,
			// which keeps them in place between scene ticks.
			if(entity instanceof Mob mob)mob.m_21573_().m_26573_();entity.m_20256_(Vec3.f_82478_);
		}
		else release(entity);
	}
	/** Clears a stale or forcibly ended duel mark and drops the entity's Corvus target. */
	public static void recoverDuel(LivingEntity entity,boolean forceClear)
	{
		// Without forceClear, a mark is removed only once duelOwner rejects it as expired or
		// orphaned.
		if(!entity.getPersistentData().m_128441_(DUEL))return;
		if(forceClear||duelOwner(entity)==null)
		{
			entity.getPersistentData().m_128473_(DUEL);
			if(entity instanceof Mob enemy&&enemy.m_5448_() instanceof CorvusEntity)enemy.m_6710_(null);
		}
	}
}
