package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Position, motion, age and colour of one
 * particle; tick moves it (per-axis block collision when it has physics), ages it and removes it at the end of its life.
 */
public abstract class Particle {
    /** level */
    protected final ClientLevel f_107208_;
    /** xo */
    protected double f_107209_;
    /** yo */
    protected double f_107210_;
    /** zo */
    protected double f_107211_;
    /** x */
    protected double f_107212_;
    /** y */
    protected double f_107213_;
    /** z */
    protected double f_107214_;
    /** xd */
    protected double f_107215_;
    /** yd */
    protected double f_107216_;
    /** zd */
    protected double f_107217_;
    private AABB bb;
    /** onGround */
    protected boolean f_107218_;
    /** hasPhysics */
    protected boolean f_107219_ = true;
    /** removed */
    protected boolean f_107220_;
    /** bbWidth */
    protected float f_107221_ = 0.6F;
    /** bbHeight */
    protected float f_107222_ = 1.8F;
    /** random */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age */
    protected int f_107224_;
    /** lifetime */
    protected int f_107225_;
    /** gravity */
    protected float f_107226_;
    /** rCol */
    protected float f_107227_ = 1.0F;
    /** gCol */
    protected float f_107228_ = 1.0F;
    /** bCol */
    protected float f_107229_ = 1.0F;
    /** alpha */
    protected float f_107230_ = 1.0F;
    /** roll */
    protected float f_107231_;
    /** oRoll */
    protected float f_107204_;
    /** friction */
    protected float f_172258_ = 0.98F;
    /** speedUpWhenYMotionIsBlocked */
    protected boolean f_172259_;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        m_107250_(0.2F, 0.2F);
        m_107264_(x, y, z);
        f_107209_ = x;
        f_107210_ = y;
        f_107211_ = z;
        f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** The given motion plus a random spread, scaled to a random speed, with a little lift. */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        f_107215_ = xd + (Math.random() * 2.0D - 1.0D) * 0.4F;
        f_107216_ = yd + (Math.random() * 2.0D - 1.0D) * 0.4F;
        f_107217_ = zd + (Math.random() * 2.0D - 1.0D) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0D) * 0.15F;
        double length = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        f_107215_ = f_107215_ / length * speed * 0.4F;
        f_107216_ = f_107216_ / length * speed * 0.4F + 0.1F;
        f_107217_ = f_107217_ / length * speed * 0.4F;
    }

    /** tick */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04D * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        if (f_172259_ && f_107213_ == f_107210_) {
            f_107215_ *= 1.1D;
            f_107217_ *= 1.1D;
        }
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        if (f_107218_) {
            f_107215_ *= 0.7F;
            f_107217_ *= 0.7F;
        }
    }

    /** render */
    public abstract void m_5993_(VertexConsumer consumer, Camera camera, float partialTick);

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();

    /** remove */
    public void m_107274_() {
        f_107220_ = true;
    }

    /** isAlive */
    public boolean m_107276_() {
        return !f_107220_;
    }

    /** setSize */
    protected void m_107250_(float width, float height) {
        if (width != f_107221_ || height != f_107222_) {
            f_107221_ = width;
            f_107222_ = height;
            // The game starts with an empty box at the origin rather than null, so its setSize
            // re-centres that box. Here the constructor's call only records the size, and setPos
            // builds the first box.
            if (bb != null) {
                double cx = (bb.f_82288_ + bb.f_82291_) / 2.0D;
                double cz = (bb.f_82290_ + bb.f_82293_) / 2.0D;
                bb = new AABB(cx - width / 2.0F, bb.f_82289_, cz - width / 2.0F, cx + width / 2.0F, bb.f_82289_ + height, cz + width / 2.0F);
            }
        }
    }

    /** setPos */
    public void m_107264_(double x, double y, double z) {
        f_107212_ = x;
        f_107213_ = y;
        f_107214_ = z;
        float half = f_107221_ / 2.0F;
        bb = new AABB(x - half, y, z - half, x + half, y + f_107222_, z + half);
    }

    /** move: with physics, each axis stops at the first block in the way. */
    public void m_6257_(double dx, double dy, double dz) {
        // Unlike the game, which clips each axis to the distance left before the obstacle (so a
        // falling particle comes to rest flush on a block), a blocked axis here does not move at
        // all. There is also no speed cap above which collision is skipped, and no flag that
        // freezes the particle once its vertical motion has been stopped.
        double wantedX = dx, wantedY = dy, wantedZ = dz;
        if (f_107219_ && (dx != 0.0D || dy != 0.0D || dz != 0.0D)) {
            if (dy != 0.0D && !f_107208_.m_45772_(bb.m_82386_(0.0D, dy, 0.0D))) dy = 0.0D;
            bb = bb.m_82386_(0.0D, dy, 0.0D);
            if (dx != 0.0D && !f_107208_.m_45772_(bb.m_82386_(dx, 0.0D, 0.0D))) dx = 0.0D;
            bb = bb.m_82386_(dx, 0.0D, 0.0D);
            if (dz != 0.0D && !f_107208_.m_45772_(bb.m_82386_(0.0D, 0.0D, dz))) dz = 0.0D;
            bb = bb.m_82386_(0.0D, 0.0D, dz);
        } else {
            bb = bb.m_82386_(dx, dy, dz);
        }
        f_107212_ = (bb.f_82288_ + bb.f_82291_) / 2.0D;
        f_107213_ = bb.f_82289_;
        f_107214_ = (bb.f_82290_ + bb.f_82293_) / 2.0D;
        f_107218_ = wantedY != dy && wantedY < 0.0D;
        if (wantedX != dx) f_107215_ = 0.0D;
        if (wantedZ != dz) f_107217_ = 0.0D;
    }

    /** getLightColor: full bright; no light engine runs on the client. */
    public int m_6355_(float partialTick) {
        // The game reads the level's light at the particle's block, and gives 0 when that chunk is
        // not loaded. This stub always returns the constant, so particles never darken.
        return LightTexture.f_173040_;
    }

    public double x() {
        return f_107212_;
    }

    public double y() {
        return f_107213_;
    }

    public double z() {
        return f_107214_;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + f_107212_ + "," + f_107213_ + "," + f_107214_ + "), RGBA ("
                + f_107227_ + "," + f_107228_ + "," + f_107229_ + "," + f_107230_ + "), Age " + f_107224_;
    }
}
