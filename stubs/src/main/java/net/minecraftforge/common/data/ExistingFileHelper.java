package net.minecraftforge.common.data;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Stand-in for Forge 47: tells data providers whether a resource they refer to exists, in the given pack folders,
 * in the resources of the listed mods on the classpath, or among the generated files. When disabled, everything
 * exists.
 */
public class ExistingFileHelper {
    public interface IResourceType {
        PackType getPackType();

        String getSuffix();

        String getPrefix();
    }

    public static class ResourceType implements IResourceType {
        private final PackType packType;
        private final String suffix;
        private final String prefix;

        public ResourceType(PackType type, String suffix, String prefix) {
            this.packType = type;
            this.suffix = suffix;
            this.prefix = prefix;
        }

        @Override
        public PackType getPackType() {
            return packType;
        }

        @Override
        public String getSuffix() {
            return suffix;
        }

        @Override
        public String getPrefix() {
            return prefix;
        }
    }

    private final List<Path> existingPacks;
    private final Set<String> existingMods;
    private final boolean enable;
    private final Set<String> generated = new HashSet<>();

    /**
     * This stub ignores assetIndex and assetsDir, unlike Forge, which uses them to find the
     * vanilla assets.
     */
    public ExistingFileHelper(Collection<Path> existingPacks, Set<String> existingMods, boolean enable, String assetIndex, File assetsDir) {
        this.existingPacks = new ArrayList<>(existingPacks);
        this.existingMods = Set.copyOf(existingMods);
        this.enable = enable;
    }

    public boolean exists(ResourceLocation loc, PackType packType) {
        if (!enable) return true;
        String path = packType.getDirectory() + "/" + loc.m_135827_() + "/" + loc.m_135815_();
        if (generated.contains(path)) return true;
        for (Path pack : existingPacks) {
            if (Files.exists(pack.resolve(path))) return true;
        }
        return existingMods.contains(loc.m_135827_()) && ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }

    public boolean exists(ResourceLocation loc, IResourceType type) {
        return exists(withType(loc, type), type.getPackType());
    }

    public boolean exists(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {
        return exists(loc, new ResourceType(packType, pathSuffix, pathPrefix));
    }

    public void trackGenerated(ResourceLocation loc, IResourceType type) {
        ResourceLocation full = withType(loc, type);
        generated.add(type.getPackType().getDirectory() + "/" + full.m_135827_() + "/" + full.m_135815_());
    }

    private static ResourceLocation withType(ResourceLocation loc, IResourceType type) {
        return new ResourceLocation(loc.m_135827_(), type.getPrefix() + "/" + loc.m_135815_() + type.getSuffix());
    }
}
