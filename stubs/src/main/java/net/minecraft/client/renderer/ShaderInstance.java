package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A shader program's shape: the
 * uniforms its json (shaders/core/NAME.json) declares. Nothing is compiled (no GL context).
 */
public class ShaderInstance implements AutoCloseable {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        ResourceLocation json = new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json");
        try (Reader reader = provider.m_215593_(json).m_215508_()) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            if (object.has("uniforms")) {
                for (JsonElement element : object.getAsJsonArray("uniforms")) {
                    JsonObject uniform = element.getAsJsonObject();
                    String uniformName = uniform.get("name").getAsString();
                    int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                    uniforms.put(uniformName, new Uniform(uniformName, count));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json, e);
        }
    }

    /** getUniform: null when the json declares none of that name. */
    public Uniform m_173348_(String uniformName) {
        return uniforms.get(uniformName);
    }

    @Override
    public void close() {
    }
}
