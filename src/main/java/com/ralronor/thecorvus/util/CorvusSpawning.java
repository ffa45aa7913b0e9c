package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusNavigation;
import com.ralronor.thecorvus.entities.CorvusPart;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Finds and materialises a naturally spawned {@link CorvusEntity}. A spawn
 * {@linkplain Search search} checks each candidate in-world before the entity
 * is added: light, biome, clearance and, optionally, a path to the target.
 *
 * <p>Underground, a search first walks connected cave floors around the
 * target, samples candidates at random, then tests only those floors; after
 * that it falls back to random columns in the spawn ring. It may span server
 * ticks and can be cancelled.
 *
 * <p>The class additionally enforces the global population cap, a nearby cap
 * around the target and the candidate position, dangerous-block exclusions and
 * a minimum distance from every non-spectator player.
 */
public final class CorvusSpawning {
    /**
     * Static helpers only; this class is never instantiated.
     */
    private CorvusSpawning() {
    }

    /**
     * Whether both the global and nearby Corvus caps allow one more entity.
     * The nearby cap counts living Corvus within 96 blocks of either position.
     *
     * @param level        server world to inspect
     * @param playerPos    position of the player anchoring the nearby cap
     * @param possiblePos  placement position under consideration
     * @return true when the world and the nearby Corvus limits allow
     * another entity
     */
    public static boolean hasCapacity(ServerLevel level, Vec3 playerPos, Vec3 possiblePos) {
        // Both counters scan every entity in the level on each call, so the cost grows with the
        // whole level's entity count, not just the area near the target.
        int global = 0;
        int nearby = 0;

        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof CorvusEntity)
                    || !entity.m_6084_()) {
                continue;
            }
            global++;

            // Squared distances are compared against 96 × 96 = 9216, which avoids a square root
            // per entity.
            if (entity.m_20182_().m_82557_(playerPos) < 96.0 * 96.0
                    || entity.m_20182_().m_82557_(possiblePos) < 96.0 * 96.0) {
                nearby++;
            }
        }

        // Strict less-than: with MAXIMUM_AMOUNT at 3 and three living Corvus, no further spawn is
        // allowed.
        return global < ServerConfig.MAXIMUM_AMOUNT.get()
                && nearby < ServerConfig.NEARBY_AMOUNT.get();
    }

    /**
     * Begins an in-world spawn search around {@code player}. It does not create an
     * entity; {@link Search#step()} carries the search forward. Callers should
     * call {@link Search#close()} on cancellation or completion.
     * If a cave search finds no usable floor, it continues with random
     * origin-centred columns in the same search.
     *
     * @param level    server level hosting the search
     * @param player   target that anchors the spawn ring
     * @param columns  fallback origin-centred columns to inspect (clamped to 0..40)
     * @return search handle that materialises at most one entity
     */
    public static Search beginSearch(ServerLevel level, Entity player, int columns) {
        return new Search(level, player, columns);
    }

    /**
     * Runs a complete search in one call; it never materialises more than one
     * entity.
     *
     * @param level    server level hosting the search
     * @param player   target that anchors the spawn ring
     * @param columns  fallback column budget for the search
     * @return spawned entity when one of the trials succeeded
     */
    public static Optional<CorvusEntity> trySpawn(ServerLevel level, Entity player, int columns) {
        // Try-with-resources closes the search even after a successful spawn, which is why at()
        // clears the probe before it returns.
        try (var search = beginSearch(level, player, columns)) {
            while (!search.done()) {
                // Unpaced, so every phase runs inside this one call. The loop ends because the
                // cave scan stops at 6000 visits and the column budget counts down to a close().
                var spawned = search.advance(false);

                if (spawned.isPresent()) {
                    return spawned;
                }
            }

            return Optional.empty();
        }
    }

    /**
     * Resumable state of one spawn attempt. The search closes itself when the
     * target leaves the level, is removed or stops being eligible, or after
     * 400 ticks.
     */
    public static final class Search implements AutoCloseable {
        private static final int VISITS_PER_STEP = 128;
        private static final int CAVE_VISIT_BUDGET = 6_000;
        private static final int CANDIDATES = 64;

        private final ServerLevel level;
        private final Entity player;
        private final Vec3 origin;
        private final int min;
        private final int max;
        private final long started;

        private long lastTick = Long.MIN_VALUE;
        private int columns;
        private int visited;
        private int lastPaths;
        private int totalPaths;
        private int created;
        private int lastNodes;
        private boolean cave;
        private boolean finished;

        private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        private final ArrayDeque<BlockPos> candidates = new ArrayDeque<>();
        private final HashSet<BlockPos> seen = new HashSet<>();
        private final ArrayList<BlockPos> choices = new ArrayList<>();
        private CorvusEntity probe;

        /**
         * @param level   server level hosting the search
         * @param player  target that anchors the spawn ring (a null or
         *                 ineligible target finishes the search at once)
         * @param columns caller-requested fallback column budget before the
         *                 internal clamp at forty columns
         */
        private Search(ServerLevel level, Entity player, int columns) {
            this.level = level;
            this.player = player;
            // A null target falls back to the zero vector only to keep the fields assigned;
            // eligible() then fails and the search finishes at once.
            origin = player == null ? Vec3.f_82478_ : player.m_20182_();
            started = level.m_46467_();
            min = ServerConfig.SPAWN_DISTANCE_MIN.get();
            // Keeps max at or above min, so the spawn ring can never be inverted.
            max = Math.max(min, ServerConfig.SPAWN_DISTANCE_MAX.get());
            // For example, a request for 100 columns becomes 40, and a request for -5 becomes 0.
            this.columns = Math.max(0, Math.min(columns, 40));

            // At start both cap positions are the origin; at() later re-checks with the real
            // candidate.
            if (!eligible(level, player) || !hasCapacity(level, origin, origin)) {
                finished = true;
                return;
            }

            // A zero column budget also skips the cave scan. trySpawnAt relies on this to test
            // only its one point.
            cave = this.columns > 0 && !Utils.isOnSurface(player);

            if (cave) {
                // The scan is seeded at the target's own block, so only floors connected to it are
                // reached.
                queue.add(player.m_20183_());
                seen.add(player.m_20183_());
            }
        }

        /** @return level hosting the search (constant for the search's lifetime). */
        public ServerLevel world() {
            return level;
        }

        /** @return true once this search has finished (or was never active). */
        public boolean done() {
            return finished;
        }

        /** @return path-finder queries made during the last advance. */
        public int lastStepPaths() {
            return lastPaths;
        }

        /** @return path-finder queries across the whole search. */
        public int pathQueries() {
            return totalPaths;
        }

        /** @return nodes reported by the last path-finder query. */
        public int lastPathNodes() {
            return lastNodes;
        }

        /** @return Corvus entities this search instantiated. */
        public int entitiesCreated() {
            return created;
        }

        /** @return cells visited by the cave scan across all advances. */
        public int visitedCaveFloors() {
            return visited;
        }

        /**
         * Executes one advance, at most once per world tick.
         *
         * @return Corvus entity that naturally materialised, empty when none yet
         *         (a scouting step, failed candidate or finished search)
         */
        public Optional<CorvusEntity> step() {
            return advance(true);
        }

        /**
         * @param paced {@code false} to skip the once-per-tick limit
         * @return same result as {@link #step()}
         */
        private Optional<CorvusEntity> advance(boolean paced) {
            // Reset before the finished check, so a finished search always reports zero queries
            // for its last advance.
            lastPaths = 0;

            if (finished) {
                return Optional.empty();
            }

            var now = level.m_46467_();

            // Two step() calls in the same world tick do no work the second time.
            if (paced && lastTick == now) {
                return Optional.empty();
            }
            lastTick = now;

            if (!eligible(level, player)
                    || player.m_213877_()
                    || now - started > 20L * 20) {
                close();

                return Optional.empty();
            }

            if (cave) {
                // Breadth-first scan over walkable floor cells, moving
                // horizontally with single-block steps up or down.
                // VISITS_PER_STEP bounds each call's work.
                for (int work = 0; work < VISITS_PER_STEP
                        && !queue.isEmpty()
                        && visited < CAVE_VISIT_BUDGET; work++) {
                    var p = queue.removeFirst();
                    visited++;

                    var dist = Vec3.m_82539_(p).m_82554_(origin);

                    if (dist >= min && dist <= max
                            && ground(level, p)
                            && !level.m_45527_(p)) {
                        // Once the sample is full, replace entries at random
                        // so later floors still get a chance.
                        if (choices.size() < CANDIDATES) {
                            choices.add(p);
                        } else {
                            // Reservoir replacement: a floor replaces a sample with chance
                            // 64/visited. At visited = 256 that is one in four.
                            int pick = level.f_46441_.m_188503_(visited);

                            if (pick < CANDIDATES) {
                                choices.set(pick, p);
                            }
                        }
                    }

                    for (var d : Direction.Plane.HORIZONTAL) {
                        // Level first, then up, then down. The break keeps only the first walkable
                        // height in each horizontal direction.
                        for (int dy : new int[]{0, 1, -1}) {
                            var n = p.m_121945_(d).m_6630_(dy);

                            // Squared bound. With max = 48 a cell is dropped past (50)² = 2500, so
                            // the scan stays within two blocks beyond the ring and within 16
                            // blocks vertically.
                            if (seen.contains(n)
                                    || n.m_123331_(BlockPos.m_274446_(origin)) > (max + 2) * (max + 2)
                                    || Math.abs(n.m_123342_() - origin.f_82480_) > 16
                                    || !level.m_46805_(n)) {
                                continue;
                            }

                            // Marked seen before the floor test, so a rejected cell is never
                            // retried from another neighbour.
                            seen.add(n);

                            // Stable floor, open feet and head, and for a step
                            // up, open space above the current cell.
                            var floor = ground(level, n)
                                    && level.m_8055_(n.m_7494_())
                                    .m_60812_(level, n.m_7494_())
                                    .m_83281_()
                                    && (dy <= 0 || level.m_8055_(p.m_6630_(2))
                                    .m_60812_(level, p.m_6630_(2))
                                    .m_83281_());

                            if (floor) {
                                queue.addLast(n);
                                break;
                            }
                        }
                    }
                }

                // The scan resumes on the next advance. At 128 visits per advance the 6000 budget
                // runs out after 47 advances.
                if (!queue.isEmpty() && visited < CAVE_VISIT_BUDGET) {
                    return Optional.empty();
                }

                // Shuffle so the sampled floors are tried in random order.
                Collections.shuffle(
                        choices,
                        new Random(level.f_46441_.m_188505_()));
                candidates.addAll(choices);
                choices.clear();
                queue.clear();
                seen.clear();
                // The column phase drains these sampled floors before it draws any new random
                // column.
                cave = false;

                return Optional.empty();
            }

            // Random columns in the spawn ring around the target, trying the
            // heights nearest the target first.
            for (int checked = 0; checked < 8; checked++) {
                if (candidates.isEmpty()) {
                    // Post-decrement: with columns at 2, two more columns are drawn, then the
                    // search closes.
                    if (columns-- <= 0) {
                        close();

                        return Optional.empty();
                    }

                    var angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    // Picks a radius uniform over the ring's area. With min 24, max 48 and a draw
                    // of 0.5: √(576 + 0.5 × 1728) ≈ 37.9, not 36.
                    var distance = Math.sqrt(min * min
                            + level.f_46441_.m_188500_() * (max * max - min * min));
                    int x = (int) Math.floor(origin.f_82479_ + Math.cos(angle) * distance);
                    int z = (int) Math.floor(origin.f_82481_ + Math.sin(angle) * distance);
                    var floors = new ArrayList<BlockPos>();

                    // Twenty-five heights, from 12 below to 12 above the origin.
                    for (int dy = -12; dy <= 12; dy++) {
                        var point = new BlockPos(
                                x,
                                (int) Math.floor(origin.f_82480_) + dy,
                                z);

                        if (ground(level, point)) {
                            floors.add(point);
                        }
                    }

                    floors.sort(Comparator.comparingDouble(
                            pos -> Math.abs(pos.m_123342_() - origin.f_82480_)));
                    candidates.addAll(floors);

                    // A column with no floor still uses up one of the eight checks.
                    if (candidates.isEmpty()) {
                        continue;
                    }
                }

                var spawned = at(candidates.removeFirst());

                // Stops after any path query, so an advance makes at most one path-finder query.
                if (spawned.isPresent() || lastPaths > 0) {
                    return spawned;
                }
            }

            return Optional.empty();
        }

        /**
         * Tests one candidate spawn position against the environmental rules,
         * clearance and, if configured, a path to the target.
         *
         * <p>When every check passes, the entity is initialised and added to the
         * level, and the search is marked finished.
         *
         * @param point candidate spawn position (block-aligned)
         * @return spawned Corvus entity when every check passed
         */
        private Optional<CorvusEntity> at(BlockPos point) {
            if (finished
                    || !eligible(level, player)
                    || !ground(level, point)) {
                return Optional.empty();
            }

            var at = Vec3.m_82539_(point);
            // Measured from the target's current position, which may have moved since the search
            // began.
            var distance = at.m_82554_(player.m_20182_());

            if (distance < min
                    || distance > max
                    || !hasCapacity(level, player.m_20182_(), at)) {
                return Optional.empty();
            }

            // Squared test: any listed entity that passes the m_5833_ filter and is closer than
            // min blocks rejects the point.
            for (var other : level.m_6907_()) {
                if (!other.m_5833_()
                        && other.m_20182_().m_82557_(at) < min * min) {
                    return Optional.empty();
                }
            }

            // One probe entity is reused across candidates until a spawn commits or the search
            // closes.
            if (probe == null) {
                probe = ModEntityTypes.corvus.get().m_20615_(level);
                created++;
            }

            // If creation fails there is nothing to test with, so the whole search ends.
            if (probe == null) {
                close();

                return Optional.empty();
            }

            var mob = probe;
            // Clears navigation state left over from the previous candidate.
            mob.m_21573_().m_26573_();
            mob.m_7678_(
                    at.f_82479_,
                    at.f_82480_,
                    at.f_82481_,
                    (float) (Math.toDegrees(Math.atan2(
                            player.m_20189_() - at.f_82481_,
                            player.m_20185_() - at.f_82479_)) - 90.0f),
                    0);
            mob.f_20883_ = mob.f_20884_ = mob.m_146908_();
            mob.m_5616_(mob.m_146908_());
            mob.m_6853_(true);
            mob.tailMotion.reset();
            mob.prepareNaturalSpawnPose();

            var surface = Utils.isOnSurface(mob);
            // Short-circuit order: clearBox runs only after the biome and light rules pass. Block
            // light is limited only on the surface, and sky light is reduced by m_7445_ and
            // floored at 0.
            boolean valid = (!surface
                    || (ServerConfig.ALLOW_SURFACE_SPAWN.get()
                    && ServerConfig.isInValidBiome(mob)))
                    && Math.max(
                    0,
                    level.m_45517_(LightLayer.SKY, point) - level.m_7445_())
                    <= ServerConfig.SKY_LIGHT_LEVEL.get()
                    && (!surface
                    || level.m_45517_(LightLayer.BLOCK, point)
                    <= ServerConfig.BLOCK_LIGHT_LEVEL.get())
                    && clearBox(level, mob, mob.m_20191_());

            if (valid) {
                // Every body part must also fit at the spawn pose.
                for (var part : mob.getParts()) {
                    // Each part gets an extra 0.025 margin on top of clearBox's own 0.005.
                    if (!clearBox(level, mob, part.m_20191_().m_82406_(0.025))) {
                        valid = false;
                        break;
                    }
                }
            }

            // The costly path query runs only for candidates that passed every other check.
            if (valid && ServerConfig.CHECK_PATH_TO_SPAWN.get()) {
                lastPaths++;
                totalPaths++;
                var nav = (CorvusNavigation) mob.m_21573_();
                var path = nav.spawnPathTo((LivingEntity) player);
                lastNodes = nav.lastSpawnNodes();
                valid = path != null && path.m_77403_();
            }

            if (!valid) {
                return Optional.empty();
            }

            // Re-check eligibility and capacity before committing the spawn.
            if (!eligible(level, player)
                    || !hasCapacity(level, player.m_20182_(), at)) {
                close();

                return Optional.empty();
            }

            mob.m_6518_(
                    level,
                    level.m_6436_(point),
                    MobSpawnType.NATURAL,
                    null,
                    null);
            mob.hasSpawned = true;
            mob.m_6842_(false);
            mob.m_21561_(false);

            // On a failed add the probe is discarded and the next candidate creates a fresh one;
            // the search itself goes on.
            if (!level.m_7967_(mob)) {
                mob.m_146870_();
                probe = null;

                return Optional.empty();
            }
            // Must be nulled before close() runs, or close() would call m_146870_ on the mob that
            // was just added.
            probe = null;
            finished = true;
            queue.clear();
            seen.clear();
            choices.clear();
            candidates.clear();
            mob.targeting().consider((LivingEntity) player);

            return Optional.of(mob);
        }

        @Override
        public void close() {
            // Safe to call repeatedly; a second call finds nothing left to release.
            finished = true;

            if (probe != null) {
                probe.m_146870_();
                probe = null;
            }
            queue.clear();
            seen.clear();
            choices.clear();
            candidates.clear();
        }
    }

    /**
     * Whether the population, target, dimension, difficulty and gamerule still
     * allow a new Corvus to spawn. Read by {@link Search} on every advance so
     * the gate can change mid-search.
     *
     * @param level  server dimension being inspected
     * @param player candidate target
     * @return true when the level still admits new Corvus
     */
    private static boolean eligible(ServerLevel level, Entity player) {
        return CorvusPopulation.get(level).ready(level.m_46467_())
                && player instanceof LivingEntity
                && player.m_9236_() == level
                && Utils.isValidTarget(player)
                && ServerConfig.isValidDimension(
                level.m_46472_().m_135782_().toString())
                && level.m_46791_() != Difficulty.PEACEFUL
                && level.m_46469_().m_46207_(GameRules.f_46134_);
    }

    /**
     * Whether the position is a loaded, in-bounds, open and dry cell standing
     * on a sturdy floor. Dangerous floor blocks disqualify the candidate.
     */
    private static boolean ground(ServerLevel level, BlockPos point) {
        // Keeps the cell above the level's minimum, two blocks below its top and no higher than
        // SPAWN_HEIGHT.
        if (point.m_123342_() <= level.m_141937_()
                || point.m_123342_() + 2 >= level.m_151558_()
                || point.m_123342_() > ServerConfig.SPAWN_HEIGHT.get()
                || !level.m_46805_(point)
                || !level.m_6857_().m_61937_(point)) {
            return false;
        }

        var floor = point.m_7495_();
        var floorState = level.m_8055_(floor);
        return level.m_8055_(point)
                .m_60812_(level, point)
                .m_83281_()
                && level.m_6425_(point).m_76178_()
                && level.m_6425_(floor).m_76178_()
                && floorState.m_60783_(
                level,
                floor,
                Direction.UP)
                && !dangerous(floorState);
    }

    private static boolean dangerous(BlockState state) {
        return state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_)
                || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_50070_)
                || state.m_60713_(Blocks.f_152499_);
    }

    /**
     * Tries one spawn at exactly {@code point} when the global and nearby caps
     * allow it.
     *
     * <p>The candidate goes through the same {@link Search} clearance, light,
     * biome and path checks; if they pass, the entity is added to the world,
     * otherwise an empty Optional is returned.
     *
     * @param level  server dimension receiving the body
     * @param player target that anchors the spawn ring
     * @param point  exact spawn position to test
     * @return spawned entity when the body was placed and added to the world
     */
    public static Optional<CorvusEntity> trySpawnAt(
            ServerLevel level,
            Entity player,
            BlockPos point) {
        // A zero budget means no cave scan or columns. If at() fails, close() discards the probe.
        try (var search = beginSearch(level, player, 0)) {
            return search.at(point);
        }
    }

    /**
     * Returns true when a slightly inflated box is inside the border, loaded,
     * free of collisions and liquid, and touches no dangerous block.
     */
    private static boolean clearBox(
            ServerLevel level,
            CorvusEntity mob,
            AABB box) {
        // A small 0.005 inflation, so contact with a neighbouring block also counts.
        var checked = box.m_82406_(0.005);

        if (!level.m_6857_().m_61935_(checked)
                || !level.m_46832_(
                BlockPos.m_274561_(
                        checked.f_82288_,
                        checked.f_82289_,
                        checked.f_82290_),
                BlockPos.m_274561_(
                        checked.f_82291_,
                        checked.f_82292_,
                        checked.f_82293_))) {
            return false;
        }

        if (!level.m_45756_(mob, checked)
                || level.m_46855_(checked)) {
            return false;
        }

        // Every block cell the inflated box touches is tested.
        for (var pos : BlockPos.m_121940_(
                BlockPos.m_274561_(
                        checked.f_82288_,
                        checked.f_82289_,
                        checked.f_82290_),
                BlockPos.m_274561_(
                        checked.f_82291_,
                        checked.f_82292_,
                        checked.f_82293_))) {
            if (dangerous(level.m_8055_(pos))) {
                return false;
            }
        }

        return true;
    }
}
