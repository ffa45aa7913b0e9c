/*
 * Gives a fixed set of render types their own large vertex builders behind one batched buffer
 * source, while every other render type goes to the caller's source; finish then ends that batch.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.ralronor.thecorvus.config.ClientConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

final class CorvusRenderBuffers {
	/**
	 * A linked map keeps the render types in the order passed to the constructor.
	 */
	private final Map<RenderType, BufferBuilder> fixed = new LinkedHashMap<>();
	private final MultiBufferSource.BufferSource batch;

	CorvusRenderBuffers(RenderType... materials) {
		for (RenderType type : materials) fixed.put(type, new CorvusVertexBuffer(262144));
		batch = MultiBufferSource.m_109900_(fixed, new BufferBuilder(256));
	}

	MultiBufferSource route(MultiBufferSource original) {
		// The packing setting is read again on every route call, so a config change applies from
		// the next frame.
		for (BufferBuilder buffer : fixed.values()) ((CorvusVertexBuffer) buffer).packed(ClientConfig.PACK_VERTICES.get());
		// A type is routed by exact presence in the fixed map, so only the constructor's types are
		// batched here.
		return type -> fixed.containsKey(type) ? batch.m_6299_(type) : original.m_6299_(type);
	}

	void finish() {
		batch.m_109911_();
	}
}
