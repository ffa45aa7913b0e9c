package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. One face: four corners, its outward normal and side. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {
}
