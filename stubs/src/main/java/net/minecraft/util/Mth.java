package net.minecraft.util;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Game maths, sin/cos from a 65536-entry table. */
public class Mth {
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) {
            SIN[i] = (float) Math.sin(i * Math.PI * 2.0D / 65536.0D);
        }
    }

    private Mth() {
    }

    /** sin(float) from the table. */
    public static float m_14031_(float radians) {
        return SIN[(int) (radians * 10430.378F) & 65535];
    }

    /** cos(float) from the table. */
    public static float m_14089_(float radians) {
        return SIN[(int) (radians * 10430.378F + 16384.0F) & 65535];
    }

    /** floor(double). */
    public static int m_14107_(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    /** ceil(float). */
    public static int m_14167_(float value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    /** ceil(double). */
    public static int m_14165_(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    /** clamp(float, float, float). */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double, double, double). */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(float delta, start, end). */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(double delta, start, end). */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** wrapDegrees(float) into [-180, 180). */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** wrapDegrees(double) into [-180, 180). */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0D;
        if (d >= 180.0D) d -= 360.0D;
        if (d < -180.0D) d += 360.0D;
        return d;
    }

    /** degreesDifference(from, to): the signed shortest turn. */
    public static float m_14118_(float from, float to) {
        return m_14177_(to - from);
    }

    /** rotLerp(delta, start, end): lerp through the shortest turn. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** approach(from, to, step). */
    public static float m_14121_(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? m_14036_(from + step, from, to) : m_14036_(from - step, to, from);
    }

    /** approachDegrees(from, to, step). */
    public static float m_14148_(float from, float to, float step) {
        float difference = m_14118_(from, to);
        return m_14121_(from, from + difference, step);
    }

    /** atan2(y, x). */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }
}
