/*
 * Runs a creature's tactics on the server tick by tick. When a mode is active, beforeTick hands
 * the tick to that mode's handler. When it is idle in HUNT, beforeTick tries, in priority order, a
 * tail strike, a leap, a descent, a wall or ceiling climb, cover and finally a roar. The mode
 * lives on the entity through setInstinct and instinctMode, next to a surface mode that is 1 on a
 * wall and 2 on the ceiling. Planning methods store shared geometry (wall, outward, roof, landing,
 * ceilingY) that the climb, mantle and ceiling handlers read back; motion handlers fill command,
 * which travel applies. afterTick resolves strike damage inside a fixed window.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.BloodEffects;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.CorvusCombat;
import com.ralronor.thecorvus.util.CorvusContact;
import com.ralronor.thecorvus.util.CorvusRig;
import com.ralronor.thecorvus.util.TailMotion;
import com.ralronor.thecorvus.util.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CorvusInstinctController{
    /**
     * Mode codes are stored on the entity and compared in the same checks as the codes from
     * CorvusRivals and CorvusActivity (see locked), so they share one value space.
     */
    public static final int HUNT=0,COVER=1,PEEK=2,RETREAT=3,ROAR=4,TAIL=5,CLIMB=6,CEILING=7,DROP=8,WALL_APPROACH=9,MANTLE=10,CLAW=11,LEDGE_STAND=12,DESCEND_APPROACH=13,DESCEND=14,LEAP=15;
    /**
     * Every next* field and ceilingWaitUntil is an absolute game time from now(); a check passes
     * once now() reaches it. age counts ticks since the last phase() call. hit marks that the
     * current strike is resolved, so afterTick stops testing contact. initialized guards the
     * one-time timer setup in beforeTick.
     */
    private final CorvusEntity mob;private long nextLeap,nextDecision,nextRoar,nextSurface,nextCeiling,nextAttack,nextLure,ceilingWaitUntil;private int previousMode;private int age;private boolean initialized,hit;
    /**
     * Snapshot of the latest strike test in afterTick: the tip, the contact point on the target,
     * both ray results, and whether damage landed.
     */
    public record StrikeContact(Vec3 tip,Vec3 contact,boolean rayClear,boolean bodyRayClear,boolean damageApplied){}
    /**
     * Stays null until afterTick first reaches a strike window.
     */
    public StrikeContact lastStrike(){return lastStrike;} private StrikeContact lastStrike;
    /** Point the current phase is working toward. */
    private Vec3 destination=Vec3.f_82478_;
    /** Per-physics-tick motion command owned by the controller's active phase. */
    private Vec3 command=Vec3.f_82478_;
    /**
     * Leap state. leapOrigin is where the arc starts, leapTicks is its length (24) and leapArc is
     * its peak height: 1.45 normally, 2.1 when a barrier lies under the path.
     */
    private Vec3 leapOrigin;private int leapTicks;private double leapArc=1.45;
    /**
     * Geometry shared between planning and the climb phases. wall is the climbed or rim block,
     * outward the side the body works from, and roof the optional ceiling block, with its height
     * in ceilingY. landing is the goal cell. ceilingRoute holds the remaining ceiling cells,
     * nearest first. peekSide keeps the side of the best cover spot.
     */
    private BlockPos wall,roof,landing;private Direction outward=Direction.NORTH;private double ceilingY;private final ArrayDeque<BlockPos>ceilingRoute=new ArrayDeque<>();private int peekSide=1;
    public CorvusInstinctController(CorvusEntity actor){mob=actor;}
    /**
     * controlsMotion is true whenever this class, not navigation, moves the body: on any surface
     * and during MANTLE, DESCEND and LEAP. travel acts only while it holds.
     */
    public boolean busy(){return mob.instinctMode()!=HUNT;}public boolean controlsMotion(){return mob.surfaceMode()>0||mob.instinctMode()==MANTLE||mob.instinctMode()==DESCEND||mob.instinctMode()==LEAP;}
    /**
     * Besides the listed strike, rival and activity modes, COVER counts as locked once the body is
     * within 0.18 of destination by m_82557_, the arrival band used in beforeTick.
     */
    public boolean locked(){int m=mob.instinctMode();return m==CorvusRivals.DEVOUR||m==CorvusActivity.PORTAL||m==CorvusActivity.EMERGE||m==CorvusActivity.KICK||m==CorvusActivity.STOMP||m==PEEK||m==ROAR||m==TAIL||m==CLAW||m==COVER&&mob.m_20182_().m_82557_(destination)<.18||controlsMotion();}
    public boolean compact(){return mob.surfaceMode()>0||mob.instinctMode()==WALL_APPROACH||mob.instinctMode()==COVER||mob.instinctMode()==RETREAT||mob.instinctMode()==PEEK||mob.instinctMode()==LEAP;}
    /** True while the controller is deliberately walking its body near a strike target. */
    public boolean pursuesStrike(){int m=mob.instinctMode();return mob.surfaceMode()==0&&!mob.m_20069_()&&validTarget(mob.m_5448_())&&(m==TAIL||m==CLAW||m==CorvusActivity.KICK&&mob.instinctTime(0F)<10F);}
    /**
     * Keeps the body in reach during a strike. Navigation stops once the target is within hold
     * (2.0 for TAIL, 1.25 otherwise); the check compares against hold*hold, so the tail stops at
     * 4.0. Otherwise the body repaths at speed 1.15 when f_19797_ is a multiple of 4 or when
     * navigation is done.
     */
    public void followStrike(){
        if(!pursuesStrike())return;
        LivingEntity target=mob.m_5448_();double hold=mob.instinctMode()==TAIL?2.0:1.25;
        if(mob.m_20280_(target)<=hold*hold){mob.m_21573_().m_26573_();return;}
        if(mob.f_19797_%4==0||mob.m_21573_().m_26571_())mob.m_21573_().m_5624_(target,1.15);
    }
    /**
     * Ray cast against block collision shapes only, with fluids ignored; true when nothing is hit.
     */
    private boolean clear(Vec3 from,Vec3 to){return mob.m_9236_().m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,mob)).m_6662_()==HitResult.Type.MISS;}
    private boolean validTarget(LivingEntity target){return mob.canHunt(target)&&target.m_9236_()==mob.m_9236_();}
    private long now(){return mob.m_9236_().m_46467_();}
    /**
     * Every mode change goes through here, so age and hit reset on each phase. MANTLE also clears
     * the command and aims at mantleFocus. Navigation is stopped except for COVER, RETREAT and
     * DESCEND_APPROACH, whose handlers keep pathing.
     */
    private void phase(int mode,Vec3 point){age=0;hit=false;destination=point;mob.setInstinct(mode,point);if(mode==MANTLE){command=Vec3.f_82478_;mob.setInstinctPoint(mantleFocus());}mob.invalidateRig();if(mode!=COVER&&mode!=RETREAT&&mode!=DESCEND_APPROACH)mob.m_21573_().m_26573_();}
    /**
     * Drops off any surface back to HUNT. The next decision moves at least 400 ticks ahead and the
     * next surface plan at least 160; Math.max keeps any longer cooldown that is already set.
     */
    public void cancel(){mob.setSurfaceMode(0);mob.m_20242_(false);command=Vec3.f_82478_;ceilingRoute.clear();phase(HUNT,Vec3.f_82478_);nextDecision=Math.max(nextDecision,now()+400);nextSurface=Math.max(nextSurface,now()+160);}
    /** A real blow interrupts a strike; on the ceiling the body returns to clinging. */
    public void interruptAttack(){
        // During a strike on the ceiling (surface mode 2) the body returns to CEILING instead of
        // cancelling. A ground strike is cancelled. Outside strikes, only ground modes are
        // cancelled and wall modes keep running.
        if(mob.instinctMode()==TAIL||mob.instinctMode()==CLAW){
            if(mob.surfaceMode()==2)phase(CEILING,mob.m_20182_());else cancel();
        }else if(mob.surfaceMode()==0&&busy())cancel();
    }
    public boolean startRoar(){
        // Refuses while on any surface, in fluid, during an execution, or while the action or
        // social controller is busy.
        if(!mob.m_6084_()||mob.m_20069_()||mob.surfaceMode()>0||mob.actions().busy()||mob.social().busy()||mob.getExecutionTick()>0||!mob.m_20096_()||!mob.hasFinisherRoom())return false;
        // The focus point is 3 blocks ahead on the flattened m_20154_ direction. The next roar is
        // scheduled 1200 ticks out plus a random offset.
        mob.silenceForAction();phase(ROAR,mob.m_20182_().m_82549_(mob.m_20154_().m_82542_(1,0,1).m_82490_(3)));nextRoar=now()+1200+mob.m_217043_().m_188503_(1201);return true;
    }
    /** Starts a tail strike when the target is in range, in sight, and on a side
     *  the tail can reach. */
    public boolean startTail(){
        LivingEntity target=mob.m_5448_();
        // Targets the rivals controller wants to devour are left to it.
        if(mob.rivals().wantsDevour(target))return false;
        // May also start from CEILING, so a clinging body can strike downward.
        if(busy()&&mob.instinctMode()!=CEILING)return false;
        // Range band of 2.25 to 30 on the same squared measure followStrike uses, roughly 1.5 to
        // 5.5 blocks, plus the shared attack cooldown.
        if(!validTarget(target)||mob.actions().busy()||mob.social().busy()||mob.m_20069_()||mob.getExecutionTick()>0||mob.m_20280_(target)>30||mob.m_20280_(target)<2.25||now()<nextAttack)return false;
        // Needs an unobstructed ray from one block above the body's position to the target point.
        if(!clear(mob.m_20182_().m_82520_(0,1,0),target.m_146892_()))return false;
        int side=CorvusRig.tailAttackSide(mob,target.m_146892_());
        // Side 0 means no reachable tail side; the attempt is retried after 12 ticks instead of
        // the usual 90.
        if(side==0){nextAttack=now()+12;return false;}
        // previousMode records where to return when the strike ends: CEILING if clinging, HUNT
        // otherwise.
        mob.setPeekSide(side);previousMode=mob.surfaceMode()==2?CEILING:HUNT;phase(TAIL,target.m_146892_());nextAttack=now()+90;return true;
    }
    public boolean startMelee(){
        LivingEntity target=mob.m_5448_();
        if(mob.rivals().wantsDevour(target))return false;
        if(!validTarget(target)||busy()||mob.actions().busy()||mob.social().busy()||mob.m_20069_()||mob.getExecutionTick()>0||now()<nextAttack)return false;
        // Needs the target within 16 (4 blocks squared) and a clear ray from the right hand to 0.9
        // above the target's position.
        if(mob.m_20280_(target)>16||!clear(hand(),target.m_20182_().m_82520_(0,.9,0)))return false;
        // Once f_19797_ passes 200, an 18-in-100 roll hands the attack to a kick in
        // CorvusActivity; if startKick refuses, control falls through.
        if(mob.f_19797_>200&&mob.m_217043_().m_188503_(100)<18&&mob.activity().startKick(CorvusActivity.kickPower(mob.m_217043_())))return true;
        // Beyond 1.5 blocks, a one-in-three roll tries a tail strike first; startTail re-checks
        // its own range and cooldown.
        if(mob.m_20280_(target)>2.25&&mob.m_217043_().m_188503_(3)==0&&startTail())return true;
        // Otherwise a claw starts, with a 38-tick cooldown before the next attack.
        previousMode=HUNT;phase(CLAW,meleeAim(target));nextAttack=now()+38;return true;
    }
    /**
     * The aim height is clamped between a lower bound 0.20 below the right arm part's centre and
     * an upper bound 0.12 under the target box top. The value itself is the target's base plus 40%
     * of its height, capped at 0.65. For a 1.8-tall target, 0.72 is capped to 0.65.
     */
    private Vec3 meleeAim(LivingEntity target){double y=Mth.m_14008_(part("rightarm").f_82480_-.20,target.m_20186_()+Math.min(.65,target.m_20206_()*.40),target.m_20191_().f_82292_-.12);return new Vec3(target.m_20185_(),y,target.m_20189_());}
    public void onHurt(Entity attacker){
        if(!(attacker instanceof LivingEntity living&&validTarget(living)&&mob.m_6084_()))return;
        // Any hit from a huntable attacker postpones the next idle decision by 500 ticks.
        nextDecision=now()+500;
        // Passive modes give way: they are cancelled and the attacker becomes the target through
        // m_6710_.
        if(mob.instinctMode()==PEEK||mob.instinctMode()==COVER||mob.instinctMode()==ROAR){cancel();mob.m_6710_(living);}
        // A counter tail strike is tried when clinging or when the attacker is within 20 on the
        // squared measure, about 4.5 blocks.
        if(mob.surfaceMode()==2||mob.m_20280_(living)<20)startTail();
    }
    public void beforeTick(){
        // Returns at once when m_5776_ holds or an activity runs. The first pass staggers the
        // timers: decision in 20–35 ticks, roar in 800–1399, surface planning right away and
        // ceiling planning after 12.
        if(mob.m_9236_().m_5776_()||mob.activity().active())return;if(!initialized){initialized=true;nextDecision=now()+20+mob.m_217043_().m_188503_(16);nextRoar=now()+800+mob.m_217043_().m_188503_(600);nextSurface=now();nextCeiling=now()+12;}
        // Any disabling state cancels an active mode or surface hold before returning, so the body
        // is not left attached.
        if(!mob.m_6084_()||mob.m_21525_()||mob.getExecutionTick()>0){if(busy()||mob.surfaceMode()>0)cancel();return;}
        LivingEntity target=mob.m_5448_();int mode=mob.instinctMode();
        // Only HUNT, ROAR and CEILING can run without a valid target; every other mode ends once
        // the target is lost.
        if(mode!=HUNT&&mode!=ROAR&&mode!=CEILING&&!validTarget(target)){cancel();return;}
        if(mob.m_20069_()&&busy()){cancel();return;}
        // While busy, the whole tick goes to the active mode's handler; the planning below runs
        // only in HUNT.
        if(busy()){
            // COVER and RETREAT use three bands on m_82557_ to destination. Under 0.18 counts as
            // arrival. Under 3, the body steers directly by move control when the line at 0.80
            // height and the floor are clear. Otherwise it repaths every 16 ticks or when the path
            // finishes. Both modes give up after 180 ticks.
            age++;if(mode==COVER||mode==RETREAT){double d=mob.m_20182_().m_82557_(destination);
                if(age>180){cancel();return;}
                // On arrival, horizontal velocity drops to 40%. RETREAT ends with a 600-tick
                // decision delay. COVER keeps turning toward the target and switches to PEEK only
                // once m_146908_ and f_20883_ are within 8 and 12 degrees of the bearing (atan2 in
                // degrees minus 90); the first lure sound follows after 40 ticks.
                if(d<.18){mob.m_21573_().m_26573_();mob.m_20256_(mob.m_20184_().m_82542_(.40,1,.40));if(mode==RETREAT){cancel();nextDecision=now()+600;}else{mob.setInstinctPoint(target.m_20182_());float yaw=(float)(Mth.m_14136_(target.m_20189_()-mob.m_20189_(),target.m_20185_()-mob.m_20185_())*180.0/Math.PI)-90;if(Math.abs(Mth.m_14177_(yaw-mob.m_146908_()))<8&&Math.abs(Mth.m_14177_(yaw-mob.f_20883_))<12){phase(PEEK,target.m_20182_());nextLure=now()+40;}}}
                else if(d<3&&clear(mob.m_20182_().m_82520_(0,.80,0),destination.m_82520_(0,.80,0))&&safeFloorBetween(destination)){mob.m_21573_().m_26573_();mob.m_21566_().m_6849_(destination.f_82479_,destination.f_82480_,destination.f_82481_,mode==RETREAT?1.30:.50);}
                else if(age%16==1||mob.m_21573_().m_26571_())mob.m_21573_().m_26519_(destination.f_82479_,destination.f_82480_,destination.f_82481_,mode==RETREAT?1.25:.65);
            }
            else if(mode==PEEK){mob.setInstinctPoint(target.m_20182_());if(mob.m_20280_(target)<36){if(mob.m_21223_()<mob.m_21233_()*.55f||mob.m_217043_().m_188503_(3)==0){Vec3 r=findRetreat(target);if(r!=null)phase(RETREAT,r);else cancel();}else{cancel();nextDecision=now()+700;}}else if(age>180||(age>14&&!clear(target.m_146892_(),head())))cancel();else if(now()>=nextLure){mob.behaviourVoice(ModSounds.IDLE_EXHALE.get(),.45f);nextLure=now()+180;}}
            else if(mode==ROAR){if(age==12)mob.behaviourVoice(ModSounds.ROAR.get(),.85f);if(age>=100||validTarget(target))cancel();}
            else if(mode==WALL_APPROACH)approachWall();
            else if(mode==CLIMB)climb();
            else if(mode==CEILING)ceiling();
            else if(mode==MANTLE)mantle();
            else if(mode==DESCEND_APPROACH){if(age>160){cancel();return;}Vec3 rim=Vec3.m_82539_(wall.m_7494_()).m_82520_(outward.m_122429_()*-.15,0,outward.m_122431_()*-.15);if(mob.m_20182_().m_82557_(rim)<.20){mob.setSurfaceMode(1);phase(DESCEND,destination);mob.setInstinctPoint(wallFocus());}else if(mob.m_21573_().m_26571_()&&mob.m_20182_().m_82557_(rim)<3)mob.m_21566_().m_6849_(rim.f_82479_,rim.f_82480_,rim.f_82481_,.5);else if(age%12==1||mob.m_21573_().m_26571_())mob.m_21573_().m_26519_(rim.f_82479_,rim.f_82480_,rim.f_82481_,.75);}
            else if(mode==DESCEND)descend();else if(mode==LEAP)leap();else if(mode==LEDGE_STAND){command=Vec3.f_82478_;mob.setInstinctPoint(mantleFocus());if(age>=10){cancel();mob.finishWallStand();}}
            else if(mode==DROP){if(mob.m_20096_()||mob.m_20069_()||age>80)cancel();}
            else if(mode==TAIL||mode==CLAW){followStrike();if(age<=(mode==TAIL?16:12)){Vec3 t=mode==TAIL?target.m_146892_():meleeAim(target);Vec3 lead=target.m_20184_().m_82542_(1,0,1).m_82490_(2);if(lead.m_82553_()>.5)lead=lead.m_82541_().m_82490_(.5);Vec3 desired=t.m_82549_(lead).m_82546_(mob.instinctPoint());if(desired.m_82553_()>.45)desired=desired.m_82541_().m_82490_(.45);mob.setInstinctPoint(mob.instinctPoint().m_82549_(desired.m_82490_(.8)));}
                // A strike begun on the ceiling drops the body once the roof above stops
                // supporting it.
                if(mob.surfaceMode()==2&&!supportedCeiling(mob.m_20182_())){detach();return;}
                // On the ceiling, the vertical command holds the feet at ceilingY-2, changing by
                // at most 0.10 per tick; on the ground the command is cleared and navigation moves
                // the body. The strike lasts 38 ticks (TAIL) or 30 (CLAW), past the hit window of
                // 16–21 or 12–17 in afterTick.
                command=mob.surfaceMode()==2?new Vec3(0,Mth.m_14008_(ceilingY-2-mob.m_20186_(),-.10,.10),0):Vec3.f_82478_;if(age>(mode==TAIL?38:30)){if(previousMode==CEILING&&mob.surfaceMode()==2)phase(CEILING,mob.m_20182_());else cancel();}}
            // Busy ticks never fall through to planning.
            return;
        }
        if(mob.actions().busy()||mob.social().busy()||mob.m_20069_())return;
        if(validTarget(target)){
            // Highest priority: a target more than 1.1 above the body and within 30 gets a tail
            // strike.
            if(now()>=nextAttack&&mob.m_20280_(target)<30&&target.m_20186_()>mob.m_20186_()+1.1&&startTail())return;
            // Leap checks run at most every 20 ticks and only when CorvusNavigation reports no
            // reachable route; a planned leap delays surface planning by 40 ticks.
            if(now()>=nextLeap&&mob.m_20096_()&&mob.m_142582_(target)){nextLeap=now()+20;if(!((CorvusNavigation)mob.m_21573_()).hasReachableRoute(target)&&planLeap(target)){nextSurface=now()+40;return;}}
            // A target more than 2 below, whose block the path probe cannot reach, triggers a
            // descent plan; surface planning then waits 240 ticks.
            if(now()>=nextSurface&&target.m_20186_()<mob.m_20186_()-2&&mob.m_20096_()){nextSurface=now()+40;var p=((CorvusNavigation)mob.m_21573_()).probe(target.m_20183_());if((p==null||!p.m_77403_())&&planDescent(target)){nextSurface=now()+240;return;}}
            // Wall climbs are tried within 576 (24 blocks squared) for a higher target, or after
            // more than one failed navigation plan. They are retried every 20 ticks, and a success
            // sets a 180-tick wait.
            if(now()>=nextSurface&&mob.m_20280_(target)<576&&(target.m_20186_()>mob.m_20186_()+1.1||(mob.m_21573_() instanceof CorvusNavigation n&&n.failedPlans()>1))){nextSurface=now()+20;if(!((CorvusNavigation)mob.m_21573_()).hasReachableRoute(target)&&planWall(target,false)){nextSurface=now()+180;return;}}
            // Ceiling ambushes are tried every 60 ticks for a target that is level or lower and
            // between 16 and 1024 (4 to 32 blocks), only when m_45527_ fails at the body. A
            // success waits 600 ticks.
            if(now()>=nextCeiling&&target.m_20186_()<=mob.m_20186_()+1.1&&mob.m_20280_(target)>16&&mob.m_20280_(target)<1024&&mob.m_20096_()&&!mob.m_9236_().m_45527_(mob.m_20183_())){nextCeiling=now()+60;if(planWall(target,true)){nextCeiling=now()+600;return;}}
            // Idle tactics need a standing body (movement below 0.08), finished navigation, a
            // clear ray to the target and a squared distance between 100 and 784, i.e. 10 to 28
            // blocks.
            if(!mob.m_5912_()&&now()>=nextDecision&&mob.movement(1)<.08f&&mob.m_21573_().m_26571_()&&clear(mob.m_20182_().m_82520_(0,1,0),target.m_146892_())&&mob.m_20280_(target)>100&&mob.m_20280_(target)<784&&mob.m_20096_()){
                // The next decision comes 500–1000 ticks later. looking compares the dot of
                // m_20252_(1) with the unit direction from the target's eye to the body against
                // 0.65.
                nextDecision=now()+500+mob.m_217043_().m_188503_(501);boolean looking=target.m_20252_(1).m_82526_(mob.m_20182_().m_82546_(target.m_146892_()).m_82541_())>.65;
                // Being looked at, health below 65%, or a one-in-four roll starts a cover search;
                // a found spot is still taken only three times in four.
                if(looking||mob.m_21223_()<mob.m_21233_()*.65f||mob.m_217043_().m_188503_(4)==0){Vec3 cover=findCover(target);if(cover!=null&&mob.m_217043_().m_188503_(4)!=0){mob.silenceForAction();phase(COVER,cover);return;}}
                // Under a roof, one in three remaining decisions tries a ceiling plan.
                if(!mob.m_9236_().m_45527_(mob.m_20183_())&&mob.m_217043_().m_188503_(3)==0&&planWall(target,true))return;
            }
        }
        // Roars need no target at all, little movement, and an elapsed nextRoar.
        if(now()>=nextRoar&&target==null&&mob.movement(1)<.15f)startRoar();
    }
    /**
     * Runs after the tick; activity afterTick always runs first. Only an unresolved TAIL or CLAW
     * strike goes on.
     */
    public void afterTick(){mob.activity().afterTick();int mode=mob.instinctMode();if(!mob.m_6084_()||(mode!=TAIL&&mode!=CLAW)||hit)return;
        // The window runs from begin to begin+5 of instinctTime: 16–21 for the tail, 12–17 for the
        // claw. Past it, hit is set so later ticks skip.
        float t=mob.instinctTime(0);int begin=mode==TAIL?16:12;if(t<begin)return;if(t>begin+5){hit=true;return;}LivingEntity target=mob.m_5448_();if(!validTarget(target))return;
        // For the tail, the contact point is the tip clamped into the target box on each axis,
        // i.e. the nearest box point; a tip inside the box yields distance 0.
        Vec3 tip=mode==TAIL?mob.tailTip(1):hand();AABB hb=target.m_20191_();Vec3 pt=new Vec3(Mth.m_14008_(tip.f_82479_,hb.f_82288_,hb.f_82291_),Mth.m_14008_(tip.f_82480_,hb.f_82289_,hb.f_82292_),Mth.m_14008_(tip.f_82481_,hb.f_82290_,hb.f_82293_));
        // The claw uses CorvusContact's closest source and target pair instead and needs it within
        // 0.18.
        boolean contact=true;if(mode==CLAW){var pair=CorvusContact.find(mob,target,false);tip=pair.source();pt=pair.target();contact=pair.distance()<=.18;}
        // Both rays must be clear, from the tip and from 0.90 above the body, so a blow cannot
        // land through a block between them.
        boolean rayClear=clear(tip,pt);boolean bodyRay=clear(mob.m_20182_().m_82520_(0,.90,0),pt);
        // Recorded before the damage test so failed attempts are visible too.
        lastStrike=new StrikeContact(tip,pt,rayClear,bodyRay,false);
        // Contact limits are 0.60 for the tail and 0.50 for the claw; the tail also needs
        // tailStrikeClear on the current rig. A miss leaves hit false, so the next tick in the
        // window retries.
        if(!contact||tip.m_82554_(pt)>(mode==TAIL?.60:.50)||!rayClear||!bodyRay||mode==TAIL&&!CorvusRig.tailStrikeClear(mob,mob.rig(1)))return;
        // Sampled before the damage call. If the blow is rejected, a guarding target still ends
        // the strike; otherwise the window stays open.
        boolean guard=target.m_21254_();
        if(target.m_6469_(mob.m_269291_().m_269333_(mob),mode==TAIL?CorvusCombat.light(mob):CorvusCombat.heavy(mob))){hit=true;
            lastStrike=new StrikeContact(tip,pt,rayClear,bodyRay,true);
            // Knockback points away from the body, 0.95 for the tail and 0.32 for the claw; the
            // tail also adds 0.20 upward and sets f_19864_.
            Vec3 dir=target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1,0,1).m_82541_();target.m_147240_(mode==TAIL?.95:.32,-dir.f_82479_,-dir.f_82481_);if(mode==TAIL){target.m_5997_(0,.20,0);target.f_19864_=true;}
            // The tail adds an effect for 120 ticks at amplifier 0.
            if(mode==TAIL)target.m_147207_(new MobEffectInstance(MobEffects.f_19614_,120,0),mob);
            if(mob.m_9236_() instanceof ServerLevel s)BloodEffects.flow(s,pt,Vec3.f_82478_,2,.04);
            mob.contactSound(mode==TAIL?ModSounds.BONE_CRACK.get():ModSounds.SCRATCH.get(),pt,.60f);
            // Tells the activity controller a blow landed.
            mob.activity().successfulAttack();
        }else if(guard)hit=true;
    }
    /**
     * part returns the box centre of the first part whose bone name matches exactly, so case
     * matters ("HEAD" against "righthand"); with no match it falls back to the body position.
     */
    private Vec3 head(){return part("HEAD");}private Vec3 hand(){return part("righthand");}private Vec3 part(String b){for(var p:mob.getParts())if(p.bone.equals(b))return p.m_20191_().m_82399_();return mob.m_20182_();}
    /**
     * Tries the direction straight away from the target, then turned by ±0.7 and ±1.3, each 9
     * blocks out and grounded within 3 levels. It returns the first spot the path probe can reach,
     * or null if all five fail.
     */
    private Vec3 findRetreat(LivingEntity target){Vec3 away=mob.m_20182_().m_82546_(target.m_20182_()).m_82542_(1,0,1).m_82541_();for(float angle:new float[]{0,.7f,-.7f,1.3f,-1.3f}){Vec3 c=ground(mob.m_20182_().m_82549_(away.m_82524_(angle).m_82490_(9)),3);if(c!=null){var p=((CorvusNavigation)mob.m_21573_()).probe(BlockPos.m_274446_(c));if(p!=null&&p.m_77403_())return c;}}return null;}
    /**
     * Uses Utils.isValidTarget rather than validTarget and does not check busy, unlike the
     * internal entry in beforeTick.
     */
    public boolean startCover(){if(!Utils.isValidTarget(mob.m_5448_())||mob.actions().busy()||mob.social().busy()||mob.m_20069_())return false;Vec3 c=findCover(mob.m_5448_());if(c==null)return false;phase(COVER,c);return true;}
    /**
     * Each pose is a rig sample at posture .35, .62 or .78. A spot scores its m_82557_ to the body
     * plus three times its deviation from 14 blocks to the target. At 9 and 16 that gives
     * 9+2*3=15, and the lowest score wins.
     */
    private Vec3 findCover(LivingEntity target){Vec3 best=null;double score=Double.POSITIVE_INFINITY;float bestPosture=.62f;var poses=new LinkedHashMap<Float,CorvusRig.Pose>();for(float s:new float[]{.35f,.62f,.78f})poses.put(s,CorvusRig.sample(mob.f_19797_,0,0,s,0,new TailMotion()));
        // Scans a 19x4x19 box for two stacked solid blocks outside tag f_13035_. Candidates lie
        // 1.4, 2.2 or 3.0 beyond the block on the side facing away from the target, shifted 0.8 to
        // either side. A candidate within 64 (8 blocks squared) of the target is rejected.
        for(BlockPos p:BlockPos.m_121940_(mob.m_20183_().m_7918_(-9,-1,-9),mob.m_20183_().m_7918_(9,2,9))){BlockState below=mob.m_9236_().m_8055_(p),foot=mob.m_9236_().m_8055_(p.m_7494_());if(!below.m_60838_(mob.m_9236_(),p)||!foot.m_60838_(mob.m_9236_(),p.m_7494_())||below.m_204336_(BlockTags.f_13035_))continue;Vec3 center=Vec3.m_82512_(p);Vec3 away=center.m_82546_(target.m_20182_()).m_82542_(1,0,1).m_82541_();for(float d:new float[]{1.4f,2.2f,3.0f})for(int side:new int[]{-1,1}){Vec3 raw=center.m_82549_(away.m_82490_(d)).m_82549_(new Vec3(-away.f_82481_,0,away.f_82479_).m_82490_(side*.8));Vec3 c=ground(raw,2);if(c==null||c.m_82557_(target.m_20182_())<64)continue;float yaw=(float)(Mth.m_14136_(target.m_20189_()-c.f_82481_,target.m_20185_()-c.f_82479_)*180.0/Math.PI)-90;
            // A pose counts only if it fits the spot's height, its head and torso boxes (facing
            // the target) are free, the head can see the target and the torso cannot: a hidden
            // body with a peeking head.
            for(var entry:poses.entrySet()){var pose=entry.getValue();if(!mob.fitsAt(c,pose.height+.06f))continue;AABB head=CorvusRig.world(pose.boxes.get("HEAD"),c.f_82479_,c.f_82480_,c.f_82481_,yaw),body=CorvusRig.world(pose.boxes.get("torso"),c.f_82479_,c.f_82480_,c.f_82481_,yaw);if(!mob.m_9236_().m_45756_(mob,head.m_82406_(.03))||!mob.m_9236_().m_45756_(mob,body.m_82406_(.03))||!clear(target.m_146892_(),head.m_82399_())||clear(target.m_146892_(),body.m_82399_()))continue;
            // The path probe runs only for candidates that would beat the current best, which
            // keeps probes few.
            double s=mob.m_20182_().m_82557_(c)+Math.abs(c.m_82554_(target.m_20182_())-14)*3.0;if(s<score){Path path=((CorvusNavigation)mob.m_21573_()).probe(BlockPos.m_274446_(c));if(path!=null&&path.m_77403_()){score=s;best=c;peekSide=side;bestPosture=entry.getKey();}}}}}
        // Side and posture are written even when null is returned; then they keep the previous
        // peekSide and the default .62.
        mob.setPeekSide(peekSide);mob.setPeekPosture(bestPosture);return best;
    }
    /**
     * Checks the floor 0.1 below the points at 25%, 50% and 75% of the way to goal; each must have
     * a sturdy upward face.
     */
    private boolean safeFloorBetween(Vec3 goal){for(double d:new double[]{.25,.5,.75}){BlockPos p=BlockPos.m_274446_(mob.m_20182_().m_165921_(goal,d).m_82520_(0,-.1,0));if(!mob.m_9236_().m_8055_(p).m_60783_(mob.m_9236_(),p,Direction.UP))return false;}return true;}
    /**
     * Scans from r levels above the body's height down to r below at the given x and z. It returns
     * the first spot with a sturdy floor, room for 1.85 and an empty m_6425_ state, or null.
     */
    private Vec3 ground(Vec3 c,int r){for(int y=r;y>=-r;y--){BlockPos p=BlockPos.m_274561_(c.f_82479_,mob.m_20186_()+y,c.f_82481_);if(mob.m_9236_().m_8055_(p.m_7495_()).m_60783_(mob.m_9236_(),p.m_7495_(),Direction.UP)){Vec3 v=new Vec3(c.f_82479_,p.m_123342_(),c.f_82481_);if(mob.fitsAt(v,1.85f)&&mob.m_9236_().m_6425_(p).m_76178_())return v;}}return null;}
    private boolean solid(BlockPos p){BlockState s=mob.m_9236_().m_8055_(p);return s.m_60838_(mob.m_9236_(),p)&&!s.m_204336_(BlockTags.f_13035_);}
    /**
     * rock narrows solid to blocks carrying one of four tags.
     */
    private boolean rock(BlockPos p){BlockState s=mob.m_9236_().m_8055_(p);return solid(p)&&(s.m_204336_(BlockTags.f_13061_)||s.m_204336_(BlockTags.f_13062_)||s.m_204336_(BlockTags.f_144262_)||s.m_204336_(BlockTags.f_144258_));}
    /**
     * A natural roof is rock with rock above, fails m_45527_ at the block below, and has at least
     * two rock neighbours out of four horizontal ones.
     */
    private boolean naturalRoof(BlockPos p){if(!rock(p)||!rock(p.m_7494_())||mob.m_9236_().m_45527_(p.m_7495_()))return false;int neighbors=0;for(Direction d:Direction.Plane.HORIZONTAL)if(rock(p.m_121945_(d)))neighbors++;return neighbors>=2;}

    /** Looks for a climbable wall near the body, optionally one leading up to a
     *  natural rock ceiling, and starts walking to the best reachable stand point. */
    public boolean planWall(LivingEntity target,boolean preferCeiling){
        if(!validTarget(target)||!ServerConfig.CAN_CLIMB.get()||!mob.m_20096_()||mob.actions().busy()||mob.social().busy()||mob.m_20069_())return false;
        List<WallPlan>plans=new ArrayList<>();
        // Scans rings from radius 1 to 7, keeping only cells whose larger offset equals the
        // radius, so each ring holds 8*radius cells (224 in all) and nearer rings come first. A
        // base needs two stacked solid blocks.
        for(int radius=1;radius<=7;radius++)for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++){if(Math.max(Math.abs(x),Math.abs(z))!=radius)continue;BlockPos base=mob.m_20183_().m_7918_(x,0,z);if(!solid(base)||!solid(base.m_7494_()))continue;
            // A face qualifies if a two-high solid neighbour widens it or the target stands on top
            // (within 4 squared, above base+1). Blocks tagged f_13106_ also need two solid cells
            // in a row on one side, or solid on both sides. A ceiling plan needs a natural roof
            // 3–7 above the outside cell. A plain climb rejects walls 8 or higher and needs 4.7 of
            // room at the landing. The stand point sits 1.7 out. Score is stand distance to body
            // plus 0.2 times landing distance to target.
            for(Direction normal:Direction.Plane.HORIZONTAL){Direction outside=normal.m_122424_(),along=normal.m_122427_();boolean wide=solid(base.m_121945_(along))&&solid(base.m_121945_(along).m_7494_())||solid(base.m_121945_(along.m_122424_()))&&solid(base.m_121945_(along.m_122424_()).m_7494_());boolean targetOnTop=!preferCeiling&&Vec3.m_82512_(base).m_82542_(1,0,1).m_82557_(target.m_20182_().m_82542_(1,0,1))<4&&target.m_20186_()>base.m_123342_()+1;if(!wide&&!targetOnTop)continue;if(!targetOnTop&&mob.m_9236_().m_8055_(base).m_204336_(BlockTags.f_13106_)&&(!solid(base.m_121945_(along))||!solid(base.m_5484_(along,2)))&&(!solid(base.m_121945_(along.m_122424_()))||!solid(base.m_5484_(along.m_122424_(),2)))&&(!solid(base.m_121945_(along))||!solid(base.m_121945_(along.m_122424_()))))continue;int height=0;while(height<8&&solid(base.m_6630_(height)))height++;BlockPos roof=null;if(preferCeiling)for(int y=3;y<=7;y++){BlockPos roofCandidate=base.m_121945_(outside).m_6630_(y);if(naturalRoof(roofCandidate)&&solid(roofCandidate.m_121945_(normal))){roof=roofCandidate;break;}}if(preferCeiling?roof==null:height>=8&&roof==null)continue;BlockPos land=base.m_6630_(height);if(roof==null&&(!mob.fitsAt(Vec3.m_82539_(land),4.7f)||target.m_20186_()<land.m_123342_()-1))continue;Vec3 stand=ground(Vec3.m_82512_(base).m_82549_(Vec3.m_82528_(outside.m_122436_()).m_82490_(1.7)),1);if(stand==null)continue;plans.add(new WallPlan(base,outside,roof,land,stand,stand.m_82557_(mob.m_20182_())+Vec3.m_82539_(land).m_82557_(target.m_20182_())*.2));}}
        // Plans run cheapest first, with duplicate stand cells skipped; at most 16 distinct stand
        // cells are probed.
        plans.sort(Comparator.comparingDouble(WallPlan::score));Set<BlockPos>scored=new HashSet<>();int checked=0;for(WallPlan plan:plans){if(!scored.add(BlockPos.m_274446_(plan.stand())))continue;if(++checked>16)break;
            // The first reachable plan fills the shared geometry; ceilingY is the roof's height,
            // or 0 without a roof.
            var path=((CorvusNavigation)mob.m_21573_()).probe(BlockPos.m_274446_(plan.stand()));if(path==null||!path.m_77403_())continue;wall=plan.base();outward=plan.normal();roof=plan.roof();landing=plan.land();ceilingY=roof==null?0:roof.m_123342_();phase(WALL_APPROACH,plan.stand());return true;}
        return false;
    }
    /**
     * Scans a 9x3x9 box for loaded, dry, fitting cells on solid ground, 1.5–4.25 away
     * horizontally. Each must cut the squared distance to the target by more than 1 and pass
     * canLeap. Score is squared distance to the target plus 0.30 per block of leap length.
     */
    public boolean planLeap(LivingEntity target){if(!validTarget(target)||busy()||mob.actions().busy()||mob.social().busy()||!mob.m_20096_()||mob.m_20069_())return false;Vec3 start=mob.m_20182_();Vec3 best=null;double score=Double.POSITIVE_INFINITY;for(BlockPos p:BlockPos.m_121940_(mob.m_20183_().m_7918_(-4,-1,-4),mob.m_20183_().m_7918_(4,1,4))){Vec3 c=Vec3.m_82539_(p);double d=start.m_82542_(1,0,1).m_82554_(c.m_82542_(1,0,1));if(d<1.5||d>4.25||c.m_82557_(target.m_20182_())>=start.m_82557_(target.m_20182_())-1||!mob.m_9236_().m_46805_(p)||!mob.m_9236_().m_6425_(p).m_76178_()||!solid(p.m_7495_())||!mob.fitsAt(c,1.85f)||!canLeap(start,c))continue;double s=c.m_82557_(target.m_20182_())+d*.30;if(s<score){score=s;best=c;}}if(best==null)return false;return leapTo(best);}
    /** Deterministic movement-simulation probe: a valid discrete ballistic arc must
     *  clear head and body at all sampled heights and end on collision-safe ground. */
    public boolean canLeap(Vec3 start,Vec3 end){
        double horizontal=start.m_82542_(1,0,1).m_82554_(end.m_82542_(1,0,1));BlockPos landing=BlockPos.m_274446_(end);
        // Height may change by at most 1.05, and the landing must be loaded, solid underfoot, dry
        // and roomy.
        if(horizontal<1.5||horizontal>4.25||Math.abs(end.f_82480_-start.f_82480_)>1.05||!mob.m_9236_().m_46805_(landing)||!solid(landing.m_7495_())||!mob.m_9236_().m_6425_(landing).m_76178_()||!mob.fitsAt(end,1.85f))return false;
        // Samples 11 interior points of the straight line. Without a gap (neither the floor cell
        // nor the one below it solid) or a barrier, the leap is refused; walking serves there. A
        // barrier raises the arc to 2.1.
        boolean gap=false,barrier=false;for(int i=1;i<12;i++){Vec3 point=start.m_165921_(end,i/12.0);BlockPos floorPos=BlockPos.m_274446_(point.m_82520_(0,-.15,0));if(!solid(floorPos)&&!solid(floorPos.m_7495_()))gap=true;if(jumpBarrier(BlockPos.m_274446_(point)))barrier=true;}if(!gap&&!barrier)return false;double arc=barrier?2.1:1.45;
        // Sweeps 25 points of the arc; each must be loaded, dry and leave room for 1.85.
        for(int step=0;step<=24;step++){Vec3 swept=leapPoint(start,end,step/24.0,arc);BlockPos cell=BlockPos.m_274446_(swept);if(!mob.m_9236_().m_46805_(cell)||!mob.m_9236_().m_6425_(cell).m_76178_()||!mob.fitsAt(swept,1.85f))return false;}
        return true;
    }
    /**
     * Recomputes the arc height exactly as canLeap does, so the flight follows the checked path.
     */
    public boolean leapTo(Vec3 to){if(busy()||mob.actions().busy()||mob.social().busy()||!validTarget(mob.m_5448_())||!mob.m_20096_()||mob.m_20069_()||!canLeap(mob.m_20182_(),to))return false;leapOrigin=mob.m_20182_();leapArc=1.45;for(int i=1;i<12;i++)if(jumpBarrier(BlockPos.m_274446_(leapOrigin.m_165921_(to,i/12.0)))){leapArc=2.1;break;}leapTicks=24;phase(LEAP,to);mob.m_20242_(true);command=Vec3.f_82478_;return true;}
    /**
     * Barriers are two block tags, fences, walls, and fence gates whose f_53341_ property is
     * false.
     */
    public boolean jumpBarrier(BlockPos p){BlockState s=mob.m_9236_().m_8055_(p);return s.m_204336_(BlockTags.f_13039_)||s.m_204336_(BlockTags.f_13032_)||s.m_60734_() instanceof FenceBlock||s.m_60734_() instanceof WallBlock||s.m_60734_() instanceof FenceGateBlock&&!s.m_61143_(FenceGateBlock.f_53341_);}
    /**
     * The point at fraction u on the straight line, lifted by 4*peak*u*(1-u). With peak 1.45 that
     * gives 1.45 at u=0.5 and 1.0875 at u=0.25.
     */
    private static Vec3 leapPoint(Vec3 from,Vec3 to,double u,double peak){return from.m_165921_(to,u).m_82520_(0,4*peak*u*(1-u),0);}
    /**
     * Each tick, u=age/24 capped at 1, and command is the arc point minus the body position. The
     * body detaches if the point is blocked, command is longer than 1, age passes 30, or it enters
     * water. The leap ends after 24 ticks within 0.025 of the landing, with a small downward
     * velocity.
     */
    private void leap(){if(age>leapTicks+6||mob.m_20069_()){detach();return;}double u=Math.min(1,(double)age/leapTicks);Vec3 swept=leapPoint(leapOrigin,destination,u,leapArc);if(!mob.fitsAt(swept,1.85f)){detach();return;}command=swept.m_82546_(mob.m_20182_());if(command.m_82553_()>1){detach();return;}if(age>=leapTicks&&mob.m_20182_().m_82557_(destination)<.025){cancel();mob.m_20256_(new Vec3(0,-.08,0));nextSurface=now()+20;}}
    /** Finds a ledge rim near the body from which it can climb down toward a lower target. */
    private boolean planDescent(LivingEntity target){
        Vec3 best=null;BlockPos rim=null;Direction side=null;double score=Double.POSITIVE_INFINITY;BlockPos o=mob.m_20183_();
        // Scans 13x13 cells one level below the feet for solid tops with room above.
        for(int x=-6;x<=6;x++)for(int z=-6;z<=6;z++){BlockPos top=o.m_7918_(x,-1,z);if(!solid(top)||!mob.fitsAt(Vec3.m_82539_(top.m_7494_()),1.85f))continue;
            // Each open neighbour is scanned down 1 to 16 for the first solid cell; a cramped cell
            // stops the scan. A landing needs a drop of at least 2, room, and a reachable rim.
            // Score is landing distance to the target plus half the rim's distance to the body.
            for(Direction d:Direction.Plane.HORIZONTAL){BlockPos edge=top.m_121945_(d);if(solid(edge)||!mob.fitsAt(Vec3.m_82539_(edge.m_7494_()),1.85f))continue;for(int drop=1;drop<=16;drop++){BlockPos p=edge.m_6625_(drop);Vec3 foot=Vec3.m_82539_(p.m_7494_());if(solid(p)){if(drop<2||!mob.fitsAt(foot,1.85f))break;Path path=((CorvusNavigation)mob.m_21573_()).probe(top.m_7494_());if(path!=null&&path.m_77403_()){double s=foot.m_82557_(target.m_20182_())+top.m_123331_(o)*.5;if(s<score){score=s;best=foot;rim=top;side=d;}}break;}if(!mob.fitsAt(foot,1.85f))break;}}}
        // Here outward points from the rim to the drop; destination is the landing foot.
        if(best==null)return false;wall=rim;outward=side;roof=null;landing=BlockPos.m_274446_(best);phase(DESCEND_APPROACH,best);return true;
    }
    /** Lowers the body down the rim face toward the landing point. */
    private void descend(){if(age>180||mob.m_20069_()){cancel();return;}Vec3 d=destination.m_82546_(mob.m_20182_());command=new Vec3(Mth.m_14008_(d.f_82479_,-.10,.10),Math.abs(d.f_82479_)+Math.abs(d.f_82481_)<.5?Mth.m_14008_(d.f_82480_,-.18,.04):0,Mth.m_14008_(d.f_82481_,-.10,.10));mob.setInstinctPoint(new Vec3(wall.m_123341_()+.5,mob.m_20186_()+3.5+command.f_82480_,wall.m_123343_()+.5));if(d.m_82556_()<.035){cancel();if(mob.fitsAt(mob.m_20182_(),4.7f))mob.finishWallStand();}contactAudio();}
    /**
     * Gives up after 140 ticks, if the wall stops being solid, or if the target is gone. Within
     * 0.50 of the stand point the body grabs the wall (surface mode 1) and climbs toward 1.25
     * above its feet. Under 3 it steers directly; otherwise it repaths every 12 ticks.
     */
    private void approachWall(){if(age>140||!solid(wall)||mob.m_5448_()==null){cancel();return;}if(mob.m_20182_().m_82557_(destination)<.50){mob.setSurfaceMode(1);mob.m_20242_(true);Vec3 focus=wallFocus();phase(CLIMB,new Vec3(focus.f_82479_,mob.m_20186_()+1.25,focus.f_82481_));}else if(mob.m_20182_().m_82557_(destination)<3){mob.m_21573_().m_26573_();mob.m_21566_().m_6849_(destination.f_82479_,destination.f_82480_,destination.f_82481_,.5);}else if(age%12==1||mob.m_21573_().m_26571_())mob.m_21573_().m_26519_(destination.f_82479_,destination.f_82480_,destination.f_82481_,.75);}

    /**
     * The climb top is ceilingY-2 under a roof and landing-1.6 otherwise. The wall cell at
     * min(top+1, feet+1) must stay solid. Horizontal command is 20% of the offset to the stand
     * point, clamped to ±0.06; vertical is ±0.055, held at 0 for the first 6 ticks. At the top, a
     * roof yields a seat 2.5 below its centre that must fit, and landing moves there.
     */
    private void climb(){double ceiling=roof!=null?ceilingY-2:landing.m_123342_()-1.6,supportY=Math.min(ceiling+1,mob.m_20186_()+1);BlockPos support=BlockPos.m_274561_(wall.m_123341_()+.5,supportY,wall.m_123343_()+.5);if(age>180||!solid(support)||mob.m_20069_()){detach();return;}Vec3 stand=Vec3.m_82512_(wall).m_82549_(Vec3.m_82528_(outward.m_122436_()).m_82490_(1.7));command=new Vec3(Mth.m_14008_((stand.f_82479_-mob.m_20185_())*.20,-.06,.06),age<6?0:Mth.m_14008_(ceiling-mob.m_20186_(),-.055,.055),Mth.m_14008_((stand.f_82481_-mob.m_20189_())*.20,-.06,.06));mob.setInstinctPoint(wallFocus());if(mob.m_20186_()>=ceiling-.12){if(roof!=null){Vec3 seat=Vec3.m_82512_(roof).m_82520_(0,-2.5,0);if(!mob.fitsAt(new Vec3(seat.f_82479_,ceiling,seat.f_82481_),1.85f)){detach();return;}landing=BlockPos.m_274561_(seat.f_82479_,ceiling,seat.f_82481_);phase(MANTLE,new Vec3(seat.f_82479_,ceiling,seat.f_82481_));}else phase(MANTLE,Vec3.m_82539_(landing));}contactAudio();}
    /** Rises in place to the discovered lip first, then moves across onto it;
     *  under a roof the body moves straight to its ceiling seat. */
    private void mantle(){
        // A mantle that takes over 60 ticks drops the body.
        if(age>60){detach();return;}
        Vec3 d=destination.m_82546_(mob.m_20182_());
        // Without a roof, sideways motion waits until the feet are 0.04 above destination height.
        boolean raised=roof!=null||mob.m_20186_()>=destination.f_82480_+.04;
        // Without a roof, the vertical target is 0.08 above destination, which pushes the feet
        // past the 0.04 raised mark.
        command=new Vec3(raised?Mth.m_14008_(d.f_82479_,-.10,.10):0,Mth.m_14008_(d.f_82480_+(roof==null?.08:0),-.08,.08),raised?Mth.m_14008_(d.f_82481_,-.10,.10):0);
        mob.setInstinctPoint(mantleFocus().m_82549_(command));
        // Finishes within 0.025 of destination, and only once raised unless a roof is used.
        if(d.m_82556_()<.025&&(roof!=null||raised)){
            // The roof must still count as natural and supported; otherwise the body stands on the
            // ledge instead.
            if(roof!=null&&naturalRoof(roof)&&supportedCeiling(mob.m_20182_())){
                // Holds the ceiling 120–300 ticks before leaving the wait state in ceiling(); the
                // first lure plays after 30 ticks.
                mob.setSurfaceMode(2);phase(CEILING,mob.m_20182_());ceilingRoute.clear();ceilingWaitUntil=now()+120+mob.m_217043_().m_188503_(181);nextLure=now()+30;
            }else{
                // LEDGE_STAND lasts 10 ticks before finishWallStand.
                command=Vec3.f_82478_;phase(LEDGE_STAND,mantleFocus());
            }
        }
    }
    /**
     * Without a roof the focus is 3.5 above the feet, over the wall; with one, wallFocus is used
     * unchanged.
     */
    private Vec3 mantleFocus(){Vec3 f=wallFocus();return roof==null?new Vec3(f.f_82479_,mob.m_20186_()+3.5,f.f_82481_):f;}

    /** Chooses an actual head pitch that clears the discovered face. */
    private Vec3 wallFocus(){float visual=3.5f;Vec3 in=mob.m_20182_().m_82520_(-outward.m_122429_()*.7,0,-outward.m_122431_()*.7);for(float h=2.15f;h<=3.51f;h+=.10f)if(!mob.fitsAt(mob.m_20182_(),h)||!mob.fitsAt(in,h)){visual=h-.10f;break;}if(roof!=null)visual=Math.min(visual,(float)(ceilingY-mob.m_20186_()+.05));visual=Math.max(2.05f,visual);if(mob.instinctMode()==CLIMB&&age<16){float q=age<6?Mth.m_14179_(CorvusActionMotion.smooth(age/6f),1.25f,2.05f):Mth.m_14179_(CorvusActionMotion.smooth((age-6)/10f),2.05f,visual);visual=Math.min(visual,q);}return new Vec3(wall.m_123341_()+.5+outward.m_122429_()*.52,mob.m_20186_()+visual,wall.m_123343_()+.5+outward.m_122431_()*.52);}
    /**
     * The block at ceilingY above the feet must be a natural roof, with room for 1.85 at
     * ceilingY-2.
     */
    private boolean supportedCeiling(Vec3 feet){BlockPos top=BlockPos.m_274561_(feet.f_82479_,ceilingY,feet.f_82481_);return naturalRoof(top)&&mob.fitsAt(new Vec3(feet.f_82479_,ceilingY-2,feet.f_82481_),1.85f);}
    private void ceiling(){
        // Clinging ends after 1200 ticks or once support is gone.
        if(!supportedCeiling(mob.m_20182_())||age>1200){detach();return;}LivingEntity target=mob.m_5448_();
        // While there is no valid target, or while the wait has not elapsed and the target is
        // beyond 12 (about 3.5 blocks), the body only holds its height and lures every 180–360
        // ticks.
        if(!validTarget(target)||now()<ceilingWaitUntil&&mob.m_20280_(target)>12){command=new Vec3(0,Mth.m_14008_(ceilingY-2-mob.m_20186_(),-.08,.08),0);if(target!=null)mob.setInstinctPoint(target.m_146892_());if(now()>=nextLure){mob.behaviourVoice(ModSounds.CEILING_LURE.get(),.65f);nextLure=now()+180+mob.m_217043_().m_188503_(181);}return;}
        // In reach (25) with the head seeing the target, a one-in-three roll tries the tail;
        // otherwise a claw fires if the head is within 2.8, with a 65-tick cooldown.
        if(now()>=nextAttack&&mob.m_20280_(target)<25&&clear(head(),target.m_146892_())){if(mob.m_217043_().m_188503_(3)==0&&startTail())return;if(head().m_82554_(target.m_146892_())<2.8){previousMode=CEILING;phase(CLAW,target.m_146892_());nextAttack=now()+65;return;}}
        // The route is rebuilt every 20 ticks or when empty; cells within 0.10 horizontally (about
        // 0.32 blocks) count as reached.
        if(age%20==1||ceilingRoute.isEmpty())routeCeiling(target.m_20183_());while(!ceilingRoute.isEmpty()&&Vec3.m_82512_(ceilingRoute.peek()).m_82542_(1,0,1).m_82557_(mob.m_20182_().m_82542_(1,0,1))<.10)ceilingRoute.removeFirst();
        // Moves 0.065 per tick toward the next cell. If that step leaves support, it is dropped
        // and the route cleared, so the next tick reroutes.
        Vec3 step=ceilingRoute.isEmpty()?Vec3.f_82478_:Vec3.m_82512_(ceilingRoute.peek()).m_82546_(mob.m_20182_()).m_82542_(1,0,1).m_82541_().m_82490_(.065);Vec3 next=mob.m_20182_().m_82549_(step);if(!supportedCeiling(next)){step=Vec3.f_82478_;ceilingRoute.clear();}
        // A moving head looks 10 steps (0.65) ahead; a still one looks at the target.
        command=new Vec3(step.f_82479_,Mth.m_14008_(ceilingY-2-mob.m_20186_(),-.08,.08),step.f_82481_);if(step.m_82556_()>.0001)mob.setInstinctPoint(mob.m_20182_().m_82549_(step.m_82490_(10)));else mob.setInstinctPoint(target.m_20182_());contactAudio();
        // After 70 ticks the body drops onto a target within 9 that is more than 2.5 below it.
        if(age%120==0)mob.behaviourVoice(mob.m_217043_().m_188499_()?ModSounds.IDLE_BREATH.get():ModSounds.IDLE_EXHALE.get(),.40f);if(age>70&&mob.m_20280_(target)<9&&mob.m_20186_()-target.m_20186_()>2.5)detach();
    }
    /**
     * Breadth-first search over supported cells at roof height, within 10 of start by m_123333_,
     * stopping near 160 visited. It walks parents back from the cell closest to the goal, so the
     * route runs nearest first and excludes start; it is empty if start is closest.
     */
    private void routeCeiling(BlockPos goal){BlockPos start=BlockPos.m_274561_(mob.m_20185_(),ceilingY,mob.m_20189_());BlockPos best=start;Map<BlockPos,BlockPos>parents=new HashMap<>();ArrayDeque<BlockPos>queue=new ArrayDeque<>();queue.add(start);parents.put(start,start);while(!queue.isEmpty()&&parents.size()<160){BlockPos p=queue.removeFirst();if(p.m_123331_(goal)<best.m_123331_(goal))best=p;for(Direction d:Direction.Plane.HORIZONTAL){BlockPos n=p.m_121945_(d);if(!parents.containsKey(n)&&n.m_123333_(start)<=10&&supportedCeiling(new Vec3(n.m_123341_()+.5,ceilingY-2,n.m_123343_()+.5))){parents.put(n,p);queue.add(n);}}}ceilingRoute.clear();for(;!best.equals(start);best=parents.get(best))ceilingRoute.addFirst(best);}
    /**
     * Plays only while the command moves faster than 0.02 per tick (squared 0.0004), every 18th
     * tick.
     */
    private void contactAudio(){if(command.m_82556_()>.0004&&age%18==0)mob.contactSound(ModSounds.BONE_CRACK.get(),mob.m_20182_().m_82520_(0,mob.surfaceMode()==2?1.90:1.20,0),.22f);}
    /**
     * DROP ends on the ground, in water or after 80 ticks; surface planning stays blocked for 300
     * ticks.
     */
    private void detach(){mob.setSurfaceMode(0);mob.m_20242_(false);command=Vec3.f_82478_;phase(DROP,mob.m_20182_());nextSurface=now()+300;}

    /**
     * Replaces normal travel only while controlsMotion holds and m_5776_ is false. It resets
     * f_19789_, moves by command and leaves 60% of it as velocity.
     */
    public boolean travel(Vec3 local){if(mob.m_9236_().m_5776_()||!controlsMotion())return false;mob.m_20242_(true);mob.f_19789_=0;mob.m_6478_(MoverType.SELF,command);mob.m_20256_(command.m_82490_(.60));return true;}
}
