package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Forge 47: keeps the registered configs and loads them from TOML files with night-config. A missing
 * file is written with the defaults; a file with missing, invalid or unknown entries is corrected and written back.
 * After loading, ModConfigEvent.Loading is posted on the owning mod's bus.
 */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final Map<ModConfig.Type, List<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);
    private final Map<String, ModConfig> fileMap = new LinkedHashMap<>();

    private ConfigTracker() {
        for (ModConfig.Type type : ModConfig.Type.values()) configSets.put(type, new ArrayList<>());
    }

    synchronized void trackConfig(ModConfig config) {
        // A clashing file name throws IllegalStateException here, where Forge logs the conflict
        // and then throws a plain RuntimeException.
        if (fileMap.containsKey(config.getFileName())) {
            throw new IllegalStateException("Duplicate config file name " + config.getFileName() + " for mod " + config.getModId());
        }
        fileMap.put(config.getFileName(), config);
        configSets.get(config.getType()).add(config);
    }

    public synchronized List<ModConfig> configSets(ModConfig.Type type) {
        return Collections.unmodifiableList(new ArrayList<>(configSets.get(type)));
    }

    /** Loads every config of the type from the directory. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configSets(type)) openConfig(config, configBasePath);
    }

    /**
     * No file watcher is registered and nothing autosaves, unlike Forge, so later edits to the
     * file never post ModConfigEvent.Reloading; the file is read once and written back only when
     * the spec finds it incorrect.
     */
    public void openConfig(ModConfig config, Path configBasePath) {
        Path file = configBasePath.resolve(config.getFileName());
        try {
            CommentedConfig data;
            boolean exists = Files.exists(file);
            if (exists) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    data = new TomlParser().parse(reader);
                }
            } else {
                data = TomlFormat.newConfig(LinkedHashMap::new);
            }
            boolean correct = exists && config.getSpec().isCorrect(data);
            if (!correct) {
                int corrected = config.getSpec().correct(data);
                if (exists) LOGGER.warn("Configuration file {} is not correct. Corrected {} entries", file, corrected);
                Path parent = file.toAbsolutePath().getParent();
                if (parent != null) Files.createDirectories(parent);
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new TomlWriter().write(data, writer);
                }
            }
            config.setConfigData(data, file);
            net.minecraftforge.fml.loading.HostEffects.report("config", config.getType() + " " + file);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed loading config file " + file, e);
        }
        config.getContainer().acceptEvent(new ModConfigEvent.Loading(config));
    }
}
