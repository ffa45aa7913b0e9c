package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the behaviour settings a block is built with. Plain: the
 * Properties builder keeps what the stand-in world computes with (collision, occlusion, light, friction,
 * hardness, air, replaceable).
 */
public abstract class BlockBehaviour {
    /** properties */
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
    }

    public static class Properties {
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public float friction = 0.6F;
        public ToIntFunction<BlockState> lightEmission = state -> 0;

        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** noCollission: no collision box, and nothing to occlude with */
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return this;
        }

        /** strength(value) */
        public Properties m_60978_(float value) {
            return m_60913_(value, value);
        }

        /** instabreak */
        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** air */
        public Properties m_60996_() {
            this.isAir = true;
            return this;
        }

        /** replaceable (plain name: see CONTRACT.md) */
        public Properties replaceable() {
            return this;
        }
    }
}
