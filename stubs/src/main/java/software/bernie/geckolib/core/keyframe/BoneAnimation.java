package software.bernie.geckolib.core.keyframe;

import org.joml.Vector3f;

/**
 * Stand-in for GeckoLib 4: plain. The keyframe tracks of one bone in one clip (any track may be null).
 * Rotation values are stored in radians with x and y negated, as GeckoLib applies them; position in pixels;
 * scale as factors.
 */
public record BoneAnimation(String boneName, Track rotationKeyFrames, Track positionKeyFrames, Track scaleKeyFrames) {

    /** Keyframe times in seconds (ascending) and their values; sampled linearly, held before the first and after the last. */
    public record Track(float[] times, Vector3f[] values) {
        public Vector3f sample(double seconds) {
            if (this.times.length == 0) return new Vector3f();
            if (seconds <= this.times[0]) return new Vector3f(this.values[0]);
            int last = this.times.length - 1;
            if (seconds >= this.times[last]) return new Vector3f(this.values[last]);
            int next = 1;
            while (this.times[next] < seconds) next++;
            float span = this.times[next] - this.times[next - 1];
            float t = span <= 0 ? 1 : (float) ((seconds - this.times[next - 1]) / span);
            return new Vector3f(this.values[next - 1]).lerp(this.values[next], t);
        }

        public float lastTime() {
            return this.times.length == 0 ? 0 : this.times[this.times.length - 1];
        }
    }
}
