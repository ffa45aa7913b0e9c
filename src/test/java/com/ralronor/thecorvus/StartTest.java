/*
 * Starts the host to check what the mod registers at load, the chat sent at login, and that an
 * edited config file reaches both ServerConfig and a Corvus that joins afterwards. The login test
 * listens before Launcher.start, so chat sent while the host starts is captured, and stops
 * listening right after. The config test rewrites the server TOML and reloads it through
 * ConfigTracker. In finally it writes back the original text and reloads again, so later tests see
 * the file's first values.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.client.CorvusRenderer;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.HostEffects;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The mod loads; the welcome message; configs read from their files. */
class StartTest {
    @Test
    void modLoadsAndRegistersEverything() {
        Launcher host = Launcher.start();
        try {
            // The id doubles as the failure message, so a missing registration is named.
            for (String id : List.of("corvus", "blood_drop", "blood_stream", "body_fragment", "skull_shard", "bed_watcher"))
                assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("thecorvus", id)), id);
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("thecorvus", "distant_scream")));
            assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation("thecorvus", "devour_mote")));
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("thecorvus", "corvus_spawn_egg")));
            // The first config set registered for each type must report that type, proving both a
            // server and a client config exist.
            assertEquals(List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT), List.of(
                    ConfigTracker.INSTANCE.configSets(ModConfig.Type.SERVER).get(0).getType(),
                    ConfigTracker.INSTANCE.configSets(ModConfig.Type.CLIENT).get(0).getType()));
            // The attributes registered for the type let a Corvus be built, and its renderer is registered.
            CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
            // Matches the max_health = 200.0 that the config test finds in the file.
            assertEquals(200F, corvus.m_21233_());
            assertInstanceOf(CorvusRenderer.class, host.mc.m_91290_().m_114382_(corvus));
            assertEquals(new ResourceLocation("thecorvus", "main"), NetworkHandler.CHANNEL.getName());
        } finally {
            host.stop();
        }
    }

    @Test
    void welcomesThePlayerOnLogin() {
        List<String> chat = new ArrayList<>();
        // Only events of kind "chat" are kept.
        BiConsumer<String, String> listener = (kind, detail) -> { if (kind.equals("chat")) chat.add(detail); };
        HostEffects.listen(listener);
        Launcher host = Launcher.start();
        // Unlistening straight after start limits the check to login-time chat, where exactly one
        // message is expected.
        HostEffects.unlisten(listener);
        host.stop();
        assertEquals(1, chat.size());
        // The detail carries the message key after a newline and the link key at the end.
        assertTrue(chat.get(0).startsWith("Steve: [TheCorvus]\nchat.thecorvus.community.message"), chat.get(0));
        assertTrue(chat.get(0).endsWith("chat.thecorvus.community.link"), chat.get(0));
    }

    @Test
    void configFileValueIsTheOneTheCodeReads() throws Exception {
        Launcher host = Launcher.start();
        Path file = ModLoader.configDir().resolve("thecorvus-server.toml");
        // Read before try so finally can always write the same text back.
        String defaults = Files.readString(file);
        try {
            // A plain text replace; if the file lacks exactly "max_health = 200.0", nothing
            // changes and the 300 check fails.
            Files.writeString(file, defaults.replace("max_health = 200.0", "max_health = 300.0"));
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, ModLoader.configDir());
            assertEquals(300.0, ServerConfig.MAX_HEALTH.get());
            // The Corvus takes its health from the config when it joins the world.
            CorvusEntity corvus = ModEntityTypes.corvus.get().m_20615_(host.level);
            corvus.m_7678_(8.5, Launcher.FLOOR + 1, 8.5, 0, 0);
            host.level.m_7967_(corvus);
            // Both maximum and current health are 300, so the config value is applied when it
            // joins, not only at construction.
            assertEquals(300F, corvus.m_21233_());
            assertEquals(300F, corvus.m_21223_());
        } finally {
            Files.writeString(file, defaults);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, ModLoader.configDir());
            host.stop();
        }
    }
}
