/*
 * Declares a data-run step and a helper that writes JSON in its insertion key order, unlike
 * Minecraft's saveStable, which sorts object keys.
 */
package net.minecraft.data;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

/** Stand-in for Minecraft 1.20.1: a data generator step (run/getName/saveStable: plain names). */
public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON pretty-printed with two-space indents. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        try {
            StringWriter text = new StringWriter();
            JsonWriter writer = new JsonWriter(text);
            writer.setIndent("  ");
            Streams.write(json, writer);
            writer.flush();
            output.writeIfNeeded(path, (text + "\n").getBytes(StandardCharsets.UTF_8));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(new UncheckedIOException("Failed to save file to " + path, e));
        }
    }
}
