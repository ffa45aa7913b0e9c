package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

/** Stand-in for Forge 47: a config registered by a mod: its type, spec and file name (default {@code <modid>-<type>.toml}). */
public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final ModContainer container;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.container = container;
        ConfigTracker.INSTANCE.trackConfig(this);
    }

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this(type, spec, container, defaultConfigName(type, container.getModId()));
    }

    private static String defaultConfigName(Type type, String modId) {
        return String.format(Locale.ROOT, "%s-%s.toml", modId, type.extension());
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    /** Gives the loaded file's data to the spec (the tracker's step). */
    void setConfigData(CommentedConfig data, Path file) {
        // The file path is ignored and the data is not kept on this object, unlike Forge's
        // ModConfig, which stores both for getConfigData and getFullPath.
        spec.acceptConfig(data);
    }

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
