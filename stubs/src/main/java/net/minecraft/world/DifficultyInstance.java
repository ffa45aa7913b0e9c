package net.minecraft.world;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the local difficulty at a place: the base difficulty raised
 * with world age, time the chunk was lived in, and moon brightness.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    private static float calculate(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float scale = 0.75F;
        float age = clamp(((float) levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        scale += age;
        float local = clamp((float) chunkInhabitedTime / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += clamp(moonBrightness * 0.25F, 0.0F, age);
        if (base == Difficulty.EASY) local *= 0.5F;
        scale += local;
        return (float) base.m_19028_() * scale;
    }

    /** getDifficulty */
    public Difficulty m_19048_() {
        return base;
    }

    /** getEffectiveDifficulty */
    public float m_19056_() {
        return effectiveDifficulty;
    }

    /** isHard */
    public boolean m_19049_(float than) {
        return effectiveDifficulty > than;
    }

    /** getSpecialMultiplier */
    public float m_19057_() {
        if (effectiveDifficulty < 2.0F) return 0.0F;
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }
}
