package net.minecraft.client.renderer.entity;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The renderer providers registered per entity type. */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<String, EntityRendererProvider<AbstractClientPlayer>> PLAYER_PROVIDERS = ImmutableMap.of(
            "default", context -> new PlayerRenderer(context, false),
            "slim", context -> new PlayerRenderer(context, true));

    /** register */
    public static <T extends net.minecraft.world.entity.Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A renderer for every registered type. */
    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        // A throwing provider's exception passes through unwrapped; the game rethrows it as an
        // IllegalArgumentException naming the entity type.
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        // Mutable here; the game returns an immutable map.
        return renderers;
    }

    /** The player renderers by model name ("default", "slim"). */
    public static Map<String, EntityRenderer<? extends Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
        Map<String, EntityRenderer<? extends Player>> renderers = new LinkedHashMap<>();
        PLAYER_PROVIDERS.forEach((model, provider) -> renderers.put(model, provider.m_174009_(context)));
        return renderers;
    }
}
