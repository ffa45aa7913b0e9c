package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. A baked box: up to six quads (null for a face
 * the file leaves out), pivot in pixels (x negated), rotation in radians (x and y negated), size in pixels,
 * inflate in blocks.
 */
public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation, Vec3 size, double inflate, boolean mirror) {
}
