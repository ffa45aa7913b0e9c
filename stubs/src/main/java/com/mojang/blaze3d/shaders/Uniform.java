package com.mojang.blaze3d.shaders;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A shader uniform holding float values. */
public class Uniform {
    private final float[] values;

    public Uniform(String name, int count) {
        this.values = new float[Math.max(count, 1)];
    }

    /** set(float, float, float, float): as many of the values as the uniform holds. */
    public void m_5805_(float x, float y, float z, float w) {
        float[] given = {x, y, z, w};
        System.arraycopy(given, 0, values, 0, Math.min(4, values.length));
    }
}
