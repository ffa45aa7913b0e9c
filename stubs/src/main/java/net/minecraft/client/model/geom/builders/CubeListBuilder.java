package net.minecraft.client.model.geom.builders;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Collects boxes with the current texture offset and mirroring. */
public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        xTexOffs = u;
        yTexOffs = v;
        return this;
    }

    /** mirror() */
    public CubeListBuilder m_171480_() {
        return m_171555_(true);
    }

    /** mirror(boolean) */
    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** addBox(x, y, z, w, h, d) */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
    }

    /** addBox(x, y, z, w, h, d, deformation) */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, width, height, depth, grow, mirror, 1.0F, 1.0F));
        return this;
    }

    /** getCubes */
    public List<CubeDefinition> m_171557_() {
        return ImmutableList.copyOf(cubes);
    }
}
