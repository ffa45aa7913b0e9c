/*
 * Runs the scripted activities of one CorvusEntity: emergence, leaving through a portal, a kick at
 * its target with a follow-up throw, and stomping on torches. Each activity is an instinct mode
 * from EMERGE to PORTAL, set through the mob's setInstinct. tick steps the current mode by its
 * instinct age and starts idle torch stomps. afterTick settles the one contact of a kick or stomp,
 * and impactTick then follows a kicked entity until it strikes a wall or another living entity.
 * The contact flag, the cooldown fields and the thrown fields are shared between these calls, and
 * save/load carry over the remaining emergence or portal time.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.CorvusPopulation;
import com.ralronor.thecorvus.util.CorvusRig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class CorvusActivity {
    /**
     * Snapshot taken when a kick lands: the power used, the foot position, the contact point, and
     * the target's m_20184_ and m_21223_ values after the hit. startKick resets lastKick to null.
     */
    public record KickContact(int power, Vec3 foot, Vec3 point, Vec3 velocity, float health) {}

    public KickContact lastKick() {
        return lastKick;
    }

    /**
     * Counts the wall or body hits impactTick has recorded since the last startKick, which resets
     * the count to zero.
     */
    public int impactCount() {
        return impacts;
    }

    /**
     * Instinct mode numbers: active() treats any mode of EMERGE (16) or higher as one of these
     * activities, so all five share that range.
     */
    public static final int EMERGE = 16,
            KICK = 17,
            STOMP = 18,
            STOMP_APPROACH = 19,
            PORTAL = 20;

    private final CorvusEntity mob;

    /**
     * Cooldowns hold absolute now() values before which a kick, an idle stomp or a roar is
     * refused. contact makes afterTick settle a kick or stomp only once per run.
     */
    private long nextKick, nextStomp, nextCry;
    private boolean initialized, contact;

    private BlockPos torch;

    /**
     * Throw tracking: the kicked entity, its start and last sampled positions, the horizontal push
     * direction and the power fraction. impactTick reads these while impactTicks counts down from
     * 24.
     */
    private LivingEntity thrown;
    private Vec3 throwOrigin, throwPrevious, throwDirection;

    private double throwStrength;
    private int impactTicks;
    private KickContact lastKick;
    private int impacts;

    public CorvusActivity(CorvusEntity mob) {
        this.mob = mob;
    }

    private long now() {
        return mob.m_9236_().m_46467_();
    }
    public boolean active() {
        return mob.instinctMode() >= EMERGE;
    }
    /**
     * Every new kick, stomp or portal start needs all of these checks at once, including no busy
     * controller, an execution tick of 0 and a surface mode of 0.
     */
    private boolean ready() {
        return mob.m_6084_() && !mob.m_21525_() && !mob.instincts().busy()
                && !mob.actions().busy() && !mob.social().busy()
                && mob.getExecutionTick() == 0 && mob.surfaceMode() == 0
                && mob.m_20096_() && !mob.m_20069_() && !mob.m_20077_();
    }

    /**
     * load also calls this and then winds the instinct time forward, so a saved emergence restarts
     * with its pose and mode.
     */
    public void beginEmergence() {
        if (mob.m_9236_().m_5776_() || !mob.m_6084_())
            return;

        mob.prepareNaturalSpawnPose();
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.setInstinct(EMERGE, mob.m_20182_());
        mob.m_21561_(false);
    }

    public void finishEmergence() {
        if (mob.instinctMode() == EMERGE)
            mob.setInstinct(CorvusInstinctController.HUNT, Vec3.f_82478_);
    }

    /**
     * A portal starts only while hunger reports busy, and only if a box 2.7 wide and 4.76 tall,
     * standing 0.04 above a point 2.1 ahead, passes m_45756_.
     */
    public boolean beginPortal() {
        if (mob.m_9236_().m_5776_() || !ready() || !mob.hunger().busy() || !mob.fitsAt(mob.m_20182_(), 4.7f))
            return false;

        // front is the m_20154_ vector with y zeroed, normalised and scaled to 2.1, then added to
        // the position; load rebuilds the same point.
        Vec3 front = mob.m_20182_().m_82549_(mob.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(2.1f));
        if (!mob.m_9236_().m_45756_(mob, new AABB(
                front.f_82479_ - 1.35, front.f_82480_ + 0.04, front.f_82481_ - 1.35,
                front.f_82479_ + 1.35, front.f_82480_ + 4.8, front.f_82481_ + 1.35))) {
            return false;
        }

        mob.m_21573_().m_26573_();
        mob.setInstinct(PORTAL, front);
        mob.m_21561_(false);
        mob.silenceForAction();
        return true;
    }

    public void cancelPortal() {
        if (mob.instinctMode() == PORTAL)
            mob.setInstinct(CorvusInstinctController.HUNT, Vec3.f_82478_);
    }

    /**
     * Rolls 0-99: below 45 gives 25, 45-79 gives 50, 80-99 gives 80, for odds of 45%, 35% and 20%.
     * A roll of 62 gives 50. These are the only values startKick accepts.
     */
    public static int kickPower(RandomSource random) {
        int r = random.m_188503_(100);
        return r < 45 ? 25 : r < 80 ? 50 : 80;
    }

    public boolean startKick(int power) {
        LivingEntity t = mob.m_5448_();
        if (mob.rivals().wantsDevour(t))
            return false;
        // Besides the cooldown, the target's m_20280_ must be at most 9 and its height gap at most
        // 1.2.
        if (!ready() || !mob.canHunt(t) || now() < nextKick || !mob.fitsAt(mob.m_20182_(), 4.7f)
                || mob.m_20280_(t) > 9 || Math.abs(t.m_20186_() - mob.m_20186_()) > 1.2 || !mob.m_142582_(t)) {
            return false;
        }

        // Any other value is rejected, so power / 100 in afterTick is always 0.25, 0.5 or 0.8.
        if (power != 25 && power != 50 && power != 80)
            return false;
        // the kick power is carried in the peek side value
        mob.setPeekSide(power);
        mob.setInstinct(KICK, t.m_20182_().m_82520_(0, 0.9, 0));
        mob.m_21573_().m_26573_();
        contact = false;
        lastKick = null;
        impacts = 0;
        // The next kick is allowed 180 to 320 after now().
        nextKick = now() + 180 + mob.m_217043_().m_188503_(141);
        return true;
    }

    public void successfulAttack() {
        // Once the cry cooldown has passed, each call roars with a 35% chance. The next roar is
        // then allowed 200 to 400 later.
        if (now() >= nextCry && mob.m_217043_().m_188503_(100) < 35) {
            mob.behaviourVoice(ModSounds.ROAR.get(), 0.75f);
            nextCry = now() + 200 + mob.m_217043_().m_188503_(201);
        }
    }

    /**
     * The torch must lie within m_82557_ 25 of the mob. Each of the four horizontal neighbours is
     * a stand candidate only if the mob fits there, the block beneath passes the UP-face check and
     * a probed path passes m_77403_. The nearest such candidate wins.
     */
    public boolean startStomp(BlockPos p) {
        if (!ready() || !isTorch(p) || !ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob) || mob.m_20182_().m_82557_(Vec3.m_82539_(p)) > 25)
            return false;

        Vec3 stand = null;
        double best = Double.POSITIVE_INFINITY;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Vec3 c = Vec3.m_82539_(p.m_121945_(d));
            if (!mob.fitsAt(c, 4.7f) || !mob.m_9236_().m_8055_(BlockPos.m_274446_(c).m_7495_())
                    .m_60783_(mob.m_9236_(), BlockPos.m_274446_(c).m_7495_(), Direction.UP)) {
                continue;
            }

            Path path = ((CorvusNavigation) mob.m_21573_()).probe(BlockPos.m_274446_(c));
            if (path != null && path.m_77403_() && mob.m_20182_().m_82557_(c) < best) {
                stand = c;
                best = mob.m_20182_().m_82557_(c);
            }
        }

        if (stand == null)
            return false;

        // The torch is stored for tick and afterTick, and contact is cleared so the coming STOMP
        // can land once.
        torch = p.m_7949_();
        contact = false;
        mob.setInstinct(STOMP_APPROACH, stand);
        mob.m_21573_().m_26573_();
        return true;
    }

    private boolean isTorch(BlockPos p) {
        return p != null && (mob.m_9236_().m_8055_(p).m_60713_(Blocks.f_50081_)
                || mob.m_9236_().m_8055_(p).m_60713_(Blocks.f_50139_));
    }

    /**
     * impactTick runs before the m_6084_ check, so a throw is still followed after that check
     * fails. The first call schedules the first idle stomp 1200 to 2400 later. Each mode branch
     * returns, so only a mob outside these modes reaches the idle stomp search.
     */
    public void tick() {
        if (mob.m_9236_().m_5776_())
            return;

        impactTick();
        if (!initialized) {
            initialized = true;
            nextStomp = now() + 1200 + mob.m_217043_().m_188503_(1201);
        }
        if (!mob.m_6084_())
            return;

        final int mode = mob.instinctMode();
        final float age = mob.instinctTime(0);
        // PORTAL and EMERGE both stop navigation and keep only the vertical velocity, so the mob
        // holds its place for the whole animation.
        if (mode == PORTAL) {
            mob.m_21573_().m_26573_();
            mob.m_7910_(0);
            mob.m_21564_(0);
            mob.m_21570_(0);
            mob.m_20256_(new Vec3(0, mob.m_20184_().f_82480_, 0));

            // When the portal animation ends, the population is deferred until hunger's rest time
            // before m_146870_ is called.
            if (age >= CorvusRig.PORTAL_DURATION && mob.m_9236_() instanceof ServerLevel level) {
                CorvusPopulation.get(level).deferUntil(mob.hunger().restUntil());
                mob.m_146870_();
            }
            return;
        }
        if (mode == EMERGE) {
            mob.m_21573_().m_26573_();
            mob.m_7910_(0);
            mob.m_21564_(0);
            mob.m_21570_(0);
            mob.m_20256_(new Vec3(0, mob.m_20184_().f_82480_, 0));
            // The emergence voice plays once from age 28, guarded by emergenceVoicePlayed. At age
            // 100 the mob returns to HUNT.
            if (age >= 28 && !mob.emergenceVoicePlayed())
                mob.emergenceVoice();
            if (age >= 100)
                finishEmergence();
            return;
        }
        if (mode == KICK) {
            LivingEntity t = mob.m_5448_();
            if (!mob.canHunt(t)) {
                mob.instincts().cancel();
                return;
            }

            // Kick timeline: followStrike runs below age 10, then navigation stops. Up to age 12
            // the aim point eases 35% toward a spot 0.9 above the target. afterTick lands the kick
            // at 14, and the mode ends at 34.
            if (age < 10)
                mob.instincts().followStrike();
            else
                mob.m_21573_().m_26573_();
            if (age <= 12)
                mob.setInstinctPoint(mob.instinctPoint().m_165921_(t.m_20182_().m_82520_(0, 0.9, 0), 0.35));
            if (age >= 34)
                mob.instincts().cancel();
            return;
        }
        if (mode == STOMP_APPROACH || mode == STOMP) {
            // The stomp is abandoned if the torch disappears before contact, griefing is refused,
            // the target's m_20280_ is under 25, or age passes 100.
            if ((!contact && !isTorch(torch)) || !ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob)
                    || (mob.m_5448_() != null && mob.m_20280_(mob.m_5448_()) < 25) || age > 100) {
                mob.instincts().cancel();
                return;
            }

            if (mode == STOMP_APPROACH) {
                Vec3 s = mob.instinctPoint();
                // Within m_82557_ 0.05 of the stand, the mode switches to STOMP aimed 0.12 above
                // the torch's centre. Otherwise it repaths every 12th age value or whenever
                // navigation reports done.
                if (mob.m_20182_().m_82557_(s) < 0.05) {
                    mob.m_21573_().m_26573_();
                    mob.setInstinct(STOMP, Vec3.m_82539_(torch).m_82520_(0, 0.12, 0));
                } else if (mob.m_20182_().m_82557_(s) < 3 && mob.m_21573_().m_26571_()) {
                    // moveTo's path ends a block short (accuracy 1), so the last steps go straight to the stand.
                    mob.m_21566_().m_6849_(s.f_82479_, s.f_82480_, s.f_82481_, 0.5);
                } else if (((int) age) % 12 == 0 || mob.m_21573_().m_26571_())
                    mob.m_21573_().m_26519_(s.f_82479_, s.f_82480_, s.f_82481_, 0.65);
            } else if (age >= 38) {
                // STOMP lasts until age 38; afterTick strikes at age 20.
                mob.instincts().cancel();
            }
            return;
        }

        // The stomp timer is reset before the chance roll, so a skipped or failed search still
        // waits another 1200 to 2400.
        if (!ready() || now() < nextStomp)
            return;

        nextStomp = now() + 1200 + mob.m_217043_().m_188503_(1201);
        // No idle stomp while the target's m_20280_ is under 36, and 65% of rolls skip anyway.
        if ((mob.m_5448_() != null && mob.m_20280_(mob.m_5448_()) < 36) || mob.m_217043_().m_188503_(100) >= 35)
            return;

        java.util.List<BlockPos> list = new java.util.ArrayList<>();
        // Scans an 11x3x11 box around the mob and needs at least 6 torches. Only the nearest four
        // are tried, and the first one startStomp accepts is used.
        for (BlockPos p : BlockPos.m_121940_(mob.m_20183_().m_7918_(-5, -1, -5), mob.m_20183_().m_7918_(5, 1, 5))) {
            if (isTorch(p))
                list.add(p.m_7949_());
        }
        if (list.size() < 6)
            return;

        list.sort(java.util.Comparator.comparingDouble(p -> p.m_123331_(mob.m_20183_())));
        for (BlockPos p : list.subList(0, Math.min(4, list.size())))
            if (startStomp(p))
                return;
    }

    /**
     * The world position of the rig's "rightfoot" bone serves as the contact point for both kicks
     * and stomps.
     */
    private Vec3 foot() {
        return CorvusRig.worldBone(mob, "rightfoot");
    }

    /**
     * True when a block-collider ray from a to b, ignoring fluids, hits nothing.
     */
    private boolean clear(Vec3 a, Vec3 b) {
        return mob.m_9236_().m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /**
     * contact is set before any check, so a missed kick or stomp still uses up its single attempt
     * for that run.
     */
    public void afterTick() {
        if (mob.m_9236_().m_5776_() || !mob.m_6084_() || contact)
            return;

        final int mode = mob.instinctMode();
        final float age = mob.instinctTime(0);
        if (mode == KICK && age >= 14) {
            contact = true;
            LivingEntity t = mob.m_5448_();
            if (!mob.canHunt(t))
                return;

            Vec3 foot = foot();
            AABB b = t.m_20191_();
            // The foot is clamped into the target's box, giving the box point nearest the foot; if
            // the foot is inside, point equals foot. The kick misses if m_82554_ from the foot
            // exceeds 0.6 or either ray is blocked.
            Vec3 point = new Vec3(Mth.m_14008_(foot.f_82479_, b.f_82288_, b.f_82291_),
                    Mth.m_14008_(foot.f_82480_, b.f_82289_, b.f_82292_),
                    Mth.m_14008_(foot.f_82481_, b.f_82290_, b.f_82293_));
            if (foot.m_82554_(point) > 0.6 || !clear(mob.m_20182_().m_82520_(0, 1, 0), point) || !clear(foot, point))
                return;

            double power = mob.peekSide() / 100.0;
            // Damage is 4 + 10 x power: 6.5, 9 or 12 for powers 25, 50 and 80. Knockback strength
            // is 0.7 + 1.7 x power, and lift is 0.12 + 0.2 x power.
            if (t.m_6469_(mob.m_269291_().m_269333_(mob), (float) (4.0 + power * 10.0))) {
                Vec3 away = t.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                t.m_147240_(0.7 + power * 1.7, -away.f_82479_, -away.f_82481_);
                t.m_5997_(0, 0.12 + power * 0.2, 0);
                t.f_19864_ = true;
                lastKick = new KickContact(mob.peekSide(), foot, point, t.m_20184_(), t.m_21223_());
                thrown = t;
                throwOrigin = t.m_20182_();
                throwPrevious = throwOrigin;
                throwDirection = away;
                throwStrength = power;
                // Arms impactTick for 24 calls with the state just recorded.
                impactTicks = 24;
                mob.contactSound(ModSounds.BODY_LAND.get(), point, 0.8f);
                successfulAttack();
            }
            return;
        }
        if (mode != STOMP || age < 20)
            return;

        contact = true;
        if (!isTorch(torch) || !ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob))
            return;

        // The torch is struck with m_46953_ only if m_82554_ from the foot to 0.12 above its
        // centre is under 0.65 and a ray from 0.8 above the mob is clear.
        Vec3 point = Vec3.m_82539_(torch).m_82520_(0, 0.12, 0);
        if (foot().m_82554_(point) < 0.65 && clear(mob.m_20182_().m_82520_(0, 0.8, 0), point))
            mob.m_9236_().m_46953_(torch, true, mob);
    }
    /**
     * Looks up the thecorvus:kick_impact damage type in the level's registry on each call, with
     * the mob as source.
     */
    private DamageSource impactSource() {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("thecorvus", "kick_impact"));
        return new DamageSource(mob.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), mob);
    }

    /**
     * Tracking ends when the countdown runs out or the thrown entity fails any check. While it
     * stays within m_82557_ 0.36 of its origin, only the previous position is updated.
     */
    private void impactTick() {
        if (thrown == null)
            return;
        if (--impactTicks <= 0 || !thrown.m_6084_() || thrown.m_213877_()
                || !mob.canHunt(thrown) || thrown.m_9236_() != mob.m_9236_() || thrown.m_20069_()) {
            thrown = null;
            return;
        }

        Vec3 current = thrown.m_20182_(), velocity = thrown.m_20184_();
        if (current.m_82557_(throwOrigin) < 0.36) {
            throwPrevious = current;
            return;
        }

        Vec3 travel = current.m_82546_(throwPrevious);
        // Speed is the larger of the m_165924_ values of the last step and the current velocity.
        // Below 0.18 with no wall contact, the throw counts as spent and tracking stops without
        // damage.
        double speed = Math.max(travel.m_165924_(), velocity.m_165924_());
        // nearWall is true when the entity's box, shifted 0.04 along the push direction and passed
        // through m_82406_ 0.02, fails m_45756_.
        boolean nearWall = !mob.m_9236_().m_45756_(thrown,
                thrown.m_20191_().m_82383_(throwDirection.m_82490_(0.04)).m_82406_(0.02));
        if (speed < 0.18 && !thrown.f_19862_ && !nearWall) {
            thrown = null;
            return;
        }

        boolean wall = thrown.f_19862_ || nearWall;
        LivingEntity collision = null;
        // Candidates lie in the box stretched back along the step and grown by 0.08, excluding the
        // thrown entity and the mob. Each candidate's box grows by half the thrown entity's width
        // and height. A hit counts if the mid-height segment from the previous to the current
        // position starts inside it, ends inside it or crosses it, and a ray at 0.8 height is
        // clear.
        for (LivingEntity other : mob.m_9236_().m_6443_(LivingEntity.class,
                thrown.m_20191_().m_82369_(travel.m_82490_(-1)).m_82400_(0.08),
                e -> e != thrown && e != mob && e.m_6084_() && !e.m_5833_()
                        && (!(e instanceof Player player) || !player.m_7500_()))) {
            Vec3 from = throwPrevious.m_82520_(0, thrown.m_20206_() * 0.5, 0);
            Vec3 to = current.m_82520_(0, thrown.m_20206_() * 0.5, 0);
            AABB swept = other.m_20191_().m_82377_(thrown.m_20205_() * 0.5, thrown.m_20206_() * 0.5, thrown.m_20205_() * 0.5);
            if ((swept.m_82390_(from) || swept.m_82390_(to) || swept.m_82371_(from, to).isPresent())
                    && clear(current.m_82520_(0, 0.8, 0), other.m_20182_().m_82520_(0, 0.8, 0))) {
                collision = other;
                break;
            }
        }
        if (wall || collision != null) {
            impacts++;
            // Impact damage is 1 + 7 x power: 2.75, 4.5 or 6.6. The struck entity takes 65% of
            // that (4.5 becomes 2.925), unless rivals are engaged and disallow it. A single impact
            // ends tracking.
            float damage = (float) (1.0 + throwStrength * 7.0);
            thrown.m_6469_(impactSource(), damage);
            if (collision != null && (!mob.rivals().engaged() || mob.rivals().allowsTarget(collision)))
                collision.m_6469_(impactSource(), damage * 0.65f);
            mob.contactSound(ModSounds.HEAD_IMPACT.get(), current, 0.75f);
            thrown = null;
        } else {
            throwPrevious = current;
        }
    }
    /**
     * Remaining time is stored as at least 1, since load treats only values above 0 as active.
     * Emergence saved at age 30 stores 70, and load resumes at age 30.
     */
    public void save(CompoundTag tag) {
        if (mob.instinctMode() == EMERGE)
            tag.m_128405_("CorvusEmergenceRemaining", Math.max(1, 100 - (int) mob.instinctTime(0)));
        if (mob.instinctMode() == PORTAL)
            tag.m_128405_("CorvusPortalRemaining", Math.max(1, CorvusRig.PORTAL_DURATION - (int) mob.instinctTime(0)));
    }

    public void load(CompoundTag tag) {
        if (tag.m_128451_("CorvusEmergenceRemaining") > 0) {
            beginEmergence();
            mob.resumeInstinctTime(100 - Math.min(100, tag.m_128451_("CorvusEmergenceRemaining")));
        }
        if (tag.m_128451_("CorvusPortalRemaining") > 0) {
            // The portal point is rebuilt 2.1 ahead without beginPortal's space checks.
            mob.setInstinct(PORTAL, mob.m_20182_().m_82549_(
                    mob.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(2.1f)));
            mob.resumeInstinctTime(CorvusRig.PORTAL_DURATION - Math.min(CorvusRig.PORTAL_DURATION, tag.m_128451_("CorvusPortalRemaining")));
        }
    }
}
