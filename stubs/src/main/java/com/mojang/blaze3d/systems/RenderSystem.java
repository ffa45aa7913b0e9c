package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. No GL context: state setters only keep the values. */
public class RenderSystem {
    private static final Matrix4f projectionMatrix = new Matrix4f();

    public static void activeTexture(int texture) {
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}
