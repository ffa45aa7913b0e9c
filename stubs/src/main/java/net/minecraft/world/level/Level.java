package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a level. Plain: block states in a map (air where nothing is
 * set), entities in an id map and a list, time counters, a biome map (default plains), light computed from
 * the blocks (sky light straight down; block light = emission minus manhattan distance), game rules and
 * difficulty. Server-side changes are reported through HostEffects. Subclasses: ServerLevel, ClientLevel.
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    private static final float[] MOON_BRIGHTNESS_PER_PHASE = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    /** random */
    public final RandomSource f_46441_;
    /** isClientSide */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, NavigableMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, Integer> lightEmitters = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources;
    private Holder<Biome> defaultBiome;
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;

    /** A level of that dimension, reading biomes and damage types from the registries (internal constructor). */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = clientSide;
        this.f_46441_ = random;
        this.damageSources = new DamageSources(registryAccess);
        this.defaultBiome = registryAccess.m_175515_(Registries.f_256952_).m_246971_(
                dimension == f_46429_ ? Biomes.NETHER_WASTES : dimension == f_46430_ ? Biomes.THE_END : Biomes.PLAINS);
    }

    // ---- identity, time, rules -------------------------------------------------------------------

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    /** Whether this dimension has sky light (the overworld does; the nether and the end do not). */
    public boolean hasSkyLight() {
        return dimension != f_46429_ && dimension != f_46430_;
    }

    /** Whether the time of day is fixed (the nether and the end). */
    private boolean hasFixedTime() {
        return !hasSkyLight();
    }

    /** getTimeOfDay: 0..1 through the day, 0 at noon and 0.5 at midnight (fixed in the nether and the end) */
    public float m_46942_(float partialTick) {
        long time = dimension == f_46429_ ? 18000L : dimension == f_46430_ ? 6000L : m_46468_();
        double d = time / 24000.0D - 0.25D;
        d -= Math.floor(d);
        double eased = 0.5D - Math.cos(d * Math.PI) / 2.0D;
        return (float) (d * 2.0D + eased) / 3.0F;
    }

    public int m_7445_() {
        double light = 0.5D + 2.0D * Math.max(-0.25D, Math.min(0.25D, Math.cos(m_46942_(1.0F) * Math.PI * 2.0D)));
        return (int) ((1.0D - light) * 11.0D);
    }

    /** isDay */
    public boolean m_46461_() {
        return !hasFixedTime() && m_7445_() < 4;
    }

    /** isNight */
    public boolean m_46462_() {
        return !hasFixedTime() && !m_46461_();
    }

    /** getMoonBrightness */
    public float m_46940_() {
        return MOON_BRIGHTNESS_PER_PHASE[(int) Math.floorMod(m_46468_() / 24000L, 8L)];
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_(), m_46468_(), 0L, m_46940_());
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    // ---- blocks ----------------------------------------------------------------------------------

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** isLoaded: inside the build height and the world's bounds */
    public boolean m_46749_(BlockPos pos) {
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    /** setBlock: then each neighbour's shape update (Block.updateShape) sees the change. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        blockChanges++;
        NavigableMap<Integer, BlockState> column = columns.computeIfAbsent(columnKey(key.m_123341_(), key.m_123343_()), k -> new TreeMap<>());
        if (state.m_60795_()) column.remove(key.m_123342_()); else column.put(key.m_123342_(), state);
        int emission = state.m_60791_();
        if (emission > 0) lightEmitters.put(key, emission); else lightEmitters.remove(key);
        if (!f_46443_) HostEffects.report("block", key.m_123341_() + " " + key.m_123342_() + " " + key.m_123343_() + " " + old + " -> " + state);
        for (Direction side : Direction.values()) {
            BlockPos near = key.m_121945_(side);
            BlockState there = m_8055_(near);
            m_7731_(near, there.m_60734_().updateShape(there, side.m_122424_(), state), flags);
        }
        return true;
    }

    /** setBlock(pos, state, flags, maxUpdateDepth) */
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int maxUpdateDepth) {
        return m_7731_(pos, state, flags);
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** destroyBlock(pos, drop, entity) */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity entity) {
        return m_7740_(pos, drop, entity, 512);
    }

    /**
     * destroyBlock(pos, drop, entity, maxUpdateDepth): air stays; otherwise the break event is recorded and
     * the block becomes its fluid (or air). Plain: no item drops are spawned.
     */
    public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity entity, int maxUpdateDepth) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        FluidState fluid = m_6425_(pos);
        m_46796_(2001, pos, 0);
        return m_6933_(pos, fluid.m_76188_(), 3, maxUpdateDepth);
    }

    private static long columnKey(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    /** Plain: counts block changes, so the client mirror can skip an unchanged world. */
    private int blockChanges;

    public int blockChanges() {
        return blockChanges;
    }

    /** Every set (non-air) block, by position (internal; for the client mirror and tests). */
    public Map<BlockPos, BlockState> blockStates() {
        return Collections.unmodifiableMap(blocks);
    }

    // ---- light and heights -----------------------------------------------------------------------

    /** How much a block takes from light coming down through it: 15 opaque, 1 leaves or fluid, else 0. */
    private static int lightBlock(BlockState state) {
        if (state.m_60815_() && state.m_60838_(null, BlockPos.f_121853_)) return 15;
        if (state.m_204336_(BlockTags.f_13035_) || !state.m_60819_().m_76178_()) return 1;
        return 0;
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            int light = 0;
            for (Map.Entry<BlockPos, Integer> emitter : lightEmitters.entrySet()) {
                BlockPos at = emitter.getKey();
                int distance = Math.abs(at.m_123341_() - pos.m_123341_()) + Math.abs(at.m_123342_() - pos.m_123342_())
                        + Math.abs(at.m_123343_() - pos.m_123343_());
                light = Math.max(light, emitter.getValue() - distance);
            }
            return light;
        }
        if (!hasSkyLight()) return 0;
        int light = 15;
        NavigableMap<Integer, BlockState> column = columns.get(columnKey(pos.m_123341_(), pos.m_123343_()));
        if (column != null) {
            for (BlockState above : column.tailMap(pos.m_123342_(), true).values()) {
                light -= lightBlock(above);
                if (light <= 0) return 0;
            }
        }
        return light;
    }

    // ---- biomes ----------------------------------------------------------------------------------

    public Holder<Biome> m_204166_(BlockPos pos) {
        Holder<Biome> biome = biomes.get(BlockPos.m_121882_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2));
        return biome == null ? defaultBiome : biome;
    }

    /** The registered biome with that key (internal). */
    public Holder<Biome> biome(ResourceKey<Biome> key) {
        return registryAccess.m_175515_(Registries.f_256952_).m_246971_(key);
    }

    /** Sets the biome used where none is set (internal; for the launcher and tests). */
    public void setDefaultBiome(ResourceKey<Biome> key) {
        this.defaultBiome = biome(key);
    }

    // ---- entities --------------------------------------------------------------------------------

    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        storeEntity(entity);
        entity.onAddedToWorld();
        if (!f_46443_) {
            HostEffects.report("entity+", describe(entity) + " at " + String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        }
        return true;
    }

    /** Puts an entity into this level's lists, without any event (internal; the client mirror uses it). */
    public void storeEntity(Entity entity) {
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        entities.add(entity);
        if (entity instanceof Player player) players.add(player);
    }

    /** Takes an entity out of this level's lists, firing EntityLeaveLevelEvent (internal). */
    public void dropEntity(Entity entity) {
        if (entitiesById.get(entity.m_19879_()) == entity) entitiesById.remove(entity.m_19879_());
        if (entitiesByUuid.get(entity.m_20148_()) == entity) entitiesByUuid.remove(entity.m_20148_());
        if (!entities.remove(entity)) return;
        if (entity instanceof Player player) players.remove(player);
        entity.onRemovedFromWorld();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        if (!f_46443_) HostEffects.report("entity-", describe(entity));
    }

    /** Drops every removed entity from the level (internal; called each tick). */
    protected void dropRemovedEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.m_213877_()) dropEntity(entity);
        }
    }

    /**
     * Ticks one entity as the game does: on the server its despawn check first; then old position and rotation
     * kept, tick count raised, tick (internal).
     */
    public void tickEntity(Entity entity) {
        if (!f_46443_) {
            entity.m_6043_();
            if (entity.m_213877_()) return;
        }
        entity.m_146867_();
        entity.f_19797_++;
        entity.m_8119_();
    }

    /** Ticks every entity present at the start, then drops the removed ones (internal). */
    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) tickEntity(entity);
        }
        dropRemovedEntities();
    }

    private static String describe(Entity entity) {
        return entity.describe();
    }

    /** Every entity in the level, in the order they were added (internal). */
    public List<Entity> entityList() {
        return Collections.unmodifiableList(entities);
    }

    /** getEntity(id) */
    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public List<? extends Player> m_6907_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player player : players) if (player.m_20148_().equals(uuid)) return player;
        return null;
    }

    /** getNearestPlayer(x, y, z, distance, filter): any distance when it is negative */
    @Nullable
    public Player m_5788_(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1.0D;
        for (Player player : players) {
            if (player.m_213877_() || filter != null && !filter.test(player)) continue;
            double dx = player.m_20185_() - x, dy = player.m_20186_() - y, dz = player.m_20189_() - z;
            double d = dx * dx + dy * dy + dz * dz;
            if ((distance < 0.0D || d < distance * distance) && (best == -1.0D || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** getNearestPlayer(entity, distance): spectators left out */
    @Nullable
    public Player m_45930_(Entity entity, double distance) {
        return m_5788_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, e -> !e.m_5833_());
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    // ---- sounds, particles, events ---------------------------------------------------------------

    /** playSound(except, x, y, z, sound, source, volume, pitch): reported on the server side */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!f_46443_) {
            HostEffects.report("sound", sound.m_11660_() + " at " + String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z)
                    + " " + source.name().toLowerCase() + " volume " + volume + " pitch " + String.format(java.util.Locale.ROOT, "%.2f", pitch));
        }
    }

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** playSound(except, entity, sound, source, volume, pitch): at the entity */
    public void m_6269_(@Nullable Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }

    /** addParticle: nothing on the server (the client level shows it) */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    /** broadcastEntityEvent */
    public void m_7605_(Entity entity, byte event) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
