package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. An ordered set of named elements with byte offsets. */
public class VertexFormat {
    private final ImmutableList<VertexFormatElement> elements;
    private final ImmutableMap<String, VertexFormatElement> elementMapping;
    private final int[] offsets;
    private final int vertexSize;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elementMapping) {
        this.elementMapping = elementMapping;
        this.elements = elementMapping.values().asList();
        this.offsets = new int[elements.size()];
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            offsets[i] = offset;
            offset += elements.get(i).getByteSize();
        }
        this.vertexSize = offset;
    }

    /** getVertexSize */
    public int m_86020_() {
        return vertexSize;
    }

    /** getElements */
    public ImmutableList<VertexFormatElement> m_86023_() {
        return elements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VertexFormat other = (VertexFormat) o;
        return vertexSize == other.vertexSize && elementMapping.equals(other.elementMapping);
    }

    @Override
    public int hashCode() {
        return elementMapping.hashCode();
    }

    @Override
    public String toString() {
        return "format: " + elementMapping.keySet() + " " + elements;
    }

    /**
     * Only QUADS is here; the game's Mode also lists lines, strips, fans and triangles, each with
     * its own primitive lengths.
     */
    public enum Mode {
        QUADS;
    }
}
