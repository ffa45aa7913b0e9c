/*
 * Waits for the lookup, then clears the tag builders and refills them through the subclass's
 * addTags. It writes one JSON file per tag and completes once all the writes have completed.
 */
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's constructor: collects tags in m_6577_ addTags and writes
 * each as {@code data/<namespace>/tags/<registry path>/<name>.json} with {"values": [...]}.
 */
public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final String modId;
    private final Map<ResourceLocation, TagAppender<T>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider,
                           String modId, ExistingFileHelper existingFileHelper) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/" + registryKey.m_135782_().m_135815_());
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        // The file helper is dropped, so referenced tags are never checked for existence, as
        // Forge's provider does with it.
        this.modId = modId;
    }

    /** addTags. */
    protected abstract void m_6577_(HolderLookup.Provider provider);

    @Override
    public String getName() {
        return "Tags for " + registryKey.m_135782_() + " mod id " + modId;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            m_6577_(provider);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (Map.Entry<ResourceLocation, TagAppender<T>> e : builders.entrySet()) {
                JsonObject json = new JsonObject();
                json.add("values", e.getValue().toJson());
                writes.add(DataProvider.saveStable(output, json, pathProvider.json(e.getKey())));
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    /** tag(key): the appender of that tag, created on first use. */
    protected TagAppender<T> m_206424_(TagKey<T> tag) {
        return builders.computeIfAbsent(tag.f_203868_(), key -> new TagAppender<>());
    }

    /** The entries of one tag, in the order they were added. */
    public static class TagAppender<T> {
        private final List<JsonElement> entries = new ArrayList<>();

        /** addOptionalTag(id): every element of another tag, which may be missing. */
        public TagAppender<T> m_176839_(ResourceLocation location) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", "#" + location);
            entry.addProperty("required", false);
            entries.add(entry);
            return this;
        }

        JsonArray toJson() {
            JsonArray values = new JsonArray();
            for (JsonElement entry : entries) values.add(entry);
            return values;
        }
    }
}
