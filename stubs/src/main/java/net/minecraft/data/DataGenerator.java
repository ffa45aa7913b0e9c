/*
 * Runs the providers added with run set to true, one at a time in insertion order. Each writes
 * straight to disk, and a failed write is unwrapped into its IOException.
 */
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft 1.20.1: runs the added data providers, writing under the output folder. */
public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);

    private final PackOutput vanillaPackOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) {
        this.vanillaPackOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return vanillaPackOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        String id = provider.getName();
        if (run && providersToRun.putIfAbsent(id, provider) != null) {
            throw new IllegalStateException("Duplicate provider: " + id);
        }
        return provider;
    }

    public void run() throws IOException {
        for (Map.Entry<String, DataProvider> e : providersToRun.entrySet()) {
            LOGGER.info("Starting provider: {}", e.getKey());
            try {
                e.getValue().run(CachedOutput.NO_CACHE).join();
            } catch (java.util.concurrent.CompletionException ex) {
                if (ex.getCause() instanceof java.io.UncheckedIOException io) throw io.getCause();
                throw ex;
            }
        }
    }
}
