/*
 * Runs the mod's data generation into a temporary directory and compares the written spawn egg
 * item model and surface biome tag with the expected JSON. It then places a Corvus in a dark
 * forest world and in a plains world, and checks that ServerConfig.isInValidBiome accepts only the
 * dark forest.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.fml.loading.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The generated spawn egg model and surface biome tag, and the tag as ServerConfig reads it. */
class DataGenerationTest {
    @Test
    void generatesTheModelAndTheBiomeTagThatTheBiomeRuleReads(@TempDir Path out) throws Exception {
        Launcher.start().stop();
        // Generated assets and data land under out, at the relative paths read below.
        ModLoader.runData(out);
        // Both sides are parsed before comparing, so the spacing and key order of the generated
        // file do not matter.
        assertEquals(JsonParser.parseString("{\"parent\":\"minecraft:item/template_spawn_egg\"}"), JsonParser.parseString(
                Files.readString(out.resolve("assets/thecorvus/models/item/corvus_spawn_egg.json"))));
        assertEquals(JsonParser.parseString("{\"values\":[{\"id\":\"#forge:is_spooky\",\"required\":false}]}"),
                JsonParser.parseString(Files.readString(out.resolve("data/thecorvus/tags/worldgen/biome/thecorvus_surface_biomes.json"))));

        // The committed copy on the resource path is what the server reads: dark forest carries forge:is_spooky.
        for (String biome : new String[]{"dark_forest", "plains"}) {
            Launcher host = Launcher.start(0L, 18000L, new ResourceLocation("minecraft", biome));
            CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
            corvus.m_7678_(4.5, Launcher.FLOOR + 1, 4.5, 0, 0);
            // Only dark_forest is expected to pass, and the biome name labels a failure.
            assertEquals(biome.equals("dark_forest"), ServerConfig.isInValidBiome(corvus), biome);
            // Each biome gets its own launcher, stopped before the next one starts.
            host.stop();
        }
    }
}
