/*
 * Draws a particle as one camera-facing quad: four unit corners are turned by the camera rotation
 * (plus the interpolated roll when roll is nonzero), scaled by the quad size, moved to the
 * tick-interpolated camera-relative position, and emitted with the sprite's UVs, colour and light.
 */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A particle drawn as one camera-facing quad. */
public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void m_5993_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.f_82481_);
        Quaternionf rotation;
        if (f_107231_ == 0.0F) {
            rotation = camera.m_253121_();
        } else {
            rotation = new Quaternionf(camera.m_253121_());
            rotation.rotateZ(Mth.m_14179_(partialTick, f_107204_, f_107231_));
        }
        Vector3f[] corners = {new Vector3f(-1.0F, -1.0F, 0.0F), new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F), new Vector3f(1.0F, -1.0F, 0.0F)};
        float size = m_5902_(partialTick);
        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.mul(size);
            corner.add(x, y, z);
        }
        float u0 = m_5970_(), u1 = m_5952_(), v0 = m_5951_(), v1 = m_5950_();
        int light = m_6355_(partialTick);
        consumer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z()).m_7421_(u1, v1).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z()).m_7421_(u1, v0).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z()).m_7421_(u0, v0).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        consumer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z()).m_7421_(u0, v1).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** getU0 */
    protected abstract float m_5970_();

    /** getU1 */
    protected abstract float m_5952_();

    /** getV0 */
    protected abstract float m_5951_();

    /** getV1 */
    protected abstract float m_5950_();
}
