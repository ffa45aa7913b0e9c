package net.minecraft.client.model.geom.builders;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. How far a cube grows on each axis, in pixels. */
public class CubeDeformation {
    /** NONE */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    final float growX;
    final float growY;
    final float growZ;

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }

    /** extend(float) */
    public CubeDeformation m_171469_(float grow) {
        return new CubeDeformation(growX + grow, growY + grow, growZ + grow);
    }
}
