/*
 * Counts player kills by the mob and, after a random 1 to 3 of them, starts a timed rest in which
 * the mob flees from the kill spot. killed and withdrawFrom both start that period, retaliate ends
 * it early, and tick must run every tick to steer the flight and to clear state once it expires.
 * During the flight, tick replans a reachable spot away from the origin at set intervals and, once
 * 48 blocks out, tries a portal. save and load keep the counters, end time and origin but not the
 * current destination, so a new plan is made after loading.
 */
package com.ralronor.thecorvus.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class CorvusHunger {
  private final CorvusEntity mob;
  private int meals;
  private int goal;
  /**
   * Absolute time against now(); 0 means no period, which lets tick return at once.
   */
  private long restUntil;
  private long nextPlan;
  private boolean escaping;
  private Vec3 origin = Vec3.f_82478_;
  private Vec3 destination;

  public CorvusHunger(CorvusEntity mob) { this.mob = mob; }
  private long now() { return mob.m_9236_().m_46467_(); }
  public boolean busy() { return restUntil > now(); }
  public boolean escaping() { return busy() && escaping; }
  public long restUntil() { return restUntil; }
  public int meals() { return meals; }

  public void killed(LivingEntity target) {
    if (!(target instanceof Player) || mob.m_9236_().m_5776_()) return;
    // A goal of 0 means unset, as for a new mob or a loaded one.
    if (goal == 0) goal = 1 + mob.m_217043_().m_188503_(3);
    if (++meals < goal) return;

    meals = 0;
    goal = 1 + mob.m_217043_().m_188503_(3);
    origin = target.m_20182_();
    destination = null;
    escaping = true;
    // Rest lasts 2400 to 6000 ticks.
    restUntil = now() + 2400L + mob.m_217043_().m_188503_(3601);
    // Makes the first flight plan happen on the next tick.
    nextPlan = now() + 1L;

    // Cancels the other controllers and the target so nothing pulls the mob back into action.
    mob.actions().cancel();
    mob.social().cancel();
    mob.instincts().cancel();
    mob.m_6710_(null);
    mob.m_21561_(false);
    mob.silenceForAction();
  }

  public void withdrawFrom(Vec3 source, int durationTicks) {
    if (mob.m_9236_().m_5776_()) return;
    origin = source;
    destination = null;
    escaping = true;
    // Short requests are raised to a floor, so a duration of 50 becomes 200 ticks.
    restUntil = now() + Math.max(200, durationTicks);
    nextPlan = now() + 1L;
    mob.actions().cancel();
    mob.social().cancel();
    mob.instincts().cancel();
    mob.m_6710_(null);
    mob.m_21561_(false);
    mob.silenceForAction();
  }

  public void retaliate() {
    // Late in a portal instinct (time above 32), retaliation leaves the rest untouched.
    if (mob.instinctMode() == CorvusActivity.PORTAL && mob.instinctTime(0.0f) > 32.0f) return;
    if (busy()) {
      mob.activity().cancelPortal();
      // Zeroing the end time ends the period, and tick then skips all work.
      restUntil = 0L;
      escaping = false;
      destination = null;
      mob.m_21573_().m_26573_();
    }
  }

  public void tick() {
    if (restUntil == 0L) return;
    // Runs once when the period expires and resets everything, so later ticks return early.
    if (!busy()) {
      restUntil = 0L;
      escaping = false;
      destination = null;
      mob.m_21573_().m_26573_();
      return;
    }
    // Cleared on every tick so that other logic cannot re-arm the mob while it rests.
    mob.m_6710_(null);
    mob.m_21561_(false);
    if (mob.getExecutionTick() > 0 || mob.m_21525_()) return;
    if (mob.instinctMode() == CorvusActivity.PORTAL) return;
    if (now() < nextPlan) return;
    // Reached after a portal has begun; from then on the mob just stands still.
    if (!escaping) {
      mob.m_21573_().m_26573_();
      return;
    }
    // Far enough from the meal spot (48 blocks): try to leave through a portal
    if (mob.m_20182_().m_82557_(origin) >= 2304.0D && mob.activity().beginPortal()) {
      escaping = false;
      mob.m_21573_().m_26573_();
      return;
    }
    // Keeps the current route while the mob is more than about 1.4 blocks from it and navigation
    // is still running; it is checked again in 20 ticks.
    if (destination != null && mob.m_20182_().m_82557_(destination) > 2.0D && !mob.m_21573_().m_26571_()) {
      nextPlan = now() + 20L;
      return;
    }
    // Horizontal unit vector away from the origin; when the mob stands on the origin this is near
    // zero, so a random heading is used.
    Vec3 away = mob.m_20182_().m_82546_(origin).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
    if (away.m_82556_() < 0.1D) {
      away = new Vec3(1.0D, 0.0D, 0.0D).m_82524_(mob.m_217043_().m_188501_() * 6.28f);
    }
    Path best = null;
    Vec3 point = null;
    double bestScore = -Double.MAX_VALUE;
    // Sample headings around the flee direction and keep the reachable spot farthest from the origin
    for (double angle : new double[] { 0.0D, 0.7D, -0.7D, 1.4D, -1.4D, 2.2D, -2.2D, Math.PI }) {
      // Each heading aims 12 to 20 blocks out.
      Vec3 guess = mob.m_20182_().m_82549_(away.m_82524_((float) angle).m_82490_(12 + mob.m_217043_().m_188503_(9)));
      // Scans from 3 above to 5 below for standable ground the mob fits on.
      for (int dy = 3; dy >= -5; --dy) {
        BlockPos pos = BlockPos.m_274561_(guess.f_82479_, guess.f_82480_ + dy, guess.f_82481_);
        if (!mob.m_9236_().m_46805_(pos) || !mob.m_9236_().m_6425_(pos).m_76178_() ||
            !mob.m_9236_().m_8055_(pos.m_7495_()).m_60783_(mob.m_9236_(), pos.m_7495_(), Direction.UP) ||
            !mob.fitsAt(Vec3.m_82539_(pos), 1.85f)) continue;
        Path route = ((CorvusNavigation) mob.m_21573_()).probe(pos);
        if (route != null && route.m_77403_()) {
          // Farther from the origin is better and a bigger route value costs 0.6 each, e.g. 18
          // away with 10 gives 12.
          double score = pos.m_123331_(BlockPos.m_274446_(origin)) - 0.6D * route.m_77398_();
          if (score > bestScore) { bestScore = score; best = route; point = Vec3.m_82539_(pos); }
          // Only the first reachable height counts for each heading.
          break;
        }
      }
    }
    if (best != null) {
      destination = point;
      mob.m_21573_().m_26536_(best, 1.25D);
    }
    // A new plan is made 40 ticks later, whether or not a spot was found.
    nextPlan = now() + 40L;
  }

  /**
   * The destination is not stored.
   */
  public void save(CompoundTag tag) {
    tag.m_128405_("Meals", meals);
    tag.m_128405_("MealGoal", goal);
    tag.m_128356_("RestUntil", restUntil);
    tag.m_128379_("MealEscape", escaping);
    tag.m_128347_("MealX", origin.f_82479_);
    tag.m_128347_("MealY", origin.f_82480_);
    tag.m_128347_("MealZ", origin.f_82481_);
  }

  public void load(CompoundTag tag) {
    meals = Math.max(0, tag.m_128451_("Meals"));
    // Clamped to 0..3, so a bad value falls back to unset or a valid goal.
    goal = Math.max(0, Math.min(3, tag.m_128451_("MealGoal")));
    restUntil = tag.m_128454_("RestUntil");
    escaping = tag.m_128471_("MealEscape");
    origin = new Vec3(tag.m_128459_("MealX"), tag.m_128459_("MealY"), tag.m_128459_("MealZ"));
  }
}
