/*
 * Renders a set of bone meshes on the GPU: each bone gets a fixed slot whose pose, normal matrix,
 * colour, light and overlay are packed into a float array and streamed to a texture buffer, while
 * the vertices stay in three static vertex buffers, one per material. Callers run begin, then
 * capture for each visible bone, then draw; draw re-bakes the vertex buffers only when the options
 * or any bone's material changed since the last bake. The shader is registered once per shader
 * reload and supported gates the whole path, so callers fall back to CPU rendering when it returns
 * false.
 */
package com.ralronor.thecorvus.client;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.object.GeoBone;

@Mod.EventBusSubscriber(modid = "thecorvus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CorvusGpuMesh implements AutoCloseable {
	/**
	 * Upper bound on bone slots; it sizes the material arrays and the float store, and capture
	 * throws once a slot id reaches it.
	 */
	static final int MATRIX_COUNT = 512;
	/** Pose matrix (16), normal matrix padded to 3x4 (12), colour (4), light and overlay halves (4). */
	private static final int FLOATS_PER_MATRIX = 36;
	/**
	 * Vertex layout shared by the shader and the baked buffers, in which UV1 carries two floats
	 * and Normal three floats.
	 */
	static final VertexFormat FORMAT = new VertexFormat(ImmutableMap.of(
			"Position", DefaultVertexFormat.f_85804_,
			"UV0", DefaultVertexFormat.f_85806_,
			"UV1", new VertexFormatElement(1, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2),
			"Normal", new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.NORMAL, 3)));

	/**
	 * Stays null when the context lacks OpenGL 3.1 or loading failed, which makes supported return
	 * false.
	 */
	private static ShaderInstance shader;
	/**
	 * One builder serves every bake: each builder holds native memory that is never freed.
	 */
	private static final BufferBuilder BUILDER = new BufferBuilder(262144);

	@SubscribeEvent
	public static void shaders(RegisterShadersEvent event) {
		// Cleared first so a failed reload cannot leave a shader from an earlier load in use.
		shader = null;
		if (!GL.getCapabilities().OpenGL31) return;
		try {
			// The shader is assigned through the callback, not here, so shader stays null until
			// registration completes.
			event.registerShader(new ShaderInstance(event.getResourceProvider(),
					new ResourceLocation("thecorvus", "corvus_mesh"), FORMAT), value -> shader = value);
		} catch (IOException ex) {
			LoggerFactory.getLogger(CorvusGpuMesh.class).warn("GPU mesh unavailable; retaining compatible CPU rendering", ex);
		}
	}

	static boolean supported() {
		// All three must hold: a shader is loaded, OpenGL 3.1 is available for texture buffers,
		// and no shader pack is active.
		return shader != null && GL.getCapabilities().OpenGL31 && !CorvusRenderCompatibility.shadersActive();
	}

	/**
	 * id is the bone's permanent slot, both in the float store and in the vertices uploaded for
	 * it.
	 */
	private record Part(CorvusBoneMesh mesh, int id) {
	}

	/**
	 * Keyed by identity, so two equal but distinct bones get separate slots; entries are never
	 * removed, so a bone keeps its id for the life of this mesh.
	 */
	private final IdentityHashMap<GeoBone, Part> parts = new IdentityHashMap<>();
	/**
	 * Insertion order equals id order, so every bake emits parts in the same sequence.
	 */
	private final List<Part> ordered = new ArrayList<>();
	private final VertexBuffer[] buffers = new VertexBuffer[3];
	/**
	 * Material of each slot for the current frame, where -1 means the bone was not captured and is
	 * left out of every buffer.
	 */
	private final int[] materials = new int[MATRIX_COUNT];
	/**
	 * Material of each slot at the last bake; it starts at -1 everywhere, so any first capture
	 * differs from it and forces a bake.
	 */
	private final int[] layout = new int[MATRIX_COUNT];
	private final FloatBuffer matrices = MemoryUtil.memAllocFloat(MATRIX_COUNT * FLOATS_PER_MATRIX);
	private int texture;
	private int storage;
	/**
	 * -1 matches no options value, so the first draw always bakes.
	 */
	private int flags = -1;
	/**
	 * One past the highest slot captured this frame; only that many slots are uploaded.
	 */
	private int used;
	/**
	 * Stays true only while every captured alpha is at least 1.
	 */
	private boolean opaque;

	CorvusGpuMesh() {
		Arrays.fill(layout, -1);
	}

	void begin() {
		// Resetting to -1 drops bones that are not captured again this frame from the next
		// comparison against layout.
		Arrays.fill(materials, -1);
		used = 0;
		opaque = true;
	}

	void capture(
			GeoBone bone,
			CorvusBoneMesh mesh,
			PoseStack.Pose pose,
			int material,
			int light,
			int overlay,
			float r,
			float g,
			float b,
			float a) {
		Part part = parts.get(bone);
		if (part == null) {
			// A new bone takes the next free id, e.g. the fourth distinct bone gets id 3 and the
			// float range 108 to 143.
			part = new Part(mesh, parts.size());
			parts.put(bone, part);
			ordered.add(part);
		}
		int id = part.id;
		opaque &= a >= 1.0F;
		if (id >= MATRIX_COUNT) throw new IllegalStateException("Corvus GPU bone limit exceeded");

		int at = id * FLOATS_PER_MATRIX;
		pose.m_252922_().get(at, matrices);
		Matrix3f n = pose.m_252943_();
		matrices.put(at + 16, n.m00()).put(at + 17, n.m01()).put(at + 18, n.m02()).put(at + 19, 0.0F);
		matrices.put(at + 20, n.m10()).put(at + 21, n.m11()).put(at + 22, n.m12()).put(at + 23, 0.0F);
		matrices.put(at + 24, n.m20()).put(at + 25, n.m21()).put(at + 26, n.m22()).put(at + 27, 0.0F);
		// Colour is quantised to steps of 1/255 with truncation, e.g. 0.5 becomes 127/255, about
		// 0.498.
		matrices.put(at + 28, ((int) (r * 255.0F) & 0xff) / 255.0F).put(at + 29, ((int) (g * 255.0F) & 0xff) / 255.0F)
				.put(at + 30, ((int) (b * 255.0F) & 0xff) / 255.0F).put(at + 31, ((int) (a * 255.0F) & 0xff) / 255.0F);
		// Each int is split into its low and high 16 bits, both stored as signed short values in
		// floats, e.g. light 0x00F00050 gives 80 and 240.
		matrices.put(at + 32, (short) light).put(at + 33, (short) (light >>> 16))
				.put(at + 34, (short) overlay).put(at + 35, (short) (overlay >>> 16));
		materials[id] = material;
		used = Math.max(used, id + 1);
	}

	/**
	 * Rebuilds all three material buffers from scratch, closing the old ones first; each pass
	 * emits only parts whose current material matches.
	 */
	private void bake(int options) {
		for (int material = 0; material < 3; material++) {
			if (buffers[material] != null) buffers[material].close();
			BUILDER.m_166779_(VertexFormat.Mode.QUADS, FORMAT);
			for (Part part : ordered) if (materials[part.id] == material)
				part.mesh.upload(BUILDER, part.id, (options & 1) != 0 && material != 2, material == 0);
			BufferBuilder.RenderedBuffer data = BUILDER.m_231175_();
			buffers[material] = new VertexBuffer(VertexBuffer.Usage.STATIC);
			buffers[material].m_85921_();
			buffers[material].m_231221_(data);
			VertexBuffer.m_85931_();
		}
		// Recording the layout and options lets draw skip baking on later frames until something
		// changes.
		System.arraycopy(materials, 0, layout, 0, MATRIX_COUNT);
		flags = options;
	}

	void draw(RenderType solid, RenderType body, RenderType hair, boolean exterior, Vector4f clipPlane) {
		if (used == 0) return;
		// Option bit 0 is set only for exterior drawing with every captured bone fully opaque.
		int options = exterior && opaque ? 1 : 0;
		if (flags != options || !Arrays.equals(materials, layout)) bake(options);

		// The active unit and the unit-3 buffer texture binding are saved here and restored in the
		// finally block.
		int oldActive = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
		RenderSystem.activeTexture(GL13.GL_TEXTURE3);
		int previous = GL11.glGetInteger(GL31.GL_TEXTURE_BINDING_BUFFER);
		// The store is allocated once at full size, 512 × 36 floats × 4 bytes = 73728 bytes, then
		// only overwritten.
		if (storage == 0) {
			storage = GL15.glGenBuffers();
			texture = GL11.glGenTextures();
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, storage);
			GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, MATRIX_COUNT * FLOATS_PER_MATRIX * 4L, GL15.GL_STREAM_DRAW);
			GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, texture);
			GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, storage);
		}
		// Limits the upload to used slots, e.g. used = 10 sends 360 floats.
		matrices.position(0).limit(used * FLOATS_PER_MATRIX);
		GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, storage);
		GL15.glBufferSubData(GL31.GL_TEXTURE_BUFFER, 0L, matrices);
		// Restores full position and limit so capture's absolute puts cover every slot next frame.
		matrices.clear();
		GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, texture);
		RenderSystem.activeTexture(oldActive);

		// An identity model-view is passed since each vertex is placed by its bone's pose from the
		// texture buffer.
		Matrix4f identity = new Matrix4f();
		RenderType[] types = {solid, body, hair};
		boolean clipped = GL11.glIsEnabled(GL11.GL_CLIP_PLANE0);
		Uniform uniform = shader.m_173348_("ClipPlane");
		// With no clip plane, (0, 0, 0, 1) is sent, a plane every point lies in front of.
		if (clipPlane == null) uniform.m_5805_(0.0F, 0.0F, 0.0F, 1.0F);
		else uniform.m_5805_(clipPlane.x, clipPlane.y, clipPlane.z, clipPlane.w);
		// The clip plane is enabled only if it was off, and the finally block disables it only in
		// that case.
		if (clipPlane != null && !clipped) GL11.glEnable(GL11.GL_CLIP_PLANE0);
		try {
			for (int i = 0; i < 3; i++) {
				types[i].m_110185_();
				try {
					buffers[i].m_85921_();
					// Each material buffer is drawn between its render type's state setup and
					// clear, with the finally blocks undoing them even if drawing fails.
					buffers[i].m_253207_(identity, RenderSystem.getProjectionMatrix(), shader);
				} finally {
					VertexBuffer.m_85931_();
					types[i].m_110188_();
				}
			}
		} finally {
			if (!clipped) GL11.glDisable(GL11.GL_CLIP_PLANE0);
			RenderSystem.activeTexture(GL13.GL_TEXTURE3);
			GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, previous);
			RenderSystem.activeTexture(oldActive);
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
		}
	}

	@Override
	public void close() {
		for (VertexBuffer buffer : buffers) if (buffer != null) buffer.close();
		if (storage != 0) GL15.glDeleteBuffers(storage);
		if (texture != 0) GL11.glDeleteTextures(texture);
		// Frees the native float store, so the instance must not be used after closing.
		MemoryUtil.memFree(matrices);
	}
}
