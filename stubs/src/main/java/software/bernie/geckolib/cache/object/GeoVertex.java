package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. A corner in blocks (model space) with its texture uv (0..1). */
public record GeoVertex(Vector3f position, float texU, float texV) {
}
