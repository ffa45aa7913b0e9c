package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Minecraft 1.20.1: where data providers write their files (writeIfNeeded: plain signature, no hash cache). */
public interface CachedOutput {
    /** Writes the file, creating its folders. */
    CachedOutput NO_CACHE = (path, data) -> {
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
