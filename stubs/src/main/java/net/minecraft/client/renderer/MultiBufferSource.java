package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface MultiBufferSource {
    /** immediateWithBuffers */
    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixedBuffers, BufferBuilder builder) {
        return new BufferSource(builder, fixedBuffers);
    }

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Hands out one builder per render type: the type's fixed builder, or the shared one, whose batch is ended
     * (drawn) when another non-fixed type is asked for. Each draw is counted in
     * {@link RenderType#drawnVertices()}.
     */
    public static class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        protected Optional<RenderType> lastState = Optional.empty();
        protected final Set<BufferBuilder> startedBuffers = new HashSet<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            Optional<RenderType> state = Optional.of(type);
            BufferBuilder buffer = fixedBuffers.getOrDefault(type, builder);
            if (!Objects.equals(lastState, state)) {
                if (lastState.isPresent() && !fixedBuffers.containsKey(lastState.get())) m_109912_(lastState.get());
                if (startedBuffers.add(buffer)) buffer.m_166779_(type.m_173186_(), type.m_110508_());
                lastState = state;
            }
            return buffer;
        }

        /** endBatch: draws everything collected. */
        public void m_109911_() {
            lastState.ifPresent(type -> {
                if (fixedBuffers.getOrDefault(type, builder) == builder) m_109912_(type);
            });
            for (RenderType type : fixedBuffers.keySet()) m_109912_(type);
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType type) {
            BufferBuilder buffer = fixedBuffers.getOrDefault(type, builder);
            boolean current = Objects.equals(lastState, Optional.of(type));
            if (current || buffer != builder) {
                if (startedBuffers.remove(buffer)) {
                    type.draw(buffer);
                    if (current) lastState = Optional.empty();
                }
            }
        }
    }
}
