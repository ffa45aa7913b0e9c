/*
 * Clears the collected builders, lets registerModels fill them through getBuilder or
 * withExistingParent, then saves each builder's JSON under its namespace's models folder. Short
 * paths get the provider's folder prefix, and getBuilder records each output with the file helper
 * so later existence checks find generated models.
 */
package net.minecraftforge.client.model.generators;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Stand-in for Forge 47: collects models in registerModels and writes each as
 * {@code assets/<namespace>/models/<folder>/<name>.json}.
 */
public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    public static final String ITEM_FOLDER = "item";
    protected static final ExistingFileHelper.ResourceType MODEL = new ExistingFileHelper.ResourceType(PackType.CLIENT_RESOURCES, ".json", "models");

    protected final PackOutput output;
    protected final String modid;
    protected final String folder;
    protected final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();
    protected final ExistingFileHelper existingFileHelper;

    protected ModelProvider(PackOutput output, String modid, String folder, BiFunction<ResourceLocation, ExistingFileHelper, T> factory,
                            ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    public T getBuilder(String path) {
        ResourceLocation outputLoc = extendWithFolder(path.contains(":") ? new ResourceLocation(path) : new ResourceLocation(modid, path));
        existingFileHelper.trackGenerated(outputLoc, MODEL);
        return generatedModels.computeIfAbsent(outputLoc, loc -> factory.apply(loc, existingFileHelper));
    }

    private ResourceLocation extendWithFolder(ResourceLocation rl) {
        if (rl.m_135815_().contains("/")) return rl;
        return new ResourceLocation(rl.m_135827_(), folder + "/" + rl.m_135815_());
    }

    public ResourceLocation mcLoc(String name) {
        return new ResourceLocation(name);
    }

    public T withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(getExistingFile(parent));
    }

    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) {
        ModelFile.ExistingModelFile ret = new ModelFile.ExistingModelFile(extendWithFolder(path), existingFileHelper);
        ret.assertExistence();
        return ret;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (T model : generatedModels.values()) {
            writes.add(DataProvider.saveStable(cache, model.toJson(), getPath(model)));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    protected Path getPath(T model) {
        ResourceLocation loc = model.getLocation();
        return output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(loc.m_135827_()).resolve("models").resolve(loc.m_135815_() + ".json");
    }
}
