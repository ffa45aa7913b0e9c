package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface ResourceManager extends ResourceProvider {
    /** Resources read from assets/NAMESPACE/PATH on the class path (the mod's jar and the stand-in). */
    static ResourceManager fromClasspath(ClassLoader loader) {
        return location -> {
            URL url = loader.getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource(location.m_135827_(), url::openStream));
        };
    }
}
