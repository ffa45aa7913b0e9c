/*
 * Registers four vanilla types under minecraft ids in a local map and resolves other ids through
 * the Forge registry. Spawning creates the entity, then adds it to the level. Tag checks are
 * answered from classpath JSON files.
 */
package net.minecraft.world.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls.
 * Registry ids: the vanilla constants here keep their own; the mod's types are looked up in
 * {@link ForgeRegistries#ENTITY_TYPES}. {@link #m_20613_} and {@link #m_20632_} look ids up.
 * Entity type tags are read lazily from the classpath files {@code data/<ns>/tags/entity_types/<path>.json}.
 */
public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> VANILLA = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new ConcurrentHashMap<>();

    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F).m_20702_(10));
    /** Players are never created through their type (the factory gives null). */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F)
                    .m_20702_(32).m_20717_(2));
    public static final EntityType<WitherBoss> WITHER = register("wither",
            Builder.<WitherBoss>m_20704_(WitherBoss::new, MobCategory.MONSTER).m_20719_().m_20699_(0.9F, 3.5F)
                    .m_20702_(10));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20702_(8));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    /** The id of a vanilla constant; the mod's types have theirs in ForgeRegistries.ENTITY_TYPES. */
    private ResourceLocation id;

    /**
     * Category, fire immunity, tracking range and update interval are dropped here, unlike the
     * real class, which stores them for its getters.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                      boolean fireImmune, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        type.id = new ResourceLocation("minecraft", name);
        VANILLA.put(type.id, type);
        return type;
    }

    /** getKey: the registry id, or null when not registered. */
    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id != null ? type.id : ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** byString */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) return Optional.empty();
        EntityType<?> type = VANILLA.get(location);
        return Optional.ofNullable(type != null ? type : ForgeRegistries.ENTITY_TYPES.getValue(location));
    }

    /** create(Level): a new entity of this type from the factory. */
    @Nullable
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    /** spawn(ServerLevel, ItemStack, Player, BlockPos, MobSpawnType, alignToPos, invertY) */
    @Nullable
    public T m_20592_(ServerLevel level, @Nullable ItemStack stack, @Nullable Player player, BlockPos pos,
                      MobSpawnType spawnType, boolean alignToPos, boolean invertY) {
        // The player is ignored, and the stack's custom name and entity data are never applied,
        // unlike the real method, which passes a consumer that applies both.
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return m_262451_(level, tag, null, pos, spawnType, alignToPos, invertY);
    }

    /** spawn(ServerLevel, BlockPos, MobSpawnType) */
    @Nullable
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        return m_262451_(level, null, null, pos, spawnType, false, false);
    }

    /** spawn(ServerLevel, CompoundTag, Consumer, BlockPos, MobSpawnType, alignToPos, invertY): create, then add. */
    @Nullable
    public T m_262451_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> consumer, BlockPos pos,
                       MobSpawnType spawnType, boolean alignToPos, boolean invertY) {
        T entity = m_262455_(level, tag, consumer, pos, spawnType, alignToPos, invertY);
        if (entity != null) level.m_7967_(entity);
        return entity;
    }

    /**
     * create(ServerLevel, CompoundTag, Consumer, BlockPos, MobSpawnType, alignToPos, invertY): a new entity at the
     * centre of the block (on top of it when aligned and the block collides; blocks are full or empty), randomly
     * turned; mobs get finalizeSpawn with the level's difficulty there.
     */
    @Nullable
    public T m_262455_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> consumer, BlockPos pos,
                       MobSpawnType spawnType, boolean alignToPos, boolean invertY) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5D;
        double offset = 0.0D;
        if (alignToPos) {
            // invertY is ignored and the lift is 1 for any non-empty shape, whereas the real
            // method measures the collision shapes to place the entity.
            offset = level.m_8055_(pos).m_60812_(level, pos).m_83281_() ? 0.0D : 1.0D;
        }
        entity.m_7678_(x, y + offset, z, Mth.m_14177_(level.m_213780_().m_188501_() * 360.0F), 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), spawnType, null, tag);
            mob.m_8032_();
        }
        if (consumer != null) consumer.accept(entity);
        return entity;
    }

    /** is(TagKey): whether this type's id is listed in the entity type tag (data files on the classpath). */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        // The real method checks tags bound from data packs at reload. Here each tag is read once
        // from every matching classpath file, following replace and nested # tags, and cached for
        // good.
        ResourceLocation key = m_20613_(this);
        return key != null && members(tag.f_203868_()).contains(key);
    }

    private static Set<ResourceLocation> members(ResourceLocation tag) {
        Set<ResourceLocation> cached = TAGS.get(tag);
        if (cached != null) return cached;
        Set<ResourceLocation> loaded = Collections.unmodifiableSet(load(tag, new HashSet<>()));
        TAGS.put(tag, loaded);
        return loaded;
    }

    private static Set<ResourceLocation> load(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        String file = "data/" + tag.m_135827_() + "/tags/entity_types/" + tag.m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = EntityType.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString()
                                : value.getAsString();
                        if (entry.startsWith("#")) out.addAll(load(new ResourceLocation(entry.substring(1)), visiting));
                        else out.add(new ResourceLocation(entry));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read entity type tag " + tag, e);
        }
        visiting.remove(tag);
        return out;
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** getDescriptionId: "entity.namespace.path". */
    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    @Override
    public String toString() {
        return m_20675_();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** build(String): the name is only a data-fixer key; the id comes from the registry. */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval);
        }
    }
}
