package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Packs the hurt/white overlay coordinates; no texture. */
public class OverlayTexture implements AutoCloseable {
    /** NO_OVERLAY */
    public static final int f_118083_ = m_118093_(0, 10);

    /** u: white flash amount 0..1 to 0..15. */
    public static int m_118088_(float amount) {
        return (int) (amount * 15.0F);
    }

    /** v: red when hurt. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }

    /** pack(int, int) */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    @Override
    public void close() {
    }
}
