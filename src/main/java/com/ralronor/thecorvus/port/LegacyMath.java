/*
 * Converts matrices and vectors between the com.mojang.math types and JOML. Each thread gets its
 * own Scratch holding a direct float buffer and reusable JOML matrices. The two matrix methods
 * return that thread's shared object, so the next call of the same kind on that thread overwrites
 * the result. nativeMatrix reuses the buffer but returns a new object.
 */
package com.ralronor.thecorvus.port;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class LegacyMath {
    private static final class Scratch {
        /**
         * 64 bytes hold 16 floats, enough for one 4x4 matrix; a 3x3 matrix uses the first nine.
         */
        final FloatBuffer buffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
        final Matrix4f four = new Matrix4f();
        final Matrix3f three = new Matrix3f();
    }

    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);

    public static Matrix4f matrix(com.mojang.math.Matrix4f matrix) {
        Scratch scratch = SCRATCH.get(); scratch.buffer.clear();
        matrix.m_27650_(scratch.buffer);
        return scratch.four.set(scratch.buffer);
    }

    public static Matrix3f matrix(com.mojang.math.Matrix3f matrix) {
        Scratch scratch = SCRATCH.get(); scratch.buffer.clear();
        matrix.m_152780_(scratch.buffer);
        return scratch.three.set(scratch.buffer);
    }

    public static com.mojang.math.Matrix4f nativeMatrix(Matrix4f matrix) {
        FloatBuffer buffer = SCRATCH.get().buffer; buffer.clear();
        matrix.get(buffer);
        com.mojang.math.Matrix4f out = new com.mojang.math.Matrix4f(); out.m_162212_(buffer);
        return out;
    }

    public static Vector3f vector(com.mojang.math.Vector3f vector) { return new Vector3f(vector.m_122239_(), vector.m_122260_(), vector.m_122269_()); }
}
