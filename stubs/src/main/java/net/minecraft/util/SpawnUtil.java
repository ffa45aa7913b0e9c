package net.minecraft.util;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): spawning a mob near a place: random columns within the range,
 * each searched from yOffset above down to yOffset below for a spot the strategy accepts, then the mob is
 * made there and kept when its spawn rules and obstruction check pass.
 */
public class SpawnUtil {
    public interface Strategy {
    }
}
