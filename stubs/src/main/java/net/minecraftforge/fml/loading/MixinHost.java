package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Part of the stand-in host (not a Forge class): applies the mods' mixins with the real Mixin library, as Forge's
 * loader does. The configs named by {@code [[mixins]] config=...} in every META-INF/mods.toml are added, Mixin goes
 * to its DEFAULT phase, and each target of their mixins is transformed from its class file and defined in its
 * package (through a lookup on a supertype of the target in that package) before anything loads it. Once per JVM,
 * first thing in {@link Launcher#start}. {@link Service} and {@link Properties} are the minimal Mixin service and
 * global property service (META-INF/services).
 */
public final class MixinHost {
    private static boolean applied;

    private MixinHost() {
    }

    public static synchronized void apply() {
        if (applied) return;
        applied = true;
        MixinBootstrap.init();
        try {
            List<String> configs = new ArrayList<>();
            for (URL url : Collections.list(MixinHost.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    List<Config> entries = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getOrElse("mixins", List.of());
                    for (Config entry : entries) configs.add(entry.get("config"));
                }
            }
            for (String config : configs) Mixins.addConfiguration(config);
            Service service = (Service) MixinService.getService();
            // Mixin is moved straight to the DEFAULT phase here, where under Forge the launcher
            // walks it through the earlier phases as loading proceeds.
            service.phases.accept(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = service.transformerFactory().createTransformer();
            // Every target is transformed and defined up front, where Forge transforms each class
            // as its class loader loads it. So a target must not be loaded before this loop, or
            // defineClass fails with a LinkageError for a duplicate definition in that loader.
            for (String target : targets(service, configs)) {
                byte[] bytes = transformer.transformClassBytes(target, target, service.bytes(target));
                // A private lookup can only define classes in its own package, which is why anchor
                // must find a supertype in the target's package; a target whose superclass and
                // interfaces all lie in other packages cannot be transformed here.
                MethodHandles.privateLookupIn(anchor(service.getClassNode(target)), MethodHandles.lookup()).defineClass(bytes);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply the mixins", e);
        }
    }

    /** The classes the configs' mixins name in their @Mixin value and targets. */
    private static Set<String> targets(Service service, List<String> configs) throws IOException, ClassNotFoundException {
        Set<String> targets = new LinkedHashSet<>();
        for (String name : configs) {
            JsonObject config;
            try (InputStream in = service.getResourceAsStream(name)) {
                config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (String list : new String[] {"mixins", "client", "server"}) {
                if (!config.has(list)) continue;
                for (JsonElement mixin : config.getAsJsonArray(list)) {
                    ClassNode node = service.getClassNode(config.get("package").getAsString() + "." + mixin.getAsString());
                    for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                        if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
                        for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                            if (!annotation.values.get(i).equals("value") && !annotation.values.get(i).equals("targets")) continue;
                            for (Object value : (List<?>) annotation.values.get(i + 1)) {
                                targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return targets;
    }

    /** A supertype of the target in the target's own package, to define the transformed class through. */
    private static Class<?> anchor(ClassNode target) throws ClassNotFoundException {
        String pkg = target.name.substring(0, target.name.lastIndexOf('/') + 1);
        List<String> supers = new ArrayList<>(target.interfaces);
        supers.add(0, target.superName);
        for (String name : supers) {
            if (name.startsWith(pkg) && name.indexOf('/', pkg.length()) < 0) {
                return Class.forName(name.replace('/', '.'), false, MixinHost.class.getClassLoader());
            }
        }
        throw new IllegalStateException("No class of the package of " + target.name + " to define it in");
    }

    /** The Mixin service of the stand-in host: classes and resources of this class loader, no agents. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        /**
         * Classes and resources come only from the loader that loaded MixinHost, not from the
         * per-mod module layers Forge builds.
         */
        private final ClassLoader loader = MixinHost.class.getClassLoader();
        IConsumer<MixinEnvironment.Phase> phases;

        @Override
        public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
            super.wire(phase, phaseConsumer);
            phases = phaseConsumer;
        }

        IMixinTransformerFactory transformerFactory() {
            return getInternal(IMixinTransformerFactory.class);
        }

        byte[] bytes(String name) throws IOException, ClassNotFoundException {
            try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                return in.readAllBytes();
            }
        }

        @Override public String getName() { return "stand-in host"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }
        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
        @Override public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException, IOException { return getClassNode(name, transform, 0); }

        @Override
        public ClassNode getClassNode(String name, boolean transform, int readerFlags) throws ClassNotFoundException, IOException {
            ClassNode node = new ClassNode();
            new ClassReader(bytes(name)).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's global properties, in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T fallback) { return (T) values.getOrDefault(key, fallback); }
        @Override public String getPropertyString(IPropertyKey key, String fallback) { return values.containsKey(key) ? String.valueOf(values.get(key)) : fallback; }
    }
}
