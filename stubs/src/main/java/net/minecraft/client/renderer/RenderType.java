package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A named material carrying its texture,
 * vertex format and mode. The factories hand out one instance per texture, as the game's memoised ones do. Drawing a
 * batch ends its builder and adds the vertices to a per-type tally ({@link #drawnVertices()}); nothing is rasterised.
 */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private static final Map<RenderType, Integer> DRAWN = new LinkedHashMap<>();

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      ResourceLocation texture, boolean cull, boolean translucent) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.texture = texture;
    }

    private static synchronized RenderType entity(String name, ResourceLocation texture, boolean cull, boolean translucent) {
        return CACHE.computeIfAbsent(name + "[" + texture + "]", key ->
                new RenderType(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, texture, cull, translucent));
    }

    /** entityCutout */
    public static RenderType m_110452_(ResourceLocation texture) {
        return entity("entity_cutout", texture, true, false);
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false, false);
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, false, true);
    }

    /** armorCutoutNoCull */
    public static RenderType m_110431_(ResourceLocation texture) {
        return entity("armor_cutout_no_cull", texture, false, false);
    }

    /** The enchantment glint drawn over worn armour. */
    public static RenderType armorEntityGlint() {
        return entity("armor_entity_glint", new ResourceLocation("minecraft", "textures/misc/enchanted_glint_entity.png"), true, true);
    }

    /** format */
    public VertexFormat m_110508_() {
        return format;
    }

    /** mode */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** bufferSize */
    public int m_110507_() {
        return bufferSize;
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    /** setupRenderState: no GL state exists. */
    public void m_110185_() {
    }

    /** clearRenderState: no GL state exists. */
    public void m_110188_() {
    }

    /** Ends the builder if it is building and tallies its vertices under this type. */
    public void draw(BufferBuilder builder) {
        if (!builder.m_85732_()) return;
        int count = builder.m_231175_().drawState().vertexCount();
        synchronized (DRAWN) {
            DRAWN.merge(this, count, Integer::sum);
        }
    }

    /** Vertices drawn so far per type, through any buffer source. */
    public static Map<RenderType, Integer> drawnVertices() {
        synchronized (DRAWN) {
            return new LinkedHashMap<>(DRAWN);
        }
    }

    /** Clears the tally of drawn vertices. */
    public static void resetDrawn() {
        synchronized (DRAWN) {
            DRAWN.clear();
        }
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + texture + "]";
    }
}
