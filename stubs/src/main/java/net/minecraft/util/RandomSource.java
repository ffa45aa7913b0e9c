package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Random numbers; create() is backed by java.util.Random's LCG. */
public interface RandomSource {
    /** create(): seeded from the clock. */
    static RandomSource m_216327_() {
        return new JavaRandom(new Random().nextLong());
    }

    /** create(seed). */
    static RandomSource m_216335_(long seed) {
        return new JavaRandom(seed);
    }

    /** setSeed(long). */
    void m_188584_(long seed);

    /** nextInt(bound), 0 <= n < bound. */
    int m_188503_(int bound);

    /** nextIntBetweenInclusive(min, max). */
    default int m_216332_(int min, int max) {
        return m_188503_(max - min + 1) + min;
    }

    /** nextLong(). */
    long m_188505_();

    /** nextBoolean(). */
    boolean m_188499_();

    /** nextFloat(), 0 <= f < 1. */
    float m_188501_();

    /** nextDouble(), 0 <= d < 1. */
    double m_188500_();

    /** Stand-in helper (plain name): a RandomSource over java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        public JavaRandom(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void m_188584_(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}
