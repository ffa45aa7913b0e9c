package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Packs block and sky light; no texture. */
public class LightTexture implements AutoCloseable {
    /** FULL_BRIGHT */
    public static final int f_173040_ = 15728880;

    /** pack(block, sky) */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    @Override
    public void close() {
    }
}
