/*
 * Drives a corvus mob's social episodes with one nearby player: a playful stalk, flank, watch,
 * retreat and hide cycle, a slow curious watch-and-approach, a night visit to a player's home
 * window, and startle or leave exits. beforeTick is the single per-tick entry point: while idle it
 * rolls the timed chances to start an episode, and while busy it advances the current mode stored
 * on the mob. Every mode change goes through phase, which resets the per-phase age counter that
 * the tick timers read. Exits put the player in the avoiding map until a deadline. save and load
 * persist only the next-episode deadlines and those avoid entries, not the active mode.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.CorvusHomes;
import com.ralronor.thecorvus.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CorvusSocialController {
    /**
     * Mode codes passed to mob.setSocial and read back through mob.socialMode(); NONE means idle,
     * and busy() tests only for that.
     */
    public static final int NONE = 0, PLAY_STALK = 1, PLAY_WATCH = 2, PLAY_RETREAT = 3, PLAY_HIDE = 4,
            PLAY_FLANK = 5, CURIOUS_WATCH = 6, CURIOUS_APPROACH = 7, HOME_APPROACH = 8, LEAVE = 9,
            STARTLE = 10, FEAR_RETREAT = 11;

    private final CorvusEntity mob;
    private LivingEntity subject;
    private Vec3 destination;
    private CorvusActionController.WindowVisit window;
    /**
     * age counts ticks since the last phase call and drives every mode's timeouts; rounds is
     * incremented on each finished play retreat.
     */
    private int age, rounds;
    /**
     * Absolute deadlines on the now() clock: ends caps the current episode, the three next* values
     * gate new episodes, and autonomyDelayedUntil backs autonomyDelayed().
     */
    private long ends, nextPlay, nextCurious, nextHome, autonomyDelayedUntil;
    private boolean initialized;
    /**
     * Player UUID to the now() value until which that player is avoided; entries are written with
     * merge(Math::max) so a later deadline is never shortened.
     */
    private final Map<UUID, Long> avoiding = new HashMap<>();

    public CorvusSocialController(CorvusEntity mob) { this.mob = mob; }
    private long now() { return mob.m_9236_().m_46467_(); }

    public boolean busy() { return mob.socialMode() != NONE; }
    public LivingEntity subject() { return subject; }
    public boolean locked() {
        int mode = mob.socialMode();
        return mode == PLAY_WATCH || mode == CURIOUS_WATCH || mode == STARTLE
                || (mode == PLAY_HIDE && destination != null && mob.m_20182_().m_82557_(destination) < 0.7);
    }
    public boolean avoids(LivingEntity target) { return avoiding.getOrDefault(target.m_20148_(), 0L) > now(); }
    public float compactAmount() { return 1.0F; }
    public boolean autonomyDelayed() { return now() < autonomyDelayedUntil; }
    /**
     * Also sets initialized so beforeTick's first-tick seeding does not overwrite the delayed
     * deadlines.
     */
    public void delayAutonomy(int ticks) {
        autonomyDelayedUntil = now() + ticks;
        initialized = true;
        nextHome = nextCurious = nextPlay = now() + ticks;
    }

    /**
     * Shared gate for every episode start; the player != null test comes before canHunt and
     * hostile, so a null target fails without reaching those calls.
     */
    private boolean ready(LivingEntity player) {
        return !busy() && !mob.rivals().engaged() && mob.m_6084_() && !mob.m_21525_() && mob.m_20096_()
                && !mob.m_20069_() && mob.surfaceMode() == 0 && mob.getExecutionTick() == 0
                && !mob.actions().busy() && !mob.instincts().busy() && player != null
                && mob.canHunt(player) && !mob.actions().hostile(player) && player.m_9236_() == mob.m_9236_()
                && mob.fitsAt(mob.m_20182_(), 4.7F);
    }
    /**
     * All mode changes pass through here, so age restarts at 0 and the old destination is
     * replaced; the focus falls back to the mob's own position when no subject is set.
     */
    private void phase(int mode, Vec3 goal, int pose) {
        age = 0;
        destination = goal;
        mob.setSocial(mode, pose, subject == null ? mob.m_20182_() : subject.m_146892_());
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
    }

    public boolean startPlay(LivingEntity player) {
        // Distance window of 36 to 900 on the m_20280_ measure, the same measure held in
        // distanceSqr below (6² and 30²).
        if (!ready(player) || mob.m_20280_(player) < 36.0 || mob.m_20280_(player) > 900.0) return false;
        subject = player;
        rounds = 0;
        ends = now() + 400 + mob.m_217043_().m_188503_(301);
        // Starting a play session also pushes the next play attempt out, even though beforeTick
        // already rescheduled it before calling here.
        nextPlay = now() + 1800 + mob.m_217043_().m_188503_(1801);
        mob.m_6710_(player);
        mob.silenceForAction();
        phase(PLAY_STALK, null, 1);
        return true;
    }

    public boolean startCurious(LivingEntity player) {
        if (!ready(player) || mob.m_20280_(player) < 25.0 || mob.m_20280_(player) > 900.0) return false;
        subject = player;
        ends = now() + 300 + mob.m_217043_().m_188503_(301);
        nextCurious = now() + 3600 + mob.m_217043_().m_188503_(3601);
        mob.m_6710_(player);
        mob.silenceForAction();
        phase(CURIOUS_WATCH, null, 2);
        return true;
    }

    public boolean startHomeVisit(ServerPlayer player, BlockPos home) {
        if (!ready(player) || home.m_123331_(player.m_20183_()) > 1024 || home.m_123331_(mob.m_20183_()) > 6400) return false;
        // A null window from the action controller aborts the visit before any state is touched.
        window = mob.actions().quietWindow(player, home);
        if (window == null) return false;
        subject = player;
        ends = now() + 400;
        mob.m_6710_(player);
        mob.silenceForAction();
        phase(HOME_APPROACH, window.stand(), 2);
        return true;
    }

    public void cancel() {
        mob.m_21573_().m_26573_();
        mob.setSocial(NONE, mob.socialPose(), mob.socialFocus());
        destination = null;
        window = null;
        subject = null;
    }

    /**
     * Only an attacker that was the focus of social behaviour or was being avoided ends the
     * episode; its avoid entry is dropped so the mob can target it, and new episodes are held off
     * for at least 2400 and 3600 ticks.
     */
    public void onHurt(Entity attacker) {
        if (!(attacker instanceof LivingEntity living)) return;
        boolean wasSocial = busy() || avoids(living);
        avoiding.remove(living.m_20148_());
        if (wasSocial) {
            cancel();
            nextPlay = Math.max(nextPlay, now() + 2400);
            nextCurious = Math.max(nextCurious, now() + 3600);
            mob.m_6710_(living);
            mob.m_21561_(true);
        }
    }

    /**
     * True only when the block ray from one point to the other hits nothing, fluids ignored.
     */
    private boolean clear(Vec3 from, Vec3 to) {
        return mob.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                .m_6662_() == HitResult.Type.MISS;
    }

    // Finds a standable, reachable spot near the wanted point, scanning from two blocks above to three below.
    private Vec3 ground(Vec3 wanted) {
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos pos = BlockPos.m_274561_(wanted.f_82479_, wanted.f_82480_ + dy, wanted.f_82481_);
            if (!mob.m_9236_().m_46805_(pos)) continue;
            if (!mob.m_9236_().m_8055_(pos.m_7495_()).m_60783_(mob.m_9236_(), pos.m_7495_(), Direction.UP)) continue;
            Vec3 at = Vec3.m_82539_(pos);
            if (!mob.fitsAt(at, 4.7F)) continue;
            Path path = ((CorvusNavigation) mob.m_21573_()).probe(pos);
            if (path != null && path.m_77403_()) return at;
        }
        return null;
    }

    // Picks the spot farthest from the subject, penalising distance from the mob; optionally only spots out of the subject's sight.
    private Vec3 retreat(boolean hidden) {
        // Unit vector pointing from the subject to the mob, flattened to the horizontal plane.
        Vec3 away = mob.m_20182_().m_82546_(subject.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        Vec3 best = null;
        // Starts far below any real value so the first valid point always wins; returns null when
        // no candidate passes.
        double score = -1e9;
        // Seven headings around that vector times three radii give 21 candidate spots, each
        // snapped to ground or skipped.
        for (float turn : new float[]{0, .7F, -.7F, 1.4F, -1.4F, 2.2F, -2.2F})
            for (int radius : new int[]{5, 9, 13}) {
                Vec3 point = ground(mob.m_20182_().m_82549_(away.m_82524_(turn).m_82490_(radius)));
                if (point == null) continue;
                // A spot counts as hidden when the ray from the subject's m_146892_ point to two
                // blocks above the spot is blocked.
                boolean obscured = !clear(subject.m_146892_(), point.m_82520_(0, 2, 0));
                if (hidden && !obscured) continue;
                // Example: a spot 10 from the subject and 5 from the mob scores 100 − 25 × 0.35 =
                // 91.25, so distance from the subject outweighs the walk needed.
                double value = point.m_82557_(subject.m_20182_()) - point.m_82557_(mob.m_20182_()) * .35;
                if (value > score) {
                    score = value;
                    best = point;
                }
            }
        return best;
    }

    private void walk(double speed) {
        if (destination == null) return;
        // Re-paths on ages 1, 13, 25 and so on, or whenever m_26571_ reports true, rather than
        // every tick.
        if (age % 12 == 1 || mob.m_21573_().m_26571_())
            mob.m_21573_().m_26536_(mob.m_21573_().m_7864_(BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_), 0), speed);
    }
    private boolean arrived() { return destination != null && mob.m_20182_().m_82557_(destination) < 0.7; }

    /**
     * Used when a quiet home watch ends or cannot start; the subject gets a 1200-tick avoid
     * window.
     */
    public void leaveQuietVisit(LivingEntity player) {
        subject = player;
        beginLeave(1200);
    }

    private void beginLeave(int grace) {
        Vec3 point = retreat(false);
        // If no retreat spot exists, point is null and the LEAVE phase just waits out its 240-tick
        // ends without walking.
        avoiding.put(subject.m_20148_(), now() + grace);
        mob.m_6710_(null);
        ends = now() + 240;
        phase(LEAVE, point, mob.socialPose() == 0 ? 2 : mob.socialPose());
    }

    private void frighten() {
        mob.silenceForAction();
        mob.behaviourVoice(ModSounds.HISS.get(), .85F);
        phase(STARTLE, retreat(false), 3);
    }

    public void beforeTick() {
        if (mob.m_9236_().m_5776_()) return;
        // Expired avoid entries are purged only every 1200 ticks of f_19797_, so avoids() must
        // still compare against now().
        if (mob.f_19797_ % 1200 == 0) avoiding.entrySet().removeIf(e -> e.getValue() <= now());
        if (!initialized) {
            initialized = true;
            nextHome = now() + 40 + mob.m_217043_().m_188503_(160);
            // Play and curious are eligible from the next tick, while the home check waits a
            // random extra delay from 40 ticks.
            nextPlay = nextCurious = now() + 1;
        }
        // Any state the mob cannot socialise in aborts an active episode and keeps the subject
        // avoided for at least 400 more ticks.
        if (!mob.m_6084_() || mob.m_21525_() || mob.getExecutionTick() > 0 || mob.m_20069_() || mob.surfaceMode() > 0) {
            if (busy()) {
                if (subject != null) {
                    avoiding.merge(subject.m_20148_(), now() + 400, Math::max);
                    mob.m_6710_(null);
                }
                cancel();
            }
            return;
        }
        if (!busy()) {
            if (mob.actions().busy() || mob.instincts().busy()) return;
            if (now() >= nextHome && mob.m_9236_() instanceof ServerLevel level) {
                // The next home check is rescheduled before the roll, so a failed or skipped
                // attempt still waits.
                nextHome = now() + 1200 + mob.m_217043_().m_188503_(1201);
                if (level.m_46462_()) for (ServerPlayer player : level.m_6907_()) {
                    CorvusHomes data = CorvusHomes.get(level.m_7654_());
                    BlockPos home = data.home(player.m_20148_(), level);
                    // Each player needs a home, a ready visit cooldown and an m_188503_(4) roll of
                    // 0; the first successful start stops the loop.
                    if (home == null || !data.visitReady(player.m_20148_(), now()) || mob.m_217043_().m_188503_(4) != 0) continue;
                    if (startHomeVisit(player, home)) {
                        data.visited(player.m_20148_(), now(), 1 + mob.m_217043_().m_188503_(3));
                        return;
                    }
                }
            }
            LivingEntity target = mob.m_5448_();
            // The current target must pass ready and sit between 64 and 576 (8² and 24²) before
            // either roll is tried.
            if (!ready(target) || mob.m_20280_(target) < 64 || mob.m_20280_(target) > 576) return;
            if (now() >= nextCurious) {
                nextCurious = now() + 2400 + mob.m_217043_().m_188503_(2401);
                // Curious is tried first with a 3-in-100 roll; if it starts, play is not rolled
                // this tick.
                if (mob.m_217043_().m_188503_(100) < 3 && startCurious(target)) return;
            }
            if (now() >= nextPlay) {
                nextPlay = now() + 1800 + mob.m_217043_().m_188503_(1801);
                if (mob.m_217043_().m_188503_(100) < 10) startPlay(target);
            }
            return;
        }
        // Losing the subject, or another controller becoming busy, ends the episode without an
        // avoid entry.
        if (subject == null || !Utils.isValidTarget(subject) || subject.m_9236_() != mob.m_9236_()
                || mob.actions().busy() || mob.instincts().busy()) { cancel(); return; }
        int mode = mob.socialMode();
        age++;
        mob.setSocialFocus(subject.m_146892_());
        // Exit modes are excluded here so a leaving or fleeing mob is not restarted into LEAVE
        // each tick.
        if (mode != LEAVE && mode != STARTLE && mode != FEAR_RETREAT && !mob.fitsAt(mob.m_20182_(), 4.7F)) {
            beginLeave(400);
            return;
        }
        if (mode != LEAVE && mode != STARTLE && mode != FEAR_RETREAT && now() >= ends) {
            // Play episodes leave with a 400-tick avoid grace, curious and home episodes with
            // 1200.
            beginLeave(mode == PLAY_STALK || mode == PLAY_WATCH || mode == PLAY_HIDE || mode == PLAY_RETREAT
                    || mode == PLAY_FLANK ? 400 : 1200);
            return;
        }
        double distanceSqr = mob.m_20280_(subject);
        // Closer than 3.2 blocks (distanceSqr 10.24) during curious modes triggers the startle.
        if ((mode == CURIOUS_WATCH || mode == CURIOUS_APPROACH) && distanceSqr < 3.2 * 3.2) { frighten(); return; }
        if (mode == PLAY_STALK) {
            // 23.04 is 4.8², so the stalk breaks off into a retreat once the player is within 4.8.
            if (distanceSqr < 23.04) { phase(PLAY_RETREAT, retreat(false), 1); return; }
            if (age % 16 == 1) destination = ground(subject.m_20182_());
            walk(0.65);
            if (age > 70) {
                // Flank target is 8 blocks from the subject along its flattened m_20252_ vector;
                // if no ground is found there the mob just watches.
                Vec3 ahead = ground(subject.m_20182_().m_82549_(subject.m_20252_(1.0F).m_82542_(1, 0, 1).m_82541_().m_82490_(8)));
                if (ahead != null) phase(PLAY_FLANK, ahead, 1);
                else phase(PLAY_WATCH, null, 1);
            }
        } else if (mode == PLAY_FLANK) {
            walk(0.8);
            if (arrived() || age > 100) phase(PLAY_WATCH, null, 1);
        } else if (mode == PLAY_WATCH) {
            if (distanceSqr < 16) { phase(PLAY_RETREAT, retreat(false), 1); return; }
            if (age > 50) {
                Vec3 hide = retreat(true);
                // With no hidden spot available the cycle loops back to stalking.
                phase(hide == null ? PLAY_STALK : PLAY_HIDE, hide, 1);
            }
        } else if (mode == PLAY_RETREAT) {
            walk(1.15);
            if (arrived() || age > 100) {
                rounds++;
                Vec3 hide = retreat(true);
                phase(hide == null ? PLAY_WATCH : PLAY_HIDE, hide, 1);
            }
        } else if (mode == PLAY_HIDE) {
            walk(0.85);
            if (arrived()) {
                mob.m_21573_().m_26573_();
                // Once at the hide spot it stays put until 90 ticks have passed; if it never
                // arrives, 160 ticks end the hide.
                if (age > 90) phase(PLAY_STALK, null, 1);
            } else if (age > 160) phase(PLAY_STALK, null, 1);
        } else if (mode == CURIOUS_WATCH) {
            if (age > 65) phase(CURIOUS_APPROACH, null, 2);
        } else if (mode == CURIOUS_APPROACH) {
            // Approaches only while farther than 7 blocks (49); inside that it stops and returns
            // to watching after 100 ticks.
            if (distanceSqr > 49) {
                if (age % 20 == 1) destination = ground(subject.m_20182_());
                walk(0.28);
            } else {
                mob.m_21573_().m_26573_();
                if (age > 100) phase(CURIOUS_WATCH, null, 2);
            }
        } else if (mode == HOME_APPROACH) {
            walk(0.5);
            if (arrived()) {
                // Subject and window are copied before cancel() clears them, since both are needed
                // for the hand-off.
                LivingEntity player = subject;
                CorvusActionController.WindowVisit site = window;
                cancel();
                if (!mob.actions().beginQuietWatch(player, site)) leaveQuietVisit(player);
            }
        } else if (mode == STARTLE) {
            // Small hop toward the escape point before fleeing.
            if (age == 2 && destination != null) {
                // Horizontal step of 0.22 toward the escape point, applied once on tick 2 only if
                // the mob fits at the shifted spot.
                Vec3 back = destination.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.22);
                if (mob.fitsAt(mob.m_20182_().m_82549_(back), 1.85F)) mob.m_20256_(back.m_82520_(0, 0.1, 0));
            }
            if (age >= 12) {
                // After 12 ticks the startle becomes a flight capped at 200 ticks, with the
                // subject avoided for 1200.
                avoiding.put(subject.m_20148_(), now() + 1200);
                mob.m_6710_(null);
                phase(FEAR_RETREAT, destination, 3);
                ends = now() + 200;
            }
        } else if (mode == FEAR_RETREAT || mode == LEAVE) {
            walk(1.15);
            // Ends on arrival or at the deadline, which also covers a null destination.
            if (arrived() || now() >= ends) cancel();
        }
    }

    public double speed() {
        // Retreating modes run at 1.25, the curious approach at 0.28, and all others at 0.65.
        return mob.socialMode() == FEAR_RETREAT || mob.socialMode() == LEAVE || mob.socialMode() == PLAY_RETREAT ? 1.25 : mob.socialMode() == CURIOUS_APPROACH ? 0.28 : 0.65;
    }

    public void save(CompoundTag root) {
        root.m_128356_("SocialPlay", nextPlay);
        root.m_128356_("SocialCurious", nextCurious);
        root.m_128356_("SocialHome", nextHome);
        ListTag list = new ListTag();
        avoiding.forEach((id, time) -> {
            if (time > now()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("Player", id);
                entry.m_128356_("Until", time);
                list.add(entry);
            }
        });
        // The active mode is not saved, so a reload mid-episode is turned into a 400-tick avoid of
        // that subject instead.
        if (busy() && subject != null) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Player", subject.m_20148_());
            tag.m_128356_("Until", now() + 400);
            list.add(tag);
        }
        root.m_128365_("CorvusSocialAvoid", list);
    }

    public void load(CompoundTag root) {
        nextPlay = root.m_128454_("SocialPlay");
        nextCurious = root.m_128454_("SocialCurious");
        nextHome = root.m_128454_("SocialHome");
        // initialized follows m_128441_ on the SocialPlay key; when it is false, beforeTick
        // reseeds the deadlines on its next run.
        initialized = root.m_128441_("SocialPlay");
        avoiding.clear();
        for (Tag item : root.m_128437_("CorvusSocialAvoid", 10)) {
            CompoundTag tag = (CompoundTag) item;
            // Entries missing a Player UUID are skipped, and duplicates keep the later deadline.
            if (tag.m_128403_("Player")) avoiding.merge(tag.m_128342_("Player"), tag.m_128454_("Until"), Math::max);
        }
    }
}
