package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. A baked model: its root bones, in file order. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    /** Finds a bone anywhere in the tree by name. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : this.topLevelBones) {
            GeoBone found = search(bone, name);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static GeoBone search(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return bone;
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = search(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
