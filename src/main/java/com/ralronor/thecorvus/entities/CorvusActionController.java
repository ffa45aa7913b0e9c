/*
 * Runs the creature's siege of a player who is behind a door or window. It finds an entrance,
 * approaches, knocks, watches, rages and breaks through, then scratches or bites, and it can also
 * flee and make a deceptive return. beforeTick chooses and steers actions, and afterTick advances
 * the timed ones. Both change state only through phase or cancel, and each of those bumps
 * actionRevision so a step can tell whether a callback it made has already switched or ended the
 * action. site, victim and the per-player CorvusEncounter memories are shared by all these paths,
 * and save and load carry the memories and any pending deceptive return across reloads.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.BloodEffects;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.CorvusCombat;
import com.ralronor.thecorvus.util.CorvusContact;
import com.ralronor.thecorvus.util.CorvusEncounter;
import com.ralronor.thecorvus.util.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.ForgeEventFactory;

public final class CorvusActionController {
    private final CorvusEntity mob;
    /**
     * The entrance being worked on. It is null during bites and when RETURN begins, until
     * retreatTick finds a new entrance.
     */
    private Site site;
    private boolean shieldBite;
    private LivingEntity victim;
    /**
     * phase and cancel increment this. afterTick keeps a copy before it calls tap, breakSurface or
     * strike, and stops if the value changed underneath it.
     */
    private long actionRevision;
    /**
     * age counts ticks within the current phase and has limits of 180 on approach, 100 in a hole
     * and 400 on return. ignore counts watch ticks without attention, and knocks is the tap count
     * given to each knock phase.
     */
    private int age, ignore, seenTicks, knocks, tapsPlayed;
    /**
     * Deadlines compared against the value read as now; zero means the step is due at once.
     */
    private long nextSearch, nextBite, nextScratch;

    /**
     * Returns the player's record and creates it on first use. Eviction runs only for a new id,
     * and if the filter excludes every entry then nothing is removed and the map grows past 128.
     */
    public CorvusEncounter memory(UUID id) {
        // When the table is full, drop the oldest encounter that is neither avoided nor the current victim
        if (!memories.containsKey(id) && memories.size() >= 128) {
            long now = mob.m_9236_().m_46467_();
            memories.entrySet().stream()
                    .filter(e -> !e.getValue().avoids(now) && (victim == null || !victim.m_20148_().equals(e.getKey())))
                    .min(Comparator.comparingLong((Map.Entry<UUID, CorvusEncounter> e) -> e.getValue().lastReaction))
                    .ifPresent(e -> memories.remove(e.getKey()));
        }
        return memories.computeIfAbsent(id, ignored -> new CorvusEncounter());
    }
    /**
     * Frights are multiplied by 3 and capped at 12, so 2 frights give 6 and 5 give 15, capped to
     * 12. An unknown player gives 0 without a record being created.
     */
    public int caution(UUID id) { CorvusEncounter m = memories.get(id); return m == null ? 0 : Math.min(12, m.frights * 3); }
    /**
     * Reads the map directly instead of calling memory(), so a query never creates or evicts a
     * record.
     */
    public boolean avoids(LivingEntity target) { CorvusEncounter m = memories.get(target.m_20148_()); return m != null && m.avoids(mob.m_9236_().m_46467_()); }
    /**
     * Writes one compound per record, then the deception state. That is the live victim with their
     * return time while deceiving, or otherwise a return still waiting from an earlier load or a
     * water interruption.
     */
    public void save(CompoundTag root) {
        ListTag list = new ListTag();
        memories.forEach((id, m) -> {
            CompoundTag t = new CompoundTag(); t.m_128362_("Player", id); t.m_128405_("Looks", m.detections); t.m_128405_("Scares", m.frights);
            t.m_128356_("Reacted", m.lastReaction); t.m_128356_("Avoid", m.avoidUntil); t.m_128356_("Hostile", m.hostileUntil); list.add(t);
        });
        root.m_128365_("CorvusEncounters", list);
        if (deceptive && victim != null) {
            root.m_128362_("CorvusDeceptionPlayer", victim.m_20148_());
            root.m_128356_("CorvusReturnAt", memory(victim.m_20148_()).returnAt);
            if (previousEntrance != null) root.m_128356_("CorvusOldEntrance", previousEntrance.m_121878_());
        } else if (pendingReturn != null) {
            root.m_128362_("CorvusDeceptionPlayer", pendingReturn); root.m_128356_("CorvusReturnAt", savedReturnAt);
            if (previousEntrance != null) root.m_128356_("CorvusOldEntrance", previousEntrance.m_121878_());
        }
    }
    public void load(CompoundTag root) {
        // A missing UUID leaves pendingReturn null. When one is present, beforeTick resumes the
        // flee once that player is found and valid.
        pendingReturn = root.m_128403_("CorvusDeceptionPlayer") ? root.m_128342_("CorvusDeceptionPlayer") : null; savedReturnAt = root.m_128454_("CorvusReturnAt");
        if (root.m_128441_("CorvusOldEntrance")) previousEntrance = BlockPos.m_122022_(root.m_128454_("CorvusOldEntrance"));
        // Records are rebuilt through memory(), so the 128 limit and its eviction also apply while
        // loading. Entries without a Player id are skipped.
        memories.clear();
        for (Tag item : root.m_128437_("CorvusEncounters", 10)) {
            CompoundTag t = (CompoundTag) item; if (!t.m_128403_("Player")) continue;
            CorvusEncounter m = memory(t.m_128342_("Player")); m.detections = t.m_128451_("Looks"); m.frights = t.m_128451_("Scares");
            m.lastReaction = t.m_128454_("Reacted"); m.avoidUntil = t.m_128454_("Avoid"); m.hostileUntil = t.m_128454_("Hostile");
        }
    }

    public CorvusActionController(CorvusEntity mob) { this.mob = mob; }
    public boolean busy() { return mob.actionKind() != CorvusActionMotion.NONE; }
    /**
     * FLEE and RETURN never lock. APPROACH and HOLE lock only once m_82557_ to the stand is below
     * 0.025, and every other busy kind locks.
     */
    public boolean locked() { return mob.actionKind() != CorvusActionMotion.FLEE && mob.actionKind() != CorvusActionMotion.RETURN && busy() && (mob.actionKind() != CorvusActionMotion.APPROACH && mob.actionKind() != CorvusActionMotion.HOLE || site != null && mob.m_20182_().m_82557_(site.stand) < 0.025); }
    /**
     * APPROACH counts as compact only within 2.25 of the stand, while every other busy kind does.
     */
    public boolean compact() { return busy() && (mob.actionKind() != CorvusActionMotion.APPROACH || site != null && mob.m_20182_().m_82557_(site.stand) < 2.25D); }
    public Vec3 focus() { return mob.actionFocus(); }

    /**
     * Clears per-action and observer state but keeps memories, cooldowns, pendingReturn and the
     * recently map. A cancelled siege therefore still remembers frights and blocked entrances.
     */
    public void cancel() {
        actionRevision++;
        gazeCache.clear(); pendingLooks.clear(); observerCandidates = List.of(); nextObserverSearch = 0L;
        shieldBite = false; site = null; victim = null; seenTicks = ignore = age = 0; furious = deceptive = false;
        silentVisit = false; quietUntil = 0L;
        mob.setAction(CorvusActionMotion.NONE, Vec3.f_82478_, null, 1); mob.m_21573_().m_26573_();
    }

    /**
     * The revision bump tells afterTick the action changed, and the per-phase counters restart.
     * With no site the focus is 0.65 above the victim, so victim must be set in that case.
     * Navigation is stopped for every kind except APPROACH, which keeps walking.
     */
    private void phase(int kind, int taps) {
        actionRevision++;
        age = 0; tapsPlayed = 0; knockSoundPlayed = secondHit = hit = false;
        Vec3 focus = site == null ? victim.m_20182_().m_82520_(0.0D, 0.65D, 0.0D) : face(site);
        mob.setAction(kind, focus, victim, taps); mob.invalidateRig();
        if (kind != CorvusActionMotion.APPROACH) mob.m_21573_().m_26573_();
    }

    private static Vec3 normal(Site s) { return Vec3.m_82528_(s.outside.m_122436_()); }
    private static Vec3 face(Site s) { return s.surface; }

    /**
     * Gives a point 0.02 beyond the collision box on the outward side, at the block centre's
     * height raised 0.85 for doors or lowered 0.15 for glass. For example, a full glass block at
     * x=10 facing EAST gives x = 10 + 1.0 + 0.02 = 11.02. A block with no collision shape uses its
     * centre pushed 0.52 outward, with no height offset.
     */
    private Vec3 surface(BlockPos block, BlockState state, Direction outward) {
        VoxelShape shape = state.m_60812_(mob.m_9236_(), block);
        if (shape.m_83281_()) return Vec3.m_82512_(block).m_82549_(Vec3.m_82528_(outward.m_122436_()).m_82490_(0.52D));
        AABB box = shape.m_83215_(); Vec3 center = Vec3.m_82512_(block);
        if (state.m_60734_() instanceof DoorBlock) center = center.m_82520_(0.0D, 0.85D, 0D);
        else if (glass(state)) center = center.m_82520_(0.0D, -0.15D, 0.0D);
        if (outward.m_122434_() == Direction.Axis.X) return new Vec3(block.m_123341_() + (outward == Direction.EAST ? box.f_82291_ + 0.02D : box.f_82288_ - 0.02D), center.f_82480_, center.f_82481_);
        return new Vec3(center.f_82479_, center.f_82480_, block.m_123343_() + (outward == Direction.SOUTH ? box.f_82293_ + 0.02D : box.f_82290_ - 0.02D));
    }

    /**
     * True when a block-collider ray from a to b hits nothing; fluids do not stop it.
     */
    private boolean clear(Vec3 a, Vec3 b) { return mob.m_9236_().m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS; }
    /**
     * Glass, stained panes and one further block from Blocks count as see-through barriers.
     */
    public static boolean glass(BlockState state) { return state.m_60734_() instanceof AbstractGlassBlock || state.m_60734_() instanceof StainedGlassPaneBlock || state.m_60713_(Blocks.f_50185_); }
    /**
     * True for a door block whose f_52727_ property is false.
     */
    private boolean closedDoor(BlockPos p) { BlockState s = mob.m_9236_().m_8055_(p); return s.m_60734_() instanceof DoorBlock && !s.m_61143_(DoorBlock.f_52727_); }
    /**
     * Asks Forge's mob-griefing event whether this mob may change blocks.
     */
    private boolean griefing() { return ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob); }

    public void beforeTick() {
        // Any of these conditions cancels a running action and skips the rest of the tick.
        if (mob.m_9236_().m_5776_() || mob.m_21525_() || !mob.m_6084_() || mob.getExecutionTick() > 0) { if (busy()) cancel(); return; }
        // Every 1200 ticks this forgets encounters idle for more than 24000 ticks, unless they are
        // avoided or belong to the victim. It also drops expired recently entries and empties the
        // gaze cache.
        if (mob.f_19797_ % 1200 == 0) {
            long now = mob.m_9236_().m_46467_();
            memories.entrySet().removeIf(e -> (victim == null || !e.getKey().equals(victim.m_20148_())) && !e.getValue().avoids(now) && now - e.getValue().lastReaction > 24000L);
            recently.entrySet().removeIf(e -> e.getValue() <= now);
            gazeCache.clear();
        }
        // While social behaviour is busy the action is left running, not cancelled.
        if (mob.social().busy()) return;
        if (silentVisit && mob.m_9236_().m_46467_() >= quietUntil) { endQuiet(); return; }
        // A deceptive return saved across a reload or a water interruption resumes here. The
        // return time is copied back into the player's record and the mob goes straight to FLEE,
        // skipping STARTLE.
        if (pendingReturn != null && !mob.m_20069_()) {
            Player player = mob.m_9236_().m_46003_(pendingReturn);
            if (player != null && Utils.isValidTarget(player)) {
                victim = player; deceptive = true; memory(player.m_20148_()).returnAt = savedReturnAt; pendingReturn = null; escape = findEscape(); phase(CorvusActionMotion.FLEE, 1); mob.m_6710_(player);
            }
        }
        // Water cancels every action except a bite. A running deception is stashed into
        // pendingReturn first so the block above can resume it on land.
        if (mob.m_20069_() && busy() && mob.actionKind() != CorvusActionMotion.BITE) {
            if (deceptive && victim != null) { pendingReturn = victim.m_20148_(); savedReturnAt = memory(pendingReturn).returnAt; }
            cancel();
        }
        // STARTLE, FLEE and RETURN skip the siege logic and fall through to retreatTick at the
        // end.
        if (mob.actionKind() != CorvusActionMotion.STARTLE && mob.actionKind() != CorvusActionMotion.FLEE && mob.actionKind() != CorvusActionMotion.RETURN) {
            LivingEntity target = mob.m_5448_();
            // The action ends if the target is invalid, is in another level, or is no longer the
            // victim of the running action.
            if (!Utils.isValidTarget(target) || target.m_9236_() != mob.m_9236_() || busy() && target != victim) { if (busy()) cancel(); return; }
            if (busy()) {
                if (avoids(victim)) { cancel(); return; }
                if (site != null) {
                    // Once the victim leaves the inside of the site or has a clear line to the
                    // mob, the barrier no longer separates them. A silent visit then just ends.
                    // Otherwise the victim is provoked only if still inside with the barrier
                    // opened or gone, and the next search waits 40 ticks unless the victim is
                    // still inside.
                    boolean inside = insideSite(victim, site);
                    if (!inside || clear(mob.m_20182_().m_82520_(0.0D, 0.8D, 0.0D), victim.m_20182_().m_82520_(0.0D, 0.8D, 0.0D))) {
                        if (silentVisit) endQuiet();
                        else {
                            if (inside && (site.door ? !closedDoor(site.block) : !glass(mob.m_9236_().m_8055_(site.block)))) provoke(victim);
                            nextSearch = inside ? 0L : mob.m_9236_().m_46467_() + 40L; cancel();
                        }
                        return;
                    }
                }
                // Gives up if the victim is beyond 784 by m_20280_. reject also blocks this
                // entrance for 200 ticks.
                if (mob.m_20280_(victim) > 784.0D) { if (silentVisit) endQuiet(); else reject(); return; }
                int kind = mob.actionKind();
                // Outside the break, scratch and hole phases, an opened door or missing glass
                // means the barrier has gone. The victim is provoked and the search runs again
                // immediately.
                if (site != null && kind != CorvusActionMotion.BREAK_DOOR && kind != CorvusActionMotion.BREAK_GLASS && kind != CorvusActionMotion.SCRATCH && kind != CorvusActionMotion.HOLE && (site.door ? !closedDoor(site.block) : !glass(mob.m_9236_().m_8055_(site.block)))) {
                    if (silentVisit) endQuiet(); else { provoke(victim); nextSearch = 0L; cancel(); }
                    return;
                }
                // A victim who is already hostile turns any knock, watch or freeze into rage.
                if (site != null && !silentVisit && hostile(victim) && (CorvusActionMotion.knock(kind) || kind == CorvusActionMotion.WATCH || kind == CorvusActionMotion.FREEZE)) { furious = true; phase(CorvusActionMotion.RAGE, 1); return; }
                if (site != null && (CorvusActionMotion.knock(kind) || kind == CorvusActionMotion.WATCH || kind == CorvusActionMotion.FREEZE || kind == CorvusActionMotion.QUIET_WATCH)) {
                    // seen is sampled before newObserver, which may queue the victim's own gaze.
                    // memory() here only makes sure the victim has a record.
                    boolean seen = observed(); memory(victim.m_20148_());
                    // A player who has newly noticed the mob becomes the victim unless the roll of
                    // 0 to 99 produces FREEZE.
                    LivingEntity observer = newObserver();
                    if (observer != null) {
                        CorvusEncounter.Reaction response = memory(observer.m_20148_()).react(mob.m_217043_().m_188503_(100), mob.m_9236_().m_46467_());
                        mob.targeting().noticed(observer);
                        if (response != CorvusEncounter.Reaction.FREEZE) { victim = observer; mob.m_6710_(observer); }
                        react(response);
                        return;
                    }
                    // FREEZE waits until nobody watches, then knocks again after a random 40 to 80
                    // unobserved ticks, and any observer restarts the wait. For example, being
                    // unseen at 1000 with a roll of 10 sets reobserveAt to 1050, and knocking
                    // resumes at 1050 if the mob is still unseen.
                    if (kind == CorvusActionMotion.FREEZE) {
                        boolean groupWatching = seen || observerCandidates.stream().anyMatch(p -> p.m_9236_() == mob.m_9236_() && !p.m_213877_() && mob.canHunt(p) && observed(p));
                        if (groupWatching) reobserveAt = 0L;
                        else if (reobserveAt == 0L) reobserveAt = mob.m_9236_().m_46467_() + 40L + mob.m_217043_().m_188503_(41);
                        else if (mob.m_9236_().m_46467_() >= reobserveAt) { phase(silentVisit ? CorvusActionMotion.QUIET_WATCH : site.door ? CorvusActionMotion.KNOCK_DOOR : CorvusActionMotion.KNOCK_GLASS, knocks); return; }
                    }
                }
                // The approach times out after 180 ticks. At the stand, velocity is damped and
                // knocking starts only when both facing checks pass within 8 and 12 degrees. Doors
                // get 5 taps and glass 9 per knock phase, and a furious approach goes straight to
                // RAGE.
                if (kind == CorvusActionMotion.APPROACH) {
                    if (++age > 180) { reject(); return; }
                    if (mob.m_20182_().m_82557_(site.stand) < 0.025D && mob.compact(1.0F) > 0.94F) {
                        mob.m_21573_().m_26573_(); mob.m_20256_(mob.m_20184_().m_82542_(0.4D, 1.0D, 0.4D)); Vec3 contact = face(site), body = mob.m_20182_(); float facing = (float) (Mth.m_14136_(contact.f_82481_ - body.f_82481_, contact.f_82479_ - body.f_82479_) * 180.0D / Math.PI) - 90.0F;
                        if (Math.abs(Mth.m_14177_(facing - mob.m_146908_())) < 8.0F && Math.abs(Mth.m_14177_(facing - mob.f_20883_)) < 12.0F) { mob.silenceForAction(); knocks = site.door ? 5 : 9; knockCampaign = 1; phase(furious ? CorvusActionMotion.RAGE : site.door ? CorvusActionMotion.KNOCK_DOOR : CorvusActionMotion.KNOCK_GLASS, knocks); }
                    }
                    else if (mob.m_20182_().m_82557_(site.stand) < 3.1D && clear(mob.m_20182_().m_82520_(0.0D, 0.85D, 0.0D), site.stand.m_82520_(0, 0.85, 0))) { mob.m_21573_().m_26573_(); mob.m_21566_().m_6849_(site.stand.f_82479_, site.stand.f_82480_, site.stand.f_82481_, 0.5D); }
                    else if (age % 10 == 1 || mob.m_21573_().m_26571_()) mob.m_21573_().m_26519_(site.stand.f_82479_, site.stand.f_82480_, site.stand.f_82481_, 0.65D);
                } else if (kind == CorvusActionMotion.HOLE && mob.m_20182_().m_82557_(site.stand) > 0.025D) {
                    // HOLE steers straight to the stand at 0.4 without pathing. Every other kind
                    // stops navigation and keeps 45% of horizontal velocity each tick.
                    mob.m_21573_().m_26573_(); mob.m_21566_().m_6849_(site.stand.f_82479_, site.stand.f_82480_, site.stand.f_82481_, 0.4D);
                } else { mob.m_21573_().m_26573_(); mob.m_20256_(mob.m_20184_().m_82542_(0.45D, 1.0D, 0.45D)); }
                return;
            }
            // When idle, an entrance is sought at most every 15 ticks while the target is within
            // 576, with a retry after 5 ticks when none is found. A bite is tried within 16 when
            // the mob is m_6047_ or cannot fit at the target's position.
            long now = mob.m_9236_().m_46467_();
            if (avoids(target)) return;
            if (!mob.m_20069_() && now >= nextSearch && mob.m_20280_(target) < 576.0D) { nextSearch = now + 15L; site = findSite(target); if (site != null) { victim = target; furious = hostile(target) || mob.rivals().engaged(); phase(CorvusActionMotion.APPROACH, 1); return; } nextSearch = now + 5L; }
            if (now >= nextBite && mob.m_20280_(target) < 16.0D && (mob.m_6047_() || !mob.fitsAt(target.m_20182_(), 4.7F))) {
                // The bite aims at half the target's height, capped at 0.8. Part bounds are
                // refreshed first so mouth() matches the current pose, and the cooldown is 55 to
                // 80 ticks.
                Vec3 body = target.m_20182_().m_82520_(0, Math.min(0.8D, target.m_20206_() * 0.5D), 0); mob.updatePartBounds(1F); Vec3 bite = mouth();
                if (bite.m_82554_(body) < 1.25D && clear(bite, body)) { victim = target; site = null; phase(CorvusActionMotion.BITE, 1); nextBite = now + 55L + mob.m_217043_().m_188503_(26); mob.silenceForAction(); }
            }
            return;
        }
        // Only STARTLE, FLEE and RETURN reach this line.
        retreatTick();
    }

    /**
     * Advances timed phases using the action's elapsed tick. Phases driven by beforeTick or
     * retreatTick return at once.
     */
    public void afterTick() {
        if (!busy() || victim == null || !Utils.isValidTarget(victim) || victim.m_9236_() != mob.m_9236_() || !mob.m_6084_()) { if (busy()) cancel(); return; }
        // revision is compared after each call that can phase or cancel, so a stale continuation
        // never overwrites the new action.
        int kind = mob.actionKind(), tick = (int) mob.actionTime(0F); long revision = actionRevision;
        if (kind == CorvusActionMotion.APPROACH || kind == CorvusActionMotion.FREEZE || kind == CorvusActionMotion.STARTLE || kind == CorvusActionMotion.FLEE || kind == CorvusActionMotion.RETURN || kind == CorvusActionMotion.QUIET_WATCH) return;
        if (kind != CorvusActionMotion.BITE && site == null) { cancel(); return; }
        if (kind == CorvusActionMotion.RAGE) {
            // Roars at tick 8, then from tick 36 the rage turns into a break of the door or glass.
            if (tick == 8) mob.behaviourVoice(ModSounds.ROAR.get(), 1.15F);
            if (actionRevision != revision) return;
            if (tick >= 36) phase(site.door ? CorvusActionMotion.BREAK_DOOR : CorvusActionMotion.BREAK_GLASS, 1);
        } else if (CorvusActionMotion.knock(kind)) {
            // At most one tap is made per tick, each at the tick knockTick gives for its index.
            // After the phase duration it switches to WATCH, and the watch counters are reset only
            // after the first knock phase.
            if (tapsPlayed < mob.actionTaps() && tick >= CorvusActionMotion.knockTick(kind, tapsPlayed)) { tap(); if (actionRevision != revision) return; tapsPlayed++; }
            if (tick >= CorvusActionMotion.duration(kind, mob.actionTaps())) { if (knockCampaign == 1) { seenTicks = ignore = 0; } phase(CorvusActionMotion.WATCH, 1); }
        } else if (kind == CorvusActionMotion.WATCH) {
            // After 40 ignored watch ticks the mob knocks once more as campaign 2. Since ignore is
            // not reset after that knock, it carries on from 40 toward the break at 100.
            if (ignore >= 40 && knockCampaign < 2) { knockCampaign++; phase(site.door ? CorvusActionMotion.KNOCK_DOOR : CorvusActionMotion.KNOCK_GLASS, knocks); return; }
            if (site.door) {
                // For doors, ignore grows every watch tick whether or not the mob is seen. An
                // opened door cancels, and breaking also needs CAN_BREAK_DOOR.
                if (!closedDoor(site.block)) { cancel(); return; }
                if (++ignore >= 100) { if (ServerConfig.CAN_BREAK_DOOR.get() && griefing()) phase(CorvusActionMotion.BREAK_DOOR, 1); else reject(); }
            } else {
                // For glass, six consecutive observed ticks reset ignore, while an unobserved tick
                // resets seenTicks and adds one to ignore.
                if (observed()) {
                    seenTicks++; if (seenTicks >= 6) ignore = 0;
                }
                else {
                    seenTicks = 0;
                    ignore++;
                }
                if (ignore >= 100) {
                    if (griefing()) phase(CorvusActionMotion.BREAK_GLASS, 1);
                    else reject();
                }
            }
        } else if (kind == CorvusActionMotion.BREAK_GLASS || kind == CorvusActionMotion.BREAK_DOOR) {
            // The surface is broken once, at the hit tick. breakSurface may reject or cancel, and
            // the revision check catches that.
            if (!hit && tick >= CorvusActionMotion.hit(kind)) { hit = true; breakSurface(kind == CorvusActionMotion.BREAK_DOOR); if (actionRevision != revision) return; }
            if (tick >= CorvusActionMotion.duration(kind, 1)) {
                if (site == null) return;
                // Windows at most two wide go on to a hole phase, with the stand moved to 2.5 out
                // from the surface if the mob fits there and the floor below is solid. Wider
                // breaks mark the block for 200 ticks and delay searching by 200 ticks.
                if (kind == CorvusActionMotion.BREAK_GLASS && site.width <= 2) {
                    Vec3 closer = face(site).m_82549_(normal(site).m_82490_(2.5D)); closer = new Vec3(closer.f_82479_, site.stand.f_82480_, closer.f_82481_);
                    BlockPos floor = BlockPos.m_274446_(closer.m_82520_(0, -0.1D, 0)); VoxelShape shape = mob.m_9236_().m_8055_(floor).m_60812_(mob.m_9236_(), floor);
                    if (mob.fitsAt(closer, 1.85F) && !shape.m_83281_()) site = new Site(site.block, site.outside, closer, site.surface, site.door, site.glass, site.width);
                    nextScratch = mob.m_9236_().m_46467_() + 8L; phase(CorvusActionMotion.HOLE, 1);
                } else { if (site != null) recently.put(site.block, mob.m_9236_().m_46467_() + 200L); nextSearch = mob.m_9236_().m_46467_() + 200L; cancel(); }
            }
        } else if (kind == CorvusActionMotion.HOLE) {
            // The hole ends after 100 ticks, or when the victim is beyond 16 while the mob is at
            // the stand, or when glass is back, which provokes. A blocked ray through the opening
            // rejects the site.
            if (++age > 100) { nextSearch = 0L; cancel(); return; }
            if (mob.m_20182_().m_82557_(site.stand) < 0.04D && mob.m_20280_(victim) > 16.0D) { nextSearch = 0L; cancel(); return; }
            if (glass(mob.m_9236_().m_8055_(site.block))) { provoke(victim); nextSearch = 0L; cancel(); return; }
            if (!clear(face(site).m_82549_(normal(site).m_82490_(0.1D)), face(site).m_82546_(normal(site).m_82490_(0.7D)))) { reject(); return; }
            // A scratch needs the victim within 16 and the mob at the stand, and repeats every 60
            // to 90 ticks.
            if (mob.m_9236_().m_46467_() >= nextScratch && mob.m_20280_(victim) < 16.0D && mob.m_20182_().m_82557_(site.stand) < 0.04D) { phase(CorvusActionMotion.SCRATCH, 1); nextScratch = mob.m_9236_().m_46467_() + 60L + mob.m_217043_().m_188503_(31); }
        } else if (kind == CorvusActionMotion.SCRATCH || kind == CorvusActionMotion.BITE) {
            // strike is retried each tick from the hit tick to five ticks after it, until it lands
            // or is blocked. After that window hit is forced true so no late strike happens, and a
            // scratch loops back to HOLE.
            if (!hit && tick >= CorvusActionMotion.hit(kind) && tick <= CorvusActionMotion.hit(kind) + 5) { boolean landed = strike(kind == CorvusActionMotion.BITE); if (actionRevision != revision) return; hit = landed; }
            if (tick > CorvusActionMotion.hit(kind) + 5) hit = true;
            if (tick >= CorvusActionMotion.duration(kind, 1)) { if (kind == CorvusActionMotion.SCRATCH) phase(CorvusActionMotion.HOLE, 1); else cancel(); }
        }
    }

    /**
     * Only FREEZE lets a silent visit continue.
     */
    private void react(CorvusEncounter.Reaction response) {
        mob.silenceForAction(); reobserveAt = 0L;
        if (response != CorvusEncounter.Reaction.FREEZE) { silentVisit = false; quietUntil = 0L; }
        switch (response) {
            case FREEZE -> phase(CorvusActionMotion.FREEZE, 1);
            case RAGE -> { provoke(victim); furious = true; phase(CorvusActionMotion.RAGE, 1); }
            case FLEE, DECEIVE -> {
                // previousEntrance lets a deceptive return prefer other entrances. The return
                // comes 300 to 800 ticks later for DECEIVE and 1200 for FLEE. A plain flee drops
                // the target, while deception keeps it.
                deceptive = response == CorvusEncounter.Reaction.DECEIVE; previousEntrance = site.block; memory(victim.m_20148_()).returnAt = mob.m_9236_().m_46467_() + (deceptive ? 300 + mob.m_217043_().m_188503_(501) : 1200);
                escape = findEscape(); phase(CorvusActionMotion.STARTLE, 1); mob.behaviourVoice(ModSounds.HISS.get(), 0.85F); if (!deceptive) mob.m_6710_(null);
            }
        }
    }

    private Vec3 findEscape() {
        // Samples 20 points, five angles off the direction away from the victim times radii 4, 8,
        // 12 and 16. Each column is scanned from 2 above to 3 below, and only its first standable,
        // fitting and fully pathable point is scored.
        Vec3 away = mob.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_(); Vec3 best = null; double score = -1_000_000_000D;
        for (float angle : new float[]{0, 0.7F, -0.7F, 1.4F, -1.4F}) for (int radius : new int[]{4, 8, 12, 16}) {
            Vec3 at = mob.m_20182_().m_82549_(away.m_82524_(angle).m_82490_(radius));
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos p = BlockPos.m_274561_(at.f_82479_, mob.m_20186_() + dy, at.f_82481_); Vec3 point = Vec3.m_82539_(p);
                if (!mob.m_9236_().m_8055_(p.m_7495_()).m_60783_(mob.m_9236_(), p.m_7495_(), Direction.UP) || !mob.fitsAt(point, 1.85F)) continue;
                Path path = ((CorvusNavigation) mob.m_21573_()).probe(p); if (path == null || !path.m_77403_()) continue;
                // The score adds the m_82557_ measure from the victim and 180 if the point is
                // hidden from the victim's eye, then subtracts 0.3 times the measure from the mob.
                // The highest score wins, and the result is null if no point qualifies.
                boolean hidden = !clear(victim.m_146892_(), point.m_82520_(0, 1, 0)); double value = point.m_82557_(victim.m_20182_()) + (hidden ? 180 : 0) - point.m_82557_(mob.m_20182_()) * 0.3;
                if (value > score) { score = value; best = point; }
                break;
            }
        }
        return best;
    }

    private void retreatTick() {
        // The victim is re-checked here because the retreat kinds skip the target checks in
        // beforeTick.
        if (victim == null || !victim.m_6084_() || victim.m_9236_() != mob.m_9236_()) { cancel(); return; }
        long now = mob.m_9236_().m_46467_(); int kind = mob.actionKind();
        if (kind == CorvusActionMotion.STARTLE) {
            // At action time 2 the mob hops 0.24 toward the escape point with a slight lift, if it
            // fits there, and it flees from time 12.
            if (mob.actionTime(0F) == 2F && escape != null) { Vec3 step = escape.m_82546_(mob.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(0.24D); if (mob.fitsAt(mob.m_20182_().m_82549_(step), 1.85F)) mob.m_20256_(step.m_82520_(0, 0.1D, 0)); }
            if (mob.actionTime(0F) >= 12F) phase(CorvusActionMotion.FLEE, 1);
        } else if (kind == CorvusActionMotion.FLEE) {
            // The path to the escape point is renewed every 15 ticks at speed 1.25 until the mob
            // is within 0.5 of it. A null escape means the mob holds still.
            if (escape != null && mob.m_20182_().m_82557_(escape) > 0.5D) { if (++age % 15 == 1 || mob.m_21573_().m_26571_()) mob.m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, 1.25D); }
            else mob.m_21573_().m_26573_();
            // At returnAt a deceptive flee becomes RETURN with no site, while a plain flee ends.
            if (now >= memory(victim.m_20148_()).returnAt) { if (deceptive) { site = null; phase(CorvusActionMotion.RETURN, 1); } else cancel(); }
        } else if (++age % 20 == 1) {
            if (age > 400) { cancel(); return; }
            site = findSite(victim);
            if (site != null) { furious = true; mob.m_6710_(victim); phase(CorvusActionMotion.APPROACH, 1); }
            else if (clear(mob.m_20182_().m_82520_(0, 0.8D, 0), victim.m_20182_().m_82520_(0, 0.8D, 0))) { mob.m_6710_(victim); cancel(); }
        }
    }

    /**
     * Uses the centre of the JAW part, or a point 1 above the mob if no such part exists; hand()
     * does the same with righthand.
     */
    private Vec3 mouth() { for (CorvusPart p : mob.getParts()) if (p.bone.equals("JAW")) return p.m_20191_().m_82399_(); return mob.m_20182_().m_82520_(0, 1, 0); }
    private Vec3 hand() { for (CorvusPart p : mob.getParts()) if (p.bone.equals("righthand")) return p.m_20191_().m_82399_(); return mob.m_20182_().m_82520_(0, 1, 0); }
    /**
     * Sounds are skipped while m_20067_ is true.
     */
    private void sound(SoundEvent sound, Vec3 point, float volume) { if (!mob.m_20067_()) mob.m_9236_().m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, sound, SoundSource.HOSTILE, volume, 1F); }
    private int previousKnock = -1;
    /**
     * A tap sounds only when the hand is within 0.85 of the contact point. Door taps alternate
     * between two sounds by tap parity.
     */
    private boolean tap() {
        if (site == null || hand().m_82554_(face(site)) > 0.85D) return false;
        if (!site.door) { sound(ModSounds.KNOCK_GLASS_TAP.get(), face(site), 0.65F); return true; }
        sound(tapsPlayed % 2 == 0 ? ModSounds.KNOCK_DOOR_A.get() : ModSounds.KNOCK_DOOR_C.get(), face(site), 0.8F);
        return true;
    }

    /**
     * Returns whether the attack counts as landed, which includes the target blocking.
     */
    private boolean strike(boolean bite) {
        LivingEntity target = victim; Site entrance = site;
        if (!Utils.isValidTarget(target) || target.m_9236_() != mob.m_9236_() || !mob.m_6084_() || !bite && entrance == null) return false;
        // A shield bite skips contact geometry and needs only a 5.5 reach check and m_142582_, and
        // a block counts as a landing.
        if (bite && shieldBite) {
            if (mob.m_20280_(target) > 5.5D || !mob.m_142582_(target)) return false;
            boolean blocking = target.m_21254_(); boolean hit = target.m_6469_(mob.m_269291_().m_269333_(mob), CorvusCombat.heavy(mob)); if (hit || blocking) sound(ModSounds.BITE_B.get(), target.m_20182_().m_82520_(0, 0.8D, 0), 0.85F); return hit || blocking;
        }
        // Otherwise the CorvusContact pair must be within 0.2 with a clear ray between its points.
        // A scratch also needs a clear ray from 0.12 outside the window, so it has to come through
        // the opening.
        CorvusContact.Pair pair = CorvusContact.find(mob, target, bite); Vec3 source = pair.source(), contact = pair.target();
        if (pair.distance() > 0.2D || !clear(source, contact)) return false;
        Vec3 outside = bite ? mob.m_20182_().m_82520_(0, 0.8D, 0) : face(entrance).m_82549_(normal(entrance).m_82490_(0.12D)); if (!clear(outside, contact)) return false;
        boolean blocking = target.m_21254_();
        if (target.m_6469_(mob.m_269291_().m_269333_(mob), bite ? CorvusCombat.heavy(mob) : CorvusCombat.light(mob))) {
            mob.activity().successfulAttack(); sound(bite ? (mob.m_217043_().m_188499_() ? ModSounds.BITE_A.get() : ModSounds.BITE_B.get()) : ModSounds.SCRATCH.get(), contact, 0.85F);
            if (mob.m_9236_() instanceof ServerLevel server) BloodEffects.flow(server, contact, Vec3.f_82478_, 2, 0.06D);
            // Knockback uses the direction from the mob to the target, 0.32 for a bite and 0.22
            // for a scratch.
            if (target.m_6084_() && target.m_9236_() == mob.m_9236_()) { Vec3 away = target.m_20182_().m_82546_(mob.m_20182_()).m_82541_(); target.m_147240_(bite ? 0.32D : 0.22D, -away.f_82479_, -away.f_82481_); }
            return true;
        }
        return blocking;
    }

    private void breakSurface(boolean door) {
        // If griefing or the door setting refuses, the site is rejected. Otherwise the victim is
        // provoked before anything is broken.
        boolean allowed = site != null && griefing() && (!door || ServerConfig.CAN_BREAK_DOOR.get());
        if (!allowed) { reject(); return; }
        provoke(victim);
        if (door) { if (!closedDoor(site.block)) { cancel(); return; } mob.m_9236_().m_46953_(site.block, false, mob); return; }
        if (!glass(mob.m_9236_().m_8055_(site.block))) { reject(); return; }
        // Windows at most two wide lose only the site block. Wider ones lose a 2x2 patch from the
        // site block upward, reaching toward whichever side still has glass in the site's set.
        if (site.width <= 2) { mob.m_9236_().m_46953_(site.block, false, mob); return; }
        Direction along = site.outside.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        if (!site.glass.contains(site.block.m_121945_(along))) along = along.m_122424_();
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) { BlockPos p = site.block.m_5484_(along, x).m_6630_(y); if (glass(mob.m_9236_().m_8055_(p))) mob.m_9236_().m_46953_(p, false, mob); }
    }

    public LivingEntity subject() { return victim; }
    /**
     * Only a silent visit responds to damage: it ends, and a living attacker becomes the target.
     */
    public void onHurt(Entity attacker) { if (silentVisit) { cancel(); if (attacker instanceof LivingEntity player) mob.m_6710_(player); } }
    /**
     * Provoking does nothing while the player is avoided.
     */
    public void provoke(LivingEntity player) { if (!avoids(player)) memory(player.m_20148_()).provoke(mob.m_9236_().m_46467_()); }
    public boolean hostile(LivingEntity player) { return player != null && player.m_6084_() && memory(player.m_20148_()).hostile(mob.m_9236_().m_46467_()); }
    /**
     * A touch counts on the site block, the block above a door site, or any pane in the window.
     */
    public void barrierTouched(LivingEntity player, BlockPos block) { if (!silentVisit && victim == player && site != null && (site.block.equals(block) || site.door && site.block.m_7494_().equals(block) || site.glass.contains(block))) provoke(player); }
    /**
     * Starts a bite outside the normal flow, which strike handles on its shield path. It shares
     * nextBite with ordinary bites but sets a 40-tick cooldown.
     */
    public boolean beginShieldBite(ServerPlayer player) { if (busy() || mob.instincts().busy() || mob.social().busy() || !mob.canHunt(player) || mob.m_9236_().m_46467_() < nextBite) return false; victim = player; site = null; phase(CorvusActionMotion.BITE, 1); shieldBite = true; nextBite = mob.m_9236_().m_46467_() + 40L; mob.silenceForAction(); return true; }
    /**
     * Drops any saved deceptive return before cancelling, so the flee is never resumed.
     */
    public void interruptForRetaliation() { pendingReturn = null; savedReturnAt = 0L; cancel(); }

    private final Map<UUID, CorvusEncounter> memories = new HashMap<>();
    private boolean deceptive, furious, silentVisit; private BlockPos previousEntrance; private Vec3 escape; private UUID pendingReturn;
    private long savedReturnAt, quietUntil, reobserveAt;

    /**
     * width counts distinct along-wall coordinates among the panes. Doors have width 1 and an
     * empty pane set.
     */
    static record Site(BlockPos block, Direction outside, Vec3 stand, Vec3 surface, boolean door, Set<BlockPos> glass, int width) {}
    public static record WindowVisit(BlockPos block, Direction outside, Vec3 stand, Vec3 surface) {}
    /**
     * Finds a glass site near home for a quiet visit. Passing home excludes doors and any block
     * beyond 576 by m_123331_ from home.
     */
    public WindowVisit quietWindow(LivingEntity player, BlockPos home) { Site found = findSite(player, home); return found == null ? null : new WindowVisit(found.block, found.outside, found.stand, found.surface); }
    public boolean beginQuietWatch(LivingEntity player, WindowVisit visit) {
        // The watch starts only if the mob is idle and on land, within 0.9 of the stand, and the
        // block is still glass.
        if (visit == null || busy() || mob.social().busy() || mob.instincts().busy() || mob.surfaceMode() > 0 || mob.m_20069_() || mob.getExecutionTick() > 0 || !mob.canHunt(player) || !glass(mob.m_9236_().m_8055_(visit.block)) || mob.m_20182_().m_82557_(visit.stand) > 0.9D) return false;
        Set<BlockPos> panes = component(visit.block, visit.outside);
        // For example, panes at three distinct x values on a wall facing north or south give a
        // width of 3.
        int width = (int) panes.stream().map(p -> visit.outside.m_122434_() == Direction.Axis.X ? p.m_123343_() : p.m_123341_()).distinct().count();
        site = new Site(visit.block, visit.outside, visit.stand, visit.surface, false, panes, width);
        // A quiet visit lasts 200 to 440 ticks before beforeTick ends it.
        victim = player; silentVisit = true; quietUntil = mob.m_9236_().m_46467_() + 200L + mob.m_217043_().m_188503_(241);
        mob.silenceForAction(); phase(CorvusActionMotion.QUIET_WATCH, 1); return true;
    }

    /**
     * The victim is captured before cancel clears it, so the social side is told which visit
     * ended.
     */
    private void endQuiet() { LivingEntity former = victim; cancel(); if (former != null) mob.social().leaveQuietVisit(former); }

    private boolean secondHit, knockSoundPlayed, hit;
    /**
     * Each player's gaze result stays valid for 3 ticks, and the whole cache is cleared at 128
     * entries.
     */
    private final Map<UUID, Gaze> gazeCache = new HashMap<>();
    private record Gaze(long until, boolean seen) {}
    private final ArrayDeque<UUID> pendingLooks = new ArrayDeque<>();
    private List<ServerPlayer> observerCandidates = List.of(); private long nextObserverSearch; private int knockCampaign;

    /**
     * Every 10 ticks this refreshes up to 16 of the nearest huntable players within 784, and the
     * victim is always checked first. Ids whose gaze() reports a new look are queued, and the
     * queue is drained in order until one of them is still watching. Queued ids that are no longer
     * watching are discarded.
     */
    private LivingEntity newObserver() {
        long now = mob.m_9236_().m_46467_();
        if (now >= nextObserverSearch && mob.m_9236_() instanceof ServerLevel level) { nextObserverSearch = now + 10L; observerCandidates = level.m_6907_().stream().filter(p -> !p.m_213877_() && mob.canHunt(p) && mob.m_20280_(p) < 784.0D).sorted(Comparator.comparingDouble(mob::m_20280_)).limit(16L).toList(); }
        List<LivingEntity> watching = new ArrayList<>(); watching.add(victim);
        for (ServerPlayer p : observerCandidates) if (p != victim && p.m_9236_() == mob.m_9236_() && !p.m_213877_() && mob.canHunt(p)) watching.add(p);
        for (LivingEntity p : watching) if (memory(p.m_20148_()).gaze(observed(p)) && pendingLooks.size() < 128) pendingLooks.add(p.m_20148_());
        while (!pendingLooks.isEmpty()) { UUID id = pendingLooks.remove(); for (LivingEntity p : watching) if (p.m_20148_().equals(id) && observed(p)) return p; }
        return null;
    }
    private boolean observed() { return observed(victim); }
    private boolean observed(LivingEntity observer) { long now = mob.m_9236_().m_46467_(); Gaze cached = gazeCache.get(observer.m_20148_()); if (cached != null && now < cached.until) return cached.seen; if (gazeCache.size() >= 128) gazeCache.clear(); boolean seen = visibleGaze(observer); gazeCache.put(observer.m_20148_(), new Gaze(now + 3L, seen)); return seen; }
    // True when the observer looks at the head and the line of sight is blocked by nothing but glass
    private boolean visibleGaze(LivingEntity observer) {
        // Throws if the mob has no HEAD part. The observer's look must be within a cosine of 0.86
        // of the direction to the head.
        Vec3 head = Arrays.stream(mob.getParts()).filter(p -> p.bone.equals("HEAD")).findFirst().orElseThrow().m_20191_().m_82399_(), eye = observer.m_146892_(), to = head.m_82546_(eye);
        if (to.m_82556_() < 0.01D || observer.m_20252_(1F).m_82526_(to.m_82541_()) < 0.86D) return false;
        Vec3 start = eye;
        // After each glass hit the ray restarts 0.12 past that point, for up to 40 panes. Reaching
        // or passing the head counts as seen.
        for (int pass = 0; pass < 40; pass++) { BlockHitResult hit = mob.m_9236_().m_45547_(new ClipContext(start, head, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)); if (hit.m_6662_() == HitResult.Type.MISS) return true; if (!glass(mob.m_9236_().m_8055_(hit.m_82425_()))) return false; start = hit.m_82450_().m_82549_(to.m_82541_().m_82490_(0.12D)); if (start.m_82557_(eye) >= head.m_82557_(eye)) return true; }
        return false;
    }
    /**
     * The blocked entrance is skipped by findSite for 200 ticks, unless the target is hostile.
     */
    private void reject() { if (site != null) recently.put(site.block, mob.m_9236_().m_46467_() + 200L); cancel(); }
    private final Map<BlockPos, Long> recently = new HashMap<>();
    private Site findSite(LivingEntity target) { return findSite(target, null); }
    /**
     * The target is inside when its body point is more than 0.15 behind the surface plane and a
     * ray from 1.1 inside the surface reaches it.
     */
    private boolean insideSite(LivingEntity target, Site s) { Vec3 n = normal(s), body = target.m_20182_().m_82520_(0, 0.8D, 0); return body.m_82546_(face(s)).m_82526_(n) < -0.15D && clear(face(s).m_82546_(n.m_82490_(1.1D)), body); }
    private Site findSite(LivingEntity target, BlockPos home) {
        // No site is sought when the target is over 2 above the mob at a position where m_45527_
        // holds, when a clear line already exists, or, without home, when such a target also has a
        // reachable route.
        if (target.m_20186_() > mob.m_20186_() + 2.0D && mob.m_9236_().m_45527_(target.m_20183_())) return null;
        if (clear(mob.m_20182_().m_82520_(0, 0.8D, 0), target.m_20182_().m_82520_(0, 0.8D, 0))) return null;
        if (home == null && mob.m_9236_().m_45527_(target.m_20183_()) && ((CorvusNavigation) mob.m_21573_()).hasReachableRoute(target)) return null;
        // Scans a box of 21 by 7 by 21 around the target, from 2 below to 4 above.
        ArrayList<Candidate> choices = new ArrayList<>(); BlockPos center = target.m_20183_(); long now = mob.m_9236_().m_46467_(); recently.entrySet().removeIf(e -> e.getValue() < now);
        for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-10, -2, -10), center.m_7918_(10, 4, 10))) {
            BlockPos block = cursor.m_7949_(); BlockState state = mob.m_9236_().m_8055_(block); boolean door = state.m_60734_() instanceof DoorBlock && !state.m_61143_(DoorBlock.f_52727_);
            // The scan skips doors that are not lower halves, non-glass blocks, blocks that fail
            // the home filter, and recently rejected blocks unless the target is hostile.
            if (home != null && (door || block.m_123331_(home) > 576.0D) || door && state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER || !door && !glass(state) || !hostile(target) && recently.getOrDefault(block, 0L) > now) continue;
            for (Direction outside : Direction.Plane.HORIZONTAL) {
                Vec3 normal = Vec3.m_82528_(outside.m_122436_()), blockCenter = Vec3.m_82512_(block);
                // Only faces with the target behind the block by more than 0.15 are used, and for
                // doors only faces on the door's f_52726_ axis.
                if (target.m_20182_().m_82546_(blockCenter).m_82526_(normal) <= -0.15D && (!door || state.m_61143_(DoorBlock.f_52726_).m_122434_() == outside.m_122434_())) {
                    Vec3 contact = surface(block, state, outside);
                    if (!clear(contact.m_82546_(normal.m_82490_(1.1D)), target.m_20182_().m_82520_(0, 0.8D, 0))) continue;
                    // Tries stand-offs of 2.5, 2.6 and 2.7. The break leaves only the floor loop,
                    // so each stand-off can add one candidate.
                    for (double standOff : new double[]{2.5D, 2.6D, 2.7D}) {
                        Vec3 stand = contact.m_82549_(normal.m_82490_(standOff));
                        for (int dy = -2; dy <= 0; dy++) {
                            BlockPos floor = BlockPos.m_274561_(stand.f_82479_, block.m_123342_() + dy, stand.f_82481_); VoxelShape shape = mob.m_9236_().m_8055_(floor).m_60812_(mob.m_9236_(), floor);
                            if (shape.m_83281_()) continue; Vec3 destination = new Vec3(stand.f_82479_, floor.m_123342_() + shape.m_83297_(Direction.Axis.Y), stand.f_82481_);
                            if (!mob.fitsAt(destination, 1.85F) || !clear(destination.m_82520_(0, 0.85D, 0), contact)) continue;
                            Set<BlockPos> panes = door ? Set.of() : component(block, outside); int width = door ? 1 : (int) panes.stream().map(p -> outside.m_122434_() == Direction.Axis.X ? p.m_123343_() : p.m_123341_()).distinct().count();
                            // exposure is the cosine between the target's look and the stand's
                            // head point. For example, a non-deceptive search with 3 frights and
                            // exposure 0.5 adds 0.5 × min(60, 36) = 18.
                            double exposure = target.m_20252_(1F).m_82526_(destination.m_82520_(0, 1, 0).m_82546_(target.m_146892_()).m_82541_()); double frights = memory(target.m_20148_()).frights;
                            // Lower is better; cautious or deceiving approaches avoid stands the target is looking at
                            double score = destination.m_82557_(mob.m_20182_()) + blockCenter.m_82557_(target.m_20182_()) * 0.3D + (door ? -4D : 0D) + (deceptive && previousEntrance != null && block.m_123333_(previousEntrance) < 3 ? 160D : 0D) + (!deceptive && frights <= 1 ? 0 : Math.max(0, exposure) * (deceptive ? 100 : Math.min(60, frights * 12)));
                            choices.add(new Candidate(new Site(block, outside, destination, surface(block, state, outside), door, panes, width), score)); break;
                        }
                    }
                }
            }
        }
        // Candidates are sorted by ascending score, except that during deception entrances within
        // 3 of previousEntrance go last whatever their score.
        choices.sort(Comparator.comparingInt((Candidate c) -> deceptive && previousEntrance != null && c.site().block.m_123333_(previousEntrance) < 3 ? 1 : 0).thenComparingDouble(Candidate::score));
        Set<BlockPos> tested = new HashSet<>(); int plans = 0;
        // At most 32 distinct stand blocks are probed for a path, and the first fully reachable
        // one wins.
        for (Candidate candidate : choices) { Site s = candidate.site(); BlockPos goal = BlockPos.m_274446_(s.stand); if (!tested.add(goal)) continue; if (++plans > 32) break; Path path = ((CorvusNavigation) mob.m_21573_()).probe(goal); if (path != null && path.m_77403_()) return s; }
        return null;
    }

    // Flood-fills the glass blocks connected to start within the wall plane
    private Set<BlockPos> component(BlockPos start, Direction normal) {
        Set<BlockPos> seen = new HashSet<>(); ArrayDeque<BlockPos> queue = new ArrayDeque<>(); queue.add(start); seen.add(start);
        Direction along = normal.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        // Stops once 64 blocks are found and never goes further than 8 from the start. It moves
        // vertically and along the one horizontal axis lying in the wall.
        while (!queue.isEmpty() && seen.size() < 64) { BlockPos p = queue.removeFirst(); for (Direction d : new Direction[]{Direction.UP, Direction.DOWN, along, along.m_122424_()}) { BlockPos next = p.m_121945_(d); if (next.m_123333_(start) <= 8 && !seen.contains(next) && glass(mob.m_9236_().m_8055_(next))) { seen.add(next); queue.addLast(next); } } }
        return Set.copyOf(seen);
    }
}
