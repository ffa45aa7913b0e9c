package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. One box before baking. */
public final class CubeDefinition {
    private final float originX, originY, originZ, width, height, depth;
    private final CubeDeformation grow;
    private final boolean mirror;
    private final int texU, texV;
    private final float texScaleU, texScaleV;

    CubeDefinition(int texU, int texV, float originX, float originY, float originZ, float width, float height, float depth,
                   CubeDeformation grow, boolean mirror, float texScaleU, float texScaleV) {
        this.texU = texU;
        this.texV = texV;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.grow = grow;
        this.mirror = mirror;
        this.texScaleU = texScaleU;
        this.texScaleV = texScaleV;
    }

    /** bake */
    public ModelPart.Cube m_171455_(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, originX, originY, originZ, width, height, depth,
                grow.growX, grow.growY, grow.growZ, mirror, texWidth * texScaleU, texHeight * texScaleV);
    }
}
