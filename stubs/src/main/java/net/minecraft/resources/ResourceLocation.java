package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. namespace:path identifier (default namespace minecraft). */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private static final char SEPARATOR = ':';
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(decompose(id));
    }

    public ResourceLocation(String namespace, String path) {
        this(new String[] {namespace, path});
    }

    /**
     * An empty namespace stays empty here; Minecraft's constructor puts minecraft in its place.
     */
    private ResourceLocation(String[] parts) {
        this.namespace = parts[0];
        this.path = parts[1];
        if (!m_135843_(namespace)) {
            // Invalid characters throw IllegalArgumentException here, which tryParse catches;
            // Minecraft throws its own ResourceLocationException instead.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!m_135841_(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
    }

    private static String[] decompose(String id) {
        String[] parts = {DEFAULT_NAMESPACE, id};
        int colon = id.indexOf(SEPARATOR);
        if (colon >= 0) {
            parts[1] = id.substring(colon + 1);
            if (colon >= 1) parts[0] = id.substring(0, colon);
        }
        return parts;
    }

    /** tryParse(id): null when invalid. */
    @Nullable
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** isValidPath(path). */
    public static boolean m_135841_(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) return false;
        }
        return true;
    }

    /** isValidNamespace(namespace). */
    public static boolean m_135843_(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) return false;
        }
        return true;
    }

    /** getPath(). */
    public String m_135815_() {
        return path;
    }

    /** getNamespace(). */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }
}
