package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Providers per particle type and the live
 * particles (ticked each client tick, removed when dead). A type without a provider makes no particle, as in the game.
 */
public class ParticleEngine {
    private static final ResourceLocation PARTICLE_ATLAS = new ResourceLocation("minecraft", "textures/atlas/particles.png");

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, SpriteSet> spriteSets = new HashMap<>();
    private final List<Live> particles = new ArrayList<>();
    private final List<Live> toAdd = new ArrayList<>();
    private ClientLevel level;

    private record Live(@Nullable ParticleType<?> type, Particle particle) {
    }

    /** Sprite set of one particle type: one blank sprite, named after the type. */
    private record BlankSprites(TextureAtlasSprite sprite) implements SpriteSet {
        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprite;
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** setLevel: drops every particle. */
    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
        toAdd.clear();
    }

    /** register(type, sprite registration): the provider gets the type's sprite set. */
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = type.getId();
        ResourceLocation name = id == null ? new ResourceLocation("minecraft", "missingno") : id;
        SpriteSet sprites = spriteSets.computeIfAbsent(type,
                key -> new BlankSprites(new TextureAtlasSprite(PARTICLE_ATLAS, name, 0.0F, 1.0F, 0.0F, 1.0F)));
        providers.put(type, registration.m_107419_(sprites));
    }

    /** createParticle: made by the type's provider and added; null when the type has none. */
    @Nullable
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) {
            toAdd.add(new Live(options.m_6012_(), particle));
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        return provider == null || level == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    }

    /** tick: ticks every particle and removes the dead ones. */
    public void m_107388_() {
        for (Iterator<Live> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next().particle();
            particle.m_5989_();
            if (!particle.m_107276_()) it.remove();
        }
        particles.addAll(toAdd);
        toAdd.clear();
    }

    /** Draws every live particle into a builder per render type. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, BufferBuilder> builders = new LinkedHashMap<>();
        for (Live live : particles) {
            ParticleRenderType type = live.particle().m_7556_();
            if (type == ParticleRenderType.f_107434_) continue;
            BufferBuilder builder = builders.computeIfAbsent(type, key -> {
                BufferBuilder created = new BufferBuilder(256);
                created.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
                return created;
            });
            live.particle().m_5993_(builder, camera, partialTick);
        }
    }

    /** Every live particle. */
    public List<Particle> particles() {
        List<Particle> all = new ArrayList<>();
        for (Live live : particles) all.add(live.particle());
        for (Live live : toAdd) all.add(live.particle());
        return all;
    }
}
