/*
 * Builds a fixed registry access in two stages. Damage types are registered from code and then
 * from classpath JSON. Biome tag entries are first collected as strings from the built-in table
 * and classpath files, then resolved through "#" references and bound onto the biome holders.
 * Finally both registries are wrapped.
 */
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the data-driven registries of a server. Plain: the stand-in
 * has two, DAMAGE_TYPE (the vanilla types, then every {@code data/<ns>/damage_type/<path>.json} on the
 * classpath) and BIOME (the vanilla biomes with their vanilla and Forge tags, then every
 * {@code data/<ns>/tags/worldgen/biome/<path>.json} tag on the classpath). Built by {@code createServer()}.
 */
public interface RegistryAccess {
    /** registry(key) */
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    /** registryOrThrow(key) */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** A registry access over the given registries. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) this.registries.put(registry.m_123023_(), registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
    }

    /** The stand-in server's registries, read from the code and the classpath data (internal). */
    static RegistryAccess createServer() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RegistryAccess.class.getClassLoader();

        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        DamageTypes.VANILLA.forEach(damageTypes::register);
        forEachData(loader, "damage_type", (id, json) -> damageTypes.register(
                ResourceKey.m_135785_(Registries.f_268580_, id), DamageType.fromJson(json.getAsJsonObject())));

        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
        Map<ResourceLocation, List<String>> tagEntries = new LinkedHashMap<>();
        vanillaBiomes(biomes, tagEntries);
        // Only the first classpath copy of each tag file is read, because visit skips ids it has
        // already seen. Minecraft instead merges the entries from every pack's copy of a tag.
        forEachData(loader, "tags/worldgen/biome", (id, json) -> {
            JsonObject tag = json.getAsJsonObject();
            List<String> entries = tag.has("replace") && tag.get("replace").getAsBoolean()
                    ? new ArrayList<>() : tagEntries.getOrDefault(id, new ArrayList<>());
            for (JsonElement value : tag.getAsJsonArray("values")) {
                // The "required" flag of object entries is ignored. Ids that name no registered
                // biome are simply never matched, whereas Minecraft rejects a missing required
                // entry when it loads tags.
                entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
            }
            tagEntries.put(id, entries);
        });
        Map<TagKey<Biome>, Set<ResourceLocation>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : tagEntries.keySet()) {
            tags.put(TagKey.m_203882_(Registries.f_256952_, id), resolve(id, tagEntries, new HashSet<>()));
        }
        biomes.bindTags(tags);
        return new ImmutableRegistryAccess(List.of(damageTypes, biomes));
    }

    /** The members of a tag, following "#tag" references (unknown tags count as empty). */
    private static Set<ResourceLocation> resolve(ResourceLocation id, Map<ResourceLocation, List<String>> entries,
                                                 Set<ResourceLocation> visiting) {
        Set<ResourceLocation> members = new HashSet<>();
        if (!visiting.add(id)) return members;
        for (String entry : entries.getOrDefault(id, List.of())) {
            // A "#" reference to a tag that does not exist adds nothing here. Minecraft refuses to
            // load a tag whose required reference is missing.
            if (entry.startsWith("#")) members.addAll(resolve(new ResourceLocation(entry.substring(1)), entries, visiting));
            else members.add(new ResourceLocation(entry));
        }
        visiting.remove(id);
        return members;
    }

    private static void vanillaBiomes(MappedRegistry<Biome> biomes, Map<ResourceLocation, List<String>> tags) {
        Object[][] all = {
                {Biomes.PLAINS, 0.8F, "minecraft:is_overworld", "forge:is_plains"},
                {Biomes.FOREST, 0.7F, "minecraft:is_overworld", "minecraft:is_forest"},
                {Biomes.BIRCH_FOREST, 0.6F, "minecraft:is_overworld", "minecraft:is_forest"},
                {Biomes.DARK_FOREST, 0.7F, "minecraft:is_overworld", "minecraft:is_forest", "forge:is_spooky"},
                {Biomes.TAIGA, 0.25F, "minecraft:is_overworld", "minecraft:is_taiga", "forge:is_coniferous"},
                {Biomes.SWAMP, 0.8F, "minecraft:is_overworld", "forge:is_swamp", "forge:is_wet"},
                {Biomes.MANGROVE_SWAMP, 0.8F, "minecraft:is_overworld", "forge:is_swamp", "forge:is_wet"},
                {Biomes.DESERT, 2.0F, "minecraft:is_overworld", "forge:is_desert", "forge:is_hot", "forge:is_dry"},
                {Biomes.SAVANNA, 2.0F, "minecraft:is_overworld", "minecraft:is_savanna", "forge:is_hot"},
                {Biomes.JUNGLE, 0.95F, "minecraft:is_overworld", "minecraft:is_jungle", "forge:is_hot", "forge:is_wet"},
                {Biomes.SNOWY_PLAINS, 0.0F, "minecraft:is_overworld", "forge:is_snowy", "forge:is_cold"},
                {Biomes.MEADOW, 0.5F, "minecraft:is_overworld", "minecraft:is_mountain", "forge:is_plains"},
                {Biomes.BEACH, 0.8F, "minecraft:is_overworld", "minecraft:is_beach"},
                {Biomes.RIVER, 0.5F, "minecraft:is_overworld", "minecraft:is_river"},
                {Biomes.OCEAN, 0.5F, "minecraft:is_overworld", "minecraft:is_ocean"},
                {Biomes.MUSHROOM_FIELDS, 0.9F, "minecraft:is_overworld", "forge:is_mushroom", "forge:is_rare"},
                {Biomes.DRIPSTONE_CAVES, 0.8F, "minecraft:is_overworld", "forge:is_cave", "forge:is_underground"},
                {Biomes.LUSH_CAVES, 0.5F, "minecraft:is_overworld", "forge:is_cave", "forge:is_underground", "forge:is_lush"},
                {Biomes.DEEP_DARK, 0.8F, "minecraft:is_overworld", "forge:is_cave", "forge:is_underground", "forge:is_spooky"},
                {Biomes.NETHER_WASTES, 2.0F, "minecraft:is_nether", "forge:is_hot", "forge:is_dry"},
                {Biomes.SOUL_SAND_VALLEY, 2.0F, "minecraft:is_nether", "forge:is_spooky", "forge:is_hot", "forge:is_dry"},
                {Biomes.CRIMSON_FOREST, 2.0F, "minecraft:is_nether", "forge:is_hot", "forge:is_dry"},
                {Biomes.WARPED_FOREST, 2.0F, "minecraft:is_nether", "forge:is_hot", "forge:is_dry"},
                {Biomes.BASALT_DELTAS, 2.0F, "minecraft:is_nether", "forge:is_hot", "forge:is_dry"},
                {Biomes.THE_END, 0.5F, "minecraft:is_end", "forge:is_cold", "forge:is_dry"},
                {Biomes.THE_VOID, 0.5F, "forge:is_void"},
        };
        for (Object[] biome : all) {
            @SuppressWarnings("unchecked")
            ResourceKey<Biome> key = (ResourceKey<Biome>) biome[0];
            biomes.register(key, new Biome((Float) biome[1]));
            for (int i = 2; i < biome.length; i++) {
                tags.computeIfAbsent(new ResourceLocation((String) biome[i]), k -> new ArrayList<>())
                        .add(key.m_135782_().toString());
            }
        }
    }

    /**
     * Calls back with (namespace:path, parsed json) for each {@code data/<ns>/<folder>/<path>.json} that the
     * class loader's "data" roots (directories and jars) hold.
     */
    private static void forEachData(ClassLoader loader, String folder, BiConsumer<ResourceLocation, JsonElement> visitor) {
        Set<String> seen = new HashSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String relative = base.relativize(file).toString().replace('\\', '/');
                            visit("data/" + relative, folder, seen, () -> Files.newInputStream(file), visitor);
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                            visit(entry.getName(), folder, seen, () -> jar.getInputStream(entry), visitor);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    interface Opener {
        InputStream open() throws IOException;
    }

    private static void visit(String name, String folder, Set<String> seen, Opener opener,
                              BiConsumer<ResourceLocation, JsonElement> visitor) throws IOException {
        if (!name.startsWith("data/") || !name.endsWith(".json")) return;
        String rest = name.substring("data/".length());
        int slash = rest.indexOf('/');
        if (slash < 0) return;
        String namespace = rest.substring(0, slash);
        String prefix = folder + "/";
        String inside = rest.substring(slash + 1);
        if (!inside.startsWith(prefix)) return;
        String path = inside.substring(prefix.length(), inside.length() - ".json".length());
        if (!seen.add(namespace + ":" + path)) return;
        try (Reader reader = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
            visitor.accept(new ResourceLocation(namespace, path), JsonParser.parseReader(reader));
        }
    }
}
