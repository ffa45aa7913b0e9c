/*
 * Starts the mod and runs its server-wide countdowns. The constructor attaches the entity, item,
 * sound and particle deferred registers to the mod event bus, then registers both configs and the
 * network channel. The nested Setup and ClientSetup classes answer mod-bus events for attributes,
 * data generation and renderers. On the game bus, tick visits every server level at the end of
 * each tick. While RELOAD_MISSING is set it creates a spawn and noise countdown for each listed
 * dimension, then counts both down in levels that have players. speedUpTimers shortens those same
 * countdowns, and stopping wipes them so the next server starts over.
 */
package com.ralronor.thecorvus;

import com.ralronor.thecorvus.client.BedWatcherRenderer;
import com.ralronor.thecorvus.client.BloodDropRenderer;
import com.ralronor.thecorvus.client.BloodStreamRenderer;
import com.ralronor.thecorvus.client.BodyFragmentRenderer;
import com.ralronor.thecorvus.client.CorvusRenderer;
import com.ralronor.thecorvus.client.SkullShardRenderer;
import com.ralronor.thecorvus.config.ClientConfig;
import com.ralronor.thecorvus.config.ServerConfig;
import com.ralronor.thecorvus.datagen.ModBiomeTagsProvider;
import com.ralronor.thecorvus.datagen.ModItemModelProvider;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.registry.ModItems;
import com.ralronor.thecorvus.registry.ModParticles;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.PersonalHorror;
import com.ralronor.thecorvus.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.data.PackOutput;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start. Registers everything, and owns the per-dimension countdowns that drive natural
 * spawns and background noises.
 */
@Mod("thecorvus")
@Mod.EventBusSubscriber(modid = "thecorvus")
public class TheCorvus {
    /**
     * Shared by the mod's classes for log output, such as the periodic report in
     * ClientRenderDiagnostics.
     */
    public static final Logger LOG = LoggerFactory.getLogger("thecorvus");
    /** Set when a dimension may have appeared; the next server tick adds timers for those lacking them. */
    public static boolean RELOAD_MISSING = true;
    /** Per dimension id: the ticks left until the next spawn search and until the next noise. */
    private static final Map<String, int[]> TIMERS = new HashMap<>();

    /**
     * Runs once when the mod is constructed. The four deferred registers are attached to the mod
     * bus here so their entries are added when the registry events fire; a RegistryObject's get()
     * only works after that.
     */
    public TheCorvus() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntityTypes.ENTITY_TYPES.register(bus);
        ModItems.ITEMS.register(bus);
        ModSounds.SOUNDS.register(bus);
        ModParticles.PARTICLES.register(bus);
        // A SERVER config is kept per world and a CLIENT config per game. ServerConfig.SPEC
        // already holds every entry when it is registered, which its field order ensures.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // The channel and its three message ids are set up once, at load, so they match on both
        // sides.
        NetworkHandler.register();
    }

    /** Cuts the dimension's remaining spawn and noise countdowns; one that reaches 0 runs next tick. */
    public static void speedUpTimers(String dimensionKey, int spawnCut, int noiseCut) {
        // A dimension that tick has not yet given timers is left untouched.
        int[] timer = TIMERS.get(dimensionKey);
        if (timer == null) return;
        // Counts may go below zero; tick still fires them because it tests for <= 0 after
        // decrementing. With 300 ticks left and a cut of 500, the count becomes -200, the next
        // tick makes it -201, and the spawn search runs and re-rolls.
        timer[0] -= spawnCut;
        timer[1] -= noiseCut;
    }

    /**
     * Draws a wait from min to max inclusive: 12000 and 24000 give a bound of 12001 and a result
     * from 12000 to 24000. The bound of at least 1 keeps the draw valid when max is set below min,
     * and then only min comes back.
     */
    private static int roll(RandomSource random, int min, int max) {
        return min + random.m_188503_(Math.max(1, max - min + 1));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase makes each countdown drop by exactly one per server tick;
        // at 20 ticks a second, the default spawn wait of 12000 to 24000 is 10 to 20 minutes.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // The dimension id string, such as minecraft:overworld, is both the TIMERS key and the
            // form ServerConfig.DIMENSIONS lists.
            String key = level.m_46472_().m_135782_().toString();
            // Timers are created only on a pass where RELOAD_MISSING is set, so a dimension first
            // listed after that pass waits until the flag is set again. An existing timer is never
            // replaced here.
            if (RELOAD_MISSING && ServerConfig.isValidDimension(key) && !TIMERS.containsKey(key))
                TIMERS.put(key, new int[]{
                        roll(level.f_46441_, ServerConfig.CAN_SPAWN_MIN.get(), ServerConfig.CAN_SPAWN_MAX.get()),
                        roll(level.f_46441_, ServerConfig.RESET_NOISE_MIN.get(), ServerConfig.RESET_NOISE_MAX.get())});
            int[] timer = TIMERS.get(key);
            // The empty check matters below, because the noise step draws a player index from the
            // list size, which must be above 0. A timer left for a dimension later removed from
            // the config is skipped, not deleted, so it resumes where it stopped if the dimension
            // is listed again.
            if (timer == null || level.m_6907_().isEmpty() || !ServerConfig.isValidDimension(key)) continue;
            // The countdown is re-rolled before spawning, so an attempt that finds no spot for any
            // player still waits a full new interval. The loop walks a copy of the player list, so
            // a change to the level's list during a spawn does not disturb it.
            if (--timer[0] <= 0) {
                timer[0] = roll(level.f_46441_, ServerConfig.CAN_SPAWN_MIN.get(), ServerConfig.CAN_SPAWN_MAX.get());
                // The search keeps to the configured ring and caps; the position, distances and
                // strategy passed here are not read.
                for (ServerPlayer player : List.copyOf(level.m_6907_()))
                    Utils.trySpawnMob(player, ModEntityTypes.corvus.get(), MobSpawnType.NATURAL, level,
                            player.m_20183_(), 40, 0, 0, null);
            }
            // Noise has its own countdown, separate from spawns; one randomly chosen player in the
            // level hears it, not all of them.
            if (--timer[1] <= 0) {
                timer[1] = roll(level.f_46441_, ServerConfig.RESET_NOISE_MIN.get(), ServerConfig.RESET_NOISE_MAX.get());
                List<? extends ServerPlayer> players = level.m_6907_();
                ServerPlayer player = players.get(level.f_46441_.m_188503_(players.size()));
                // Four equally likely outcomes: draws 0 to 2 pick the three cave sounds and 3
                // falls to the default, the distant scream.
                var noise = switch (level.f_46441_.m_188503_(4)) {
                    case 0 -> ModSounds.CAVE_1;
                    case 1 -> ModSounds.CAVE_2;
                    case 2 -> ModSounds.CAVE_3;
                    default -> ModSounds.DISTANT_SCREAM;
                };
                // Passes the sound's registry id, the same ResourceLocation that ModSounds keys
                // its durations by, at full volume 1.0.
                PersonalHorror.send(player, noise.get().m_11660_(), 1.0F);
            }
        }
        // Cleared only after every level has been visited, so one pass adds timers for all loaded,
        // listed dimensions.
        RELOAD_MISSING = false;
    }

    /** A later server in the same process starts with fresh countdowns. */
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        TIMERS.clear();
        RELOAD_MISSING = true;
    }

    /**
     * Listens on the mod bus, where attribute creation and data gathering are posted, on both
     * physical sides.
     */
    @Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /** Without these no Corvus can be built. */
        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            event.put(ModEntityTypes.corvus.get(), CorvusEntity.getAttributeBuilder());
        }

        @SubscribeEvent
        public static void data(GatherDataEvent event) {
            // Item models are generated only when client data is requested. Biome tags, including
            // the surface tag that ServerConfig.isInValidBiome reads, are generated only for
            // server data.
            PackOutput output = event.getGenerator().getPackOutput();
            event.getGenerator().addProvider(event.includeClient(),
                    new ModItemModelProvider(output, "thecorvus", event.getExistingFileHelper()));
            event.getGenerator().addProvider(event.includeServer(),
                    new ModBiomeTagsProvider(output, event.getLookupProvider(), "thecorvus", event.getExistingFileHelper()));
        }
    }

    /**
     * Loaded only on a physical client, so a dedicated server never touches the renderer classes.
     */
    @Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientSetup {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Every type in ModEntityTypes is paired here with its renderer, so adding an entity
            // type there means adding a line here as well.
            event.registerEntityRenderer(ModEntityTypes.corvus.get(), CorvusRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.BED_WATCHER.get(), BedWatcherRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.BLOOD_DROP.get(), BloodDropRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.BLOOD_STREAM.get(), BloodStreamRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.BODY_FRAGMENT.get(), BodyFragmentRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.SKULL_SHARD.get(), SkullShardRenderer::new);
        }
    }
}
