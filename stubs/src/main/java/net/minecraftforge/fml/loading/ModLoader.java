/*
 * Runs a whole mod load in one process, keeping its state in static fields. load scans the
 * classpath with ASM for @Mod and @Mod.EventBusSubscriber classes, constructs the mods and
 * registers the subscribers. It then posts the registry, attribute, config and setup events one
 * after another on the calling thread. A second load throws, and runData reuses mods that are
 * already loaded. Unlike Forge, mods.toml is only checked for presence, and there is no dependency
 * sorting and no parallel stage work.
 */
package net.minecraftforge.fml.loading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the stand-in host (Forge 47's loader, plain): finds the {@code @Mod} classes on the classpath (class
 * directories, and jars that carry META-INF/mods.toml as FML's mod files do, are read with ASM; nothing is loaded to
 * look; jars without mods.toml are libraries), constructs each mod with its container active,
 * registers the {@code @Mod.EventBusSubscriber} classes of the side on the FORGE or the mod's MOD bus, then fires on
 * the mod buses: RegisterEvent per registry, EntityAttributeCreationEvent (into ForgeHooks' attribute map that
 * DefaultAttributes reads), config loading (files in {@link #configDir()}, ModConfigEvent.Loading), FMLCommonSetupEvent
 * and on the client FMLClientSetupEvent, EntityRenderersEvent.RegisterRenderers and RegisterParticleProvidersEvent
 * (into the particle engine of the existing Minecraft instance). RegisterShadersEvent is never fired (no GL).
 * {@link #runData} loads the mods and runs data generation instead.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final byte[] MARKER = "net/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);

    private static List<ModContainer> mods;
    private static boolean registered;

    private ModLoader() {
    }

    /** The config folder: the system property forge.configDir, else config/ under the working directory. */
    public static Path configDir() {
        String dir = System.getProperty("forge.configDir");
        return dir == null || dir.isEmpty() ? Paths.get("config") : Paths.get(dir);
    }

    /** The loaded mods (empty before loading). */
    public static synchronized List<ModContainer> getMods() {
        return mods == null ? List.of() : mods;
    }

    /** Loads every mod for the side: construction, subscribers, registries, attributes, configs and setup. */
    public static synchronized List<ModContainer> load(Dist side) {
        return load(side, defaultClassLoader());
    }

    public static synchronized List<ModContainer> load(Dist side, ClassLoader loader) {
        if (mods != null) throw new IllegalStateException("Mods are already loaded");
        MixinHost.apply();
        construct(side, loader);
        registerAll();
        ModConfig.Type[] types = side == Dist.CLIENT
                ? new ModConfig.Type[] {ModConfig.Type.COMMON, ModConfig.Type.CLIENT, ModConfig.Type.SERVER}
                : new ModConfig.Type[] {ModConfig.Type.COMMON, ModConfig.Type.SERVER};
        for (ModConfig.Type type : types) ConfigTracker.INSTANCE.loadConfigs(type, configDir());
        postModEvent(new FMLCommonSetupEvent());
        if (side == Dist.CLIENT) {
            postModEvent(new FMLClientSetupEvent());
            postModEvent(new EntityRenderersEvent.RegisterRenderers());
            // RegisterParticleProvidersEvent gets the engine of a Minecraft instance that must
            // already exist, so a client load with no client created throws; Forge fires this
            // event itself.
            postModEvent(new RegisterParticleProvidersEvent(clientParticleEngine()));
        }
        return mods;
    }

    /**
     * Data generation: loads the mods (construction, subscribers and registries, on the client side as Forge's data
     * run does), fires GatherDataEvent on each mod bus, then runs the generator writing under the output folder.
     * The existing file helper is disabled (every referenced file counts as existing).
     */
    public static synchronized void runData(Path output) throws IOException {
        runData(output, true, true);
    }

    public static synchronized void runData(Path output, boolean client, boolean server) throws IOException {
        if (mods == null) {
            construct(Dist.CLIENT, defaultClassLoader());
            registerAll();
        }
        DataGenerator generator = new DataGenerator(output);
        ExistingFileHelper existing = new ExistingFileHelper(List.of(), Set.of(), false, null, null);
        // Data providers get an empty anonymous lookup provider, unlike Forge's data run, which
        // supplies the built registry lookup.
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(new HolderLookup.Provider() {
        });
        for (ModContainer mod : mods) {
            mod.acceptEvent(new GatherDataEvent(mod, generator, existing, lookup, client, server, false, false));
        }
        generator.run();
    }

    /** Posts the event on every mod's bus, in mod order (each with its container active). */
    public static void postModEvent(Event event) {
        for (ModContainer mod : getMods()) mod.acceptEvent(event);
    }

    private static ClassLoader defaultClassLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModLoader.class.getClassLoader();
    }

    private static net.minecraft.client.particle.ParticleEngine clientParticleEngine() {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (minecraft == null) throw new IllegalStateException("Create the client (Minecraft) before loading mods on Dist.CLIENT");
        return minecraft.f_91061_;
    }

    private static void construct(Dist side, ClassLoader loader) {
        List<Scanned> scanned = scan(loader);
        List<ModContainer> found = new ArrayList<>();
        for (Scanned s : scanned) {
            if (s.modId == null) continue;
            if (found.stream().anyMatch(m -> m.getModId().equals(s.modId))) throw new IllegalStateException("Duplicate mod id " + s.modId);
            found.add(new ModContainer(s.modId, load(loader, s.className)));
        }
        // Mods are ordered only by mod id, whereas Forge orders them by the dependencies declared
        // in mods.toml.
        found.sort(Comparator.comparing(ModContainer::getModId));
        mods = List.copyOf(found);
        ModList.of(mods);
        for (ModContainer mod : mods) {
            LOGGER.info("Loading mod {} ({})", mod.getModId(), mod.getModClass().getName());
            mod.constructMod();
            for (Scanned s : scanned) {
                if (!s.subscriber) continue;
                // Scanned classes are not tied to the jar or folder they came from, so a
                // subscriber without a modid is registered only when exactly one mod is loaded,
                // and then for that mod.
                String owner = s.subscriberModId != null ? s.subscriberModId : mods.size() == 1 ? mod.getModId() : null;
                if (!mod.getModId().equals(owner) || !s.sides.contains(side)) continue;
                Class<?> type = load(loader, s.className);
                if (s.modBus) mod.getEventBus().register(type);
                else MinecraftForge.EVENT_BUS.register(type);
                LOGGER.debug("Registered {} on the {} bus", s.className, s.modBus ? "MOD" : "FORGE");
            }
        }
    }

    private static void registerAll() {
        if (registered) return;
        registered = true;
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postModEvent(new RegisterEvent(registry));
        postModEvent(new EntityAttributeCreationEvent(ForgeHooks.attributesForLoading()));
    }

    private static Class<?> load(ClassLoader loader, String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    // ---- classpath scan ----

    /** A class carrying @Mod (modId set) and/or @Mod.EventBusSubscriber. */
    private static final class Scanned {
        String className;
        String modId;
        boolean subscriber;
        String subscriberModId;
        Set<Dist> sides = EnumSet.allOf(Dist.class);
        boolean modBus;
    }

    private static List<Scanned> scan(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (!(l instanceof URLClassLoader urls)) continue;
            for (URL url : urls.getURLs()) {
                try {
                    if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
                } catch (URISyntaxException ignored) {
                    // not a file path
                }
            }
        }
        List<Scanned> out = new ArrayList<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) scanDirectory(root, out);
                else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) scanJar(root, out);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan " + root, e);
            }
        }
        return out;
    }

    private static void scanDirectory(Path root, List<Scanned> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                inspect(Files.readAllBytes(file), out);
            }
        }
    }

    private static void scanJar(Path jar, List<Scanned> out) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            if (zip.getEntry("META-INF/mods.toml") == null) return;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) Math.max(entry.getSize(), 32));
                    in.transferTo(bytes);
                    inspect(bytes.toByteArray(), out);
                }
            }
        }
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i <= data.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    private static void inspect(byte[] bytes, List<Scanned> out) {
        if (!contains(bytes, MARKER)) return;
        Scanned s = new Scanned();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                s.className = Type.getObjectType(name).getClassName();
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) s.modId = (String) value;
                        }
                    };
                }
                if (SUBSCRIBER_DESC.equals(descriptor)) {
                    s.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name) && !((String) value).isEmpty()) s.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if ("bus".equals(name)) s.modBus = "MOD".equals(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            s.sides = EnumSet.noneOf(Dist.class);
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String descriptor, String value) {
                                    s.sides.add(Dist.valueOf(value));
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if ((s.modId != null || s.subscriber) && out.stream().noneMatch(o -> o.className.equals(s.className))) out.add(s);
    }
}
