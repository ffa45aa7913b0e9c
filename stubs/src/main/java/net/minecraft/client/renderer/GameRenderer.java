package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Holds the main camera. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }
}
