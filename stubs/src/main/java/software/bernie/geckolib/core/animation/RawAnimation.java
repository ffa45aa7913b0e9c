package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. A named sequence of clips to play, each with a loop type. */
public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        this.animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return this.animationList;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof RawAnimation other && this.animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.animationList);
    }

    /** One clip of the sequence. */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }
}
