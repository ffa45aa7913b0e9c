package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. No GL context: state setters only keep the values. */
public class RenderSystem {
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static int activeTexture = 0x84C0;

    public static boolean isOnRenderThread() {
        return true;
    }

    public static void activeTexture(int texture) {
        activeTexture = texture;
    }

    /** The texture unit last made active (GL_TEXTURE0 = 0x84C0 at start). */
    public static int getActiveTexture() {
        return activeTexture;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }
}
