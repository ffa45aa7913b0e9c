/*
 * Turns a Corvus entity's state into a skeletal pose. When the class loads, bone pivots, bind
 * rotations and cube corners are read from a JSON geometry resource, and keyframe channels from a
 * JSON animation resource, into static tables. sampleInto builds a base pose from idle and run
 * clips plus a crawl overlay. It then layers death, execution, activity, swimming, wall, instinct,
 * action and social changes chosen by the actor's state, mostly through two-bone reach solvers,
 * joint orientation helpers and tail arc fitters. Each Pose caches per-bone matrices by version:
 * matrices must run after rotations or positions change, and refresh before the boxes map or
 * height is read. Helpers map rig-local points and boxes to world coordinates and test tail
 * strikes against the body and the world.
 */
package com.ralronor.thecorvus.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralronor.thecorvus.entities.CorvusActivity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusInstinctController;
import com.ralronor.thecorvus.entities.CorvusRivals;
import com.ralronor.thecorvus.entities.CorvusSocialController;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CorvusRig {

    /**
     * Multiplier from model units, in which bone pivots, vertices, positions and reach targets are
     * kept, to the units of every AABB and world offset built here; dividing by it goes the other
     * way, as actionLocal does.
     */
    public static final float SCALE = 0.08125f;
    /**
     * Bones that updateBoxes stores a box for and whose boxes set Pose.height. The tail appears
     * only at every third segment because updateBoxes merges each listed tail box with the two
     * segments after it, so the six tail entries cover tail_00 to tail_17.
     */
    public static final String[] PARTS = {
            "HEAD", "JAW", "neck", "torso", "lowtorso",
            "rightarm", "leftarm", "lowerright", "lowerleftarm",
            "righthand", "lefthand",
            "rightleg", "leftleg", "rightlow", "leftlow", "rightfoot", "leftfoot",
            "tail_00", "tail_03", "tail_06", "tail_09", "tail_12", "tail_15"
    };
    /**
     * A skeleton bone as loaded from the geometry file: pivot and vertices are already mirrored in
     * x by point, bind is the rest rotation in radians from geo, vertices hold eight consecutive
     * corners per cube in the bone's unposed frame, and parent is null only for roots.
     */
    public record Bone(String name, String parent, Vector3f pivot, Vector3f bind, List<Vector3f> vertices) {}
    /**
     * Per-bone animation state: rotation holds Euler angles in radians that updateMatrix applies
     * as rotateZYX(z, y, x), and position is an offset in model units applied before the pivot
     * rotation; both vectors are mutated in place by the posing helpers.
     */
    public record Transform(Vector3f rotation, Vector3f position) {}
    /**
     * A mutable skeleton pose. bones keeps the geometry's parent-first order when filled by
     * sample; matrices is filled lazily by updateMatrix with the same Matrix4f objects held in
     * cached, so map values stay current after later rebuilds; boxes and height are written only
     * by updateBoxes and go stale until refresh runs again.
     */
    public static final class Pose {
        public final Map<String, Transform> bones = new LinkedHashMap<>();
        public final Map<String, Matrix4f> matrices = new HashMap<>();
        public final Map<String, AABB> boxes = new HashMap<>();
        /**
         * One matrix cache per bone, indexed like ORDERED; a null entry means matrices has not yet
         * touched that bone, and box reads this array directly, so box needs matrices to have run
         * first.
         */
        private final MatrixState[] cached = new MatrixState[BONES.size()];
        /**
         * Scratch quaternions reused by interpolateDevour, allocated on first use, so poses that
         * never interpolate devour bones carry no extra objects.
         */
        private Quaternionf rotationFrom;
        private Quaternionf rotationTo;
        public float height;
    }

    /**
     * Cache entry for one bone's matrix and box. The stored rotation, position and parent version
     * let updateMatrix skip rebuilding an unchanged bone; version tells children and box that the
     * matrix changed; boundsVersion records which matrix version bounds was computed for.
     */
    private static final class MatrixState {
        final Matrix4f matrix = new Matrix4f();
        /**
         * NaN compares unequal to every float, so the first updateMatrix call for a bone always
         * rebuilds its matrix whatever the pose values are.
         */
        float rx = Float.NaN;
        float ry;
        float rz;
        float x;
        float y;
        float z;
        int parentVersion = -1;
        int version;
        /**
         * Starts at -1, below the first version a rebuilt matrix gets, so the first box call
         * computes the bounds.
         */
        int boundsVersion = -1;
        AABB bounds;
    }

    /**
     * Reads a JSON object from the classpath under /assets/thecorvus/. A missing resource becomes
     * an IllegalStateException, and because the static fields below call this during class
     * initialisation, such a failure stops the class from loading at all.
     */
    private static JsonObject json(String path) {
        try (InputStream stream = CorvusRig.class.getResourceAsStream("/assets/thecorvus/" + path)) {
            if (stream == null) throw new IOException(path);
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Corvus rig resource missing", e);
        }
    }

    /**
     * The static fields from here on are initialised in textual order and read earlier ones:
     * ORDERED and BONE_INDEX need BONES, PARENT_INDEX needs BONE_INDEX, and the tail and palm
     * tables need BONES. Moving a declaration above a field it reads would leave it reading null.
     */
    private static final Map<String, Bone> BONES = loadBones();
    /**
     * Bones in parent-first order, so one forward pass over this array builds every parent matrix
     * before its children; array positions are the bone indices used by BONE_INDEX, PARENT_INDEX,
     * BOX_SUPPORT and Pose.cached.
     */
    private static final Bone[] ORDERED = BONES.values().toArray(Bone[]::new);
    private static final Map<String, Integer> BONE_INDEX = boneIndices();
    /**
     * Index of each bone's parent in ORDERED, or -1 for a root; the lookup cannot miss because
     * loadBones admits a bone only once its parent is present.
     */
    private static final int[] PARENT_INDEX = Arrays.stream(ORDERED)
            .mapToInt(b -> b.parent == null ? -1 : BONE_INDEX.get(b.parent))
            .toArray();
    /**
     * Names tail_00 to tail_17, zero-padded to two digits so they match the geometry's bone names;
     * index 7 gives tail_07.
     */
    private static final String[] TAIL_NAMES = IntStream.range(0, 18)
            .mapToObj(i -> "tail_" + (i < 10 ? "0" : "") + i)
            .toArray(String[]::new);
    /**
     * Per bone and per sign octant, the vertices that can be extreme along a direction with that
     * sign pattern; box uses them to bound a transformed bone without projecting every vertex.
     */
    private static final Vector3f[][][] BOX_SUPPORT = boxSupport();

    /**
     * For each octant, where bits 0, 1 and 2 mean a negative x, y and z direction, keeps only the
     * vertices that no other distinct vertex matches or exceeds on all three signed axes. A linear
     * function whose coefficient signs match the octant reaches its maximum on one of the kept
     * vertices. For a single axis-aligned cube only one corner survives each octant, so box
     * projects six vertices instead of eight.
     */
    private static Vector3f[][][] boxSupport() {
        Vector3f[][][] result = new Vector3f[ORDERED.length][8][];
        for (int bone = 0; bone < ORDERED.length; bone++) {
            // The LinkedHashSet drops repeated vertices, since Vector3f compares by value; the
            // dominance test below never lets two equal vertices discard each other, so without
            // this both copies would stay in the support lists.
            List<Vector3f> vertices = new ArrayList<>(new LinkedHashSet<>(ORDERED[bone].vertices));
            for (int octant = 0; octant < 8; octant++) {
                List<Vector3f> kept = new ArrayList<>();
                float sx = (octant & 1) == 0 ? 1f : -1f;
                float sy = (octant & 2) == 0 ? 1f : -1f;
                float sz = (octant & 4) == 0 ? 1f : -1f;
                for (Vector3f p : vertices) {
                    boolean dominated = false;
                    for (Vector3f q : vertices) {
                        // q must differ from p in at least one component, so a vertex is never
                        // discarded because of itself or an exact copy.
                        if (q != p && sx * q.x >= sx * p.x && sy * q.y >= sy * p.y
                                && sz * q.z >= sz * p.z
                                && (q.x != p.x || q.y != p.y || q.z != p.z)) {
                            dominated = true;
                            break;
                        }
                    }
                    if (!dominated) kept.add(p);
                }
                result[bone][octant] = kept.toArray(Vector3f[]::new);
            }
        }
        return result;
    }

    /**
     * Maps a direction to the octant numbering used by boxSupport: bits 0, 1 and 2 are set for a
     * negative x, y and z. Zero counts as positive, which cannot change a maximum because a zero
     * coefficient adds nothing to the projection. For example (0.5, -0.2, 0) gives 2.
     */
    private static int octant(float x, float y, float z) {
        return (x < 0f ? 1 : 0) | (y < 0f ? 2 : 0) | (z < 0f ? 4 : 0);
    }
    /**
     * Body bones that tailBodyClear tests tail segments against; their order matches
     * TAIL_BODY_BOXES and TAIL_BODY_EXTENTS.
     */
    private static final String[] TAIL_BODY = {
            "HEAD", "JAW", "neck", "torso", "lowtorso", "rightleg", "leftleg", "rightlow", "leftlow"
    };
    /**
     * Per body bone, one box per cube in the bone's own unposed frame and in scaled units, so
     * tailBodyClear can compare against segment endpoints moved into that frame instead of
     * rebuilding boxes for each pose.
     */
    private static final AABB[][] TAIL_BODY_BOXES = tailBodyBoxes();
    /**
     * Folds each body bone's cube boxes into one box with m_82367_ and passes it through m_82400_
     * with a small margin; tailBodyClear checks this box first and skips the per-cube test when a
     * segment lies wholly outside it. Each bone listed in TAIL_BODY needs at least one cube, since
     * the fold starts from boxes[0].
     */
    private static final AABB[] TAIL_BODY_EXTENTS = Arrays.stream(TAIL_BODY_BOXES)
            .map(boxes -> {
                AABB result = boxes[0];
                for (int i = 1; i < boxes.length; i++) result = result.m_82367_(boxes[i]);
                return result.m_82400_(1.0e-5);
            })
            .toArray(AABB[]::new);

    /**
     * Splits a bone's vertex list into its groups of eight cube corners, as loadBones lays them
     * out, and bounds each group by its componentwise minimum and maximum; a bone with 16 vertices
     * yields two boxes.
     */
    private static AABB[][] tailBodyBoxes() {
        AABB[][] result = new AABB[TAIL_BODY.length][];
        for (int body = 0; body < TAIL_BODY.length; body++) {
            List<Vector3f> vertices = BONES.get(TAIL_BODY[body]).vertices;
            result[body] = new AABB[vertices.size() / 8];
            for (int cube = 0; cube < vertices.size(); cube += 8) {
                Vector3f lo = new Vector3f(Float.POSITIVE_INFINITY);
                Vector3f hi = new Vector3f(Float.NEGATIVE_INFINITY);
                for (int v = cube; v < cube + 8; v++) {
                    lo.min(vertices.get(v));
                    hi.max(vertices.get(v));
                }
                result[body][cube / 8] = new AABB(lo.x * SCALE, lo.y * SCALE, lo.z * SCALE,
                        hi.x * SCALE, hi.y * SCALE, hi.z * SCALE).m_82400_(0.015);
            }
        }
        return result;
    }

    private static Map<String, Integer> boneIndices() {
        HashMap<String, Integer> indices = new HashMap<>();
        for (int i = 0; i < ORDERED.length; i++) indices.put(ORDERED[i].name, i);
        return indices;
    }
    /**
     * Offset from tail_17's pivot to its farthest vertex, giving the last segment a length and
     * direction where no further tail bone exists.
     */
    private static final Vector3f TAIL_TIP = tailTip();
    private static final Vector3f DEVOUR_PALM_OFFSET = palmOffset();

    /**
     * Offset from the righthand pivot to the centre of the bounding box of its vertices, in
     * unposed model units. devourHand subtracts it, rotated by the palm orientation, from the goal
     * to find the wrist, and devourGrip adds it to place the held point.
     */
    private static Vector3f palmOffset() {
        Vector3f lo = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f hi = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Vector3f v : BONES.get("righthand").vertices) {
            lo.min(v);
            hi.max(v);
        }
        return lo.add(hi).mul(0.5f).sub(BONES.get("righthand").pivot);
    }

    /**
     * Scans tail_17's vertices for the one farthest from the pivot by squared distance; if the
     * bone has no vertices the default (0, 0, 1) is kept, giving a one-unit tip.
     */
    private static Vector3f tailTip() {
        Bone bone = BONES.get("tail_17");
        Vector3f far = new Vector3f(0f, 0f, 1f);
        float distance = 0f;
        for (Vector3f vertex : bone.vertices) {
            if (vertex.distanceSquared(bone.pivot) > distance) {
                distance = vertex.distanceSquared(bone.pivot);
                far.set(vertex).sub(bone.pivot);
            }
        }
        return far;
    }
    /**
     * Raw animations object from the animation resource; compileClips turns it into sampled
     * channels once, at class load.
     */
    private static final JsonObject CLIPS = json("animations/corvus.animation.json").getAsJsonObject("animations");

    /**
     * Keyframe track for one bone property. times is sorted ascending, which compileClips
     * guarantees through a TreeMap and which the binary search in sample needs.
     */
    private record Channel(float[] times, Vector3f[] values) {
        /**
         * Returns a new vector each time, because callers such as geo mutate the result and must
         * not alter the stored keyframes. An exact key time returns that key; times before the
         * first or after the last key clamp to the end values. Between keys the blend is
         * smoothstepped: with keys at 0 and 1 and time 0.25, the linear fraction 0.25 becomes 0.25
         * × 0.25 × (3 − 0.5) = 0.15625.
         */
        Vector3f sample(float time) {
            if (times.length == 0) return new Vector3f();
            int next = Arrays.binarySearch(times, time);
            if (next >= 0) return new Vector3f(values[next]);
            // binarySearch returned minus the insertion point minus one, so this recovers the
            // index of the first key after time; for keys 0 and 1 and time 0.5 the search gives -2
            // and next becomes 1.
            next = -next - 1;
            if (next == 0) return new Vector3f(values[0]);
            if (next == times.length) return new Vector3f(values[next - 1]);
            float blend = (time - times[next - 1]) / (times[next] - times[next - 1]);
            blend = blend * blend * (3f - 2f * blend);
            return new Vector3f(values[next - 1]).lerp(values[next], blend);
        }
    }

    /**
     * A compiled animation: its loop length in seconds and, per bone name, channels keyed by
     * property name such as rotation or position.
     */
    private record Clip(float length, Map<String, Map<String, Channel>> bones) {}

    private static final Map<String, Clip> COMPILED_CLIPS = compileClips();

    /**
     * Compiles every animation into a Clip keyed by the name after the animation.corvus. prefix;
     * the prefix is cut by length, so every key is assumed to carry it. A channel given as a bare
     * array or as an object holding vector becomes one keyframe at time 0; a keyed object becomes
     * one keyframe per key that parses as a float, and other keys are skipped. A missing
     * animation_length falls back to 1.
     */
    private static Map<String, Clip> compileClips() {
        HashMap<String, Clip> result = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : CLIPS.entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            HashMap<String, Map<String, Channel>> bones = new HashMap<>();
            for (Map.Entry<String, JsonElement> b : animation.getAsJsonObject("bones").entrySet()) {
                HashMap<String, Channel> channels = new HashMap<>();
                for (Map.Entry<String, JsonElement> c : b.getValue().getAsJsonObject().entrySet()) {
                    // TreeMap sorts keyframes by numeric time whatever their order in the JSON,
                    // which Channel.sample relies on; a repeated time keeps the last value put.
                    TreeMap<Float, Vector3f> frames = new TreeMap<>();
                    JsonElement e = c.getValue();
                    if (e.isJsonArray() || e.isJsonObject() && e.getAsJsonObject().has("vector")) {
                        frames.put(0f, value(e));
                    } else if (e.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                            try {
                                frames.put(Float.parseFloat(f.getKey()), value(f.getValue()));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    float[] times = new float[frames.size()];
                    Vector3f[] values = new Vector3f[frames.size()];
                    int i = 0;
                    for (Map.Entry<Float, Vector3f> f : frames.entrySet()) {
                        times[i] = f.getKey();
                        values[i++] = f.getValue();
                    }
                    channels.put(c.getKey(), new Channel(times, values));
                }
                bones.put(b.getKey(), channels);
            }
            result.put(entry.getKey().substring("animation.corvus.".length()), new Clip(
                    animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 1f,
                    bones
            ));
        }
        return result;
    }
    /**
     * Reads the first three entries of a JSON array as a vector; a shorter array throws.
     */
    private static Vector3f vector(JsonArray array) {
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    /**
     * Converts degrees to radians in place, negating the x and y angles and keeping z's sign; it
     * is applied to every rotation read from the geometry and animation files before use.
     */
    private static Vector3f geo(Vector3f r) {
        return r.mul(-(float) (Math.PI / 180.0), -(float) (Math.PI / 180.0), (float) (Math.PI / 180.0));
    }
    /**
     * Mirrors a point in place by negating x; it is applied to pivots and cube corners alongside
     * geo for rotations, and sample applies the same x flip to animated positions.
     */
    private static Vector3f point(Vector3f p) {
        p.x = -p.x;
        return p;
    }


    /**
     * Reads the first geometry, skips every bone whose name begins with hair_, and builds each
     * remaining bone's mirrored pivot, bind rotation and eight corners per cube. The map is then
     * rebuilt in parent-first order by repeated passes, and a pass that adds nothing throws. That
     * also happens when a parent names a skipped hair_ bone or a bone that does not exist, not
     * only for a real cycle.
     */
    private static Map<String, Bone> loadBones() {
        Map<String, Bone> result = new LinkedHashMap<>();
        JsonObject model = json("geo/corvus.geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        for (JsonElement element : model.getAsJsonArray("bones")) {
            JsonObject b = element.getAsJsonObject();
            String name = b.get("name").getAsString();
            if (name.startsWith("hair_")) continue;
            Vector3f pivot = point(vector(b.getAsJsonArray("pivot")));
            Vector3f bind = b.has("rotation") ? geo(vector(b.getAsJsonArray("rotation"))) : new Vector3f();
            List<Vector3f> vertices = new ArrayList<>();
            if (b.has("cubes")) {
                for (JsonElement item : b.getAsJsonArray("cubes")) {
                    JsonObject c = item.getAsJsonObject();
                    Vector3f origin = vector(c.getAsJsonArray("origin"));
                    Vector3f size = vector(c.getAsJsonArray("size"));
                    Vector3f cp = c.has("pivot") ? point(vector(c.getAsJsonArray("pivot"))) : new Vector3f();
                    Vector3f cr = c.has("rotation") ? geo(vector(c.getAsJsonArray("rotation"))) : new Vector3f();
                    // Cube rotation about the cube's own pivot: move the pivot to the origin,
                    // rotate by the converted angles, move back. Corners are mirrored by point
                    // before this matrix is applied, matching the mirrored pivot.
                    Matrix4f cube = new Matrix4f().translate(cp).rotateZYX(cr.z, cr.y, cr.x).translate(-cp.x, -cp.y, -cp.z);
                    // Bits 0, 1 and 2 of i choose whether each axis takes origin or origin plus
                    // size, so each cube contributes exactly eight consecutive corners, the
                    // grouping tailBodyBoxes depends on.
                    for (int i = 0; i < 8; i++) {
                        vertices.add(cube.transformPosition(point(new Vector3f(origin).add(
                                (i & 1) != 0 ? size.x : 0f,
                                (i & 2) != 0 ? size.y : 0f,
                                (i & 4) != 0 ? size.z : 0f
                        ))));
                    }
                }
            }
            result.put(name, new Bone(name, b.has("parent") ? b.get("parent").getAsString() : null, pivot, bind, vertices));
        }
        Map<String, Bone> ordered = new LinkedHashMap<>();
        // Each pass admits bones whose parent is already admitted; a chain five bones deep needs
        // five passes, and insertion order keeps parents ahead of children.
        while (ordered.size() < result.size()) {
            int before = ordered.size();
            for (Bone bone : result.values()) {
                if (bone.parent == null || ordered.containsKey(bone.parent)) ordered.put(bone.name, bone);
            }
            if (before == ordered.size()) throw new IllegalStateException("Cyclic skeleton hierarchy");
        }
        return ordered;
    }

    /**
     * Resolves a keyframe value: an array is read directly, otherwise the object's vector entry,
     * else post, else pre, each read recursively. An object with none of the three passes null to
     * the recursive call, which then throws.
     */
    private static Vector3f value(JsonElement e) {
        if (e.isJsonArray()) return vector(e.getAsJsonArray());
        JsonObject o = e.getAsJsonObject();
        return value(o.has("vector") ? o.get("vector") : o.has("post") ? o.get("post") : o.get("pre"));
    }

    private static Vector3f channel(JsonElement e, float time) {
        if (e == null) return new Vector3f();
        if (e.isJsonArray() || e.getAsJsonObject().has("vector")) return value(e);
        JsonObject frames = e.getAsJsonObject();
        float low = -Float.MAX_VALUE;
        float high = Float.MAX_VALUE;
        JsonElement lowValue = null;
        JsonElement highValue = null;
        for (Map.Entry<String, JsonElement> entry : frames.entrySet()) {
            float t;
            try {
                t = Float.parseFloat(entry.getKey());
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (t <= time && t > low) {
                low = t;
                lowValue = entry.getValue();
            }
            if (t >= time && t < high) {
                high = t;
                highValue = entry.getValue();
            }
        }
        if (lowValue == null) return highValue == null ? new Vector3f() : value(highValue);
        if (highValue == null || high == low) return value(lowValue);
        float blend = (time - low) / (high - low);
        blend = blend * blend * (3f - 2f * blend);
        return value(lowValue).lerp(value(highValue), blend);
    }

    /**
     * Samples one channel of a compiled clip, wrapping seconds by the clip length so clips loop; a
     * bone or channel absent from the clip yields a zero vector, while an unknown clip name throws
     * because the clip lookup is not checked. For a 2-second clip, 5 seconds samples at 1.
     */
    private static Vector3f animated(String clip, String bone, String channel, float seconds) {
        Clip animation = COMPILED_CLIPS.get(clip);
        Map<String, Channel> data = animation.bones.get(bone);
        Channel compiled = data == null ? null : data.get(channel);
        return compiled == null ? new Vector3f() : compiled.sample(seconds % animation.length);
    }

    /**
     * Samples with the tail motion the entity itself holds.
     */
    public static Pose sample(CorvusEntity actor, float partial) {
        return sample(actor, partial, actor.tailMotion);
    }

    public static Pose sample(CorvusEntity actor, float partial, TailMotion sampledTail) {
        return sampleInto(actor, partial, sampledTail, null);
    }

    /**
     * Builds the pose for one rendered frame. Execution and death poses replace the normal path
     * entirely. Otherwise a base pose is sampled; an active activity overrides everything that
     * would follow it, and otherwise swimming, wall posture, standing up from a ledge, instinct,
     * action and social layers are applied in that order, each reading the pose the previous one
     * left. scratch, when not null, is filled and returned instead of a new Pose; the execution
     * and death paths do not use it.
     */
    public static Pose sampleInto(CorvusEntity actor, float partial, TailMotion sampledTail, Pose scratch) {
        if (actor.getExecutionTick() > 0) return execution(actor, partial);
        if (actor.deathPose() > 0) {
            int mode = actor.deathPose();
            // The death pose starts from a base pose with movement 0.7 only for mode 2 and a full
            // crouch for modes 3 and above, with no turn and the given tail motion.
            Pose dead = sample(actor.f_19797_ - actor.f_20919_, actor.gait(1f),
                    mode == 2 ? 0.7f : 0f, mode >= 3 ? 1f : 0f, 0f, sampledTail);
            if (mode == 5 || mode == 6) {
                surface(dead, mode == 6 ? 2 : 1, 0f, 0f, actionLocal(actor, actor.instinctPoint()));
            }
            // The fall side, +1 or -1, is taken from the lowest bit of getLeastSignificantBits()
            // on m_20148_, so it depends only on that value.
            death(dead, mode, actor.f_20919_ + partial,
                    (actor.m_20148_().getLeastSignificantBits() & 1L) == 0L ? 1 : -1);
            return dead;
        }
        // The tail ceiling is measured once per frame and reused by the base sample, instinct and
        // social layers, so they fold the tail to the same height.
        float tailRoom = compactTailRoom(actor);
        Pose pose = sample(actor.f_19797_ + partial, actor.gait(partial), actor.movement(partial),
                actor.compact(partial), actor.turning(partial), sampledTail, tailRoom, scratch);
        // An active activity returns right after its own layer, so swim, surface, instinct, action
        // and social changes never apply on top of it.
        if (actor.activity().active()) {
            activity(pose, actor.instinctMode(), actor.instinctTime(partial),
                    actionLocal(actor, actor.instinctPoint()), actor.peekSide(), actor.compact(partial));
            return pose;
        }
        if (actor.swim(partial) > 0f) swim(pose, actor.f_19797_ + partial, actor.swim(partial));
        if (actor.surfaceMode() > 0) {
            surface(pose, actor.surfaceMode(), actor.f_19797_ + partial, actor.movement(partial),
                    actionLocal(actor, actor.instinctPoint()));
        }
        // LEDGE_STAND blends toward a neutral standing pose, weighted by CorvusActionMotion.smooth
        // of the instinct time over 10 ticks.
        if (actor.instinctMode() == CorvusInstinctController.LEDGE_STAND) {
            standFromWall(pose, actor.f_19797_ + partial,
                    CorvusActionMotion.smooth(actor.instinctTime(partial) / 10f));
        }
        // Tail and claw instincts aim at the instinct point; other modes look at the visual
        // target, or, with none, at the rig point (0, 1, -2) given in blocks and divided by SCALE
        // into the model units actionLocal returns.
        Vector3f aim = actor.instinctMode() == CorvusInstinctController.TAIL || actor.instinctMode() == CorvusInstinctController.CLAW
                ? actionLocal(actor, actor.instinctPoint())
                : actor.visualTarget() == null ? new Vector3f(0f, 1f, -2f).div(SCALE)
                : actionLocal(actor, actor.visualTarget().m_146892_());
        // instinct runs for every mode; a mode it does not handle only refreshes the pose.
        instinct(pose, actor.instinctMode(), actor.instinctTime(partial),
                actor.peekSide(), aim, tailRoom);
        // Actions run after instinct, so their head and arm solves start from the instinct layer's
        // result.
        if (actor.actionKind() != 0) poseAction(pose, actor, partial);
        // The social layer is skipped while on a wall, swimming or running an action. For modes
        // other than STARTLE its clock is offset by 12 ticks, so the test in social that picks the
        // startle reaction below tick 12 can pass only in STARTLE mode.
        if (actor.socialBlend(partial) > 0.001f && actor.surfaceMode() == 0
                && actor.swim(partial) < 0.01f
                && actor.actionKind() == 0) {
            social(pose, actor.socialPose(),
                    actor.socialMode() == CorvusSocialController.STARTLE ? actor.socialTime(partial) : 12f + actor.socialTime(partial),
                    actor.socialBlend(partial), tailRoom);
        }
        return pose;
    }

    /**
     * Pure predicate on the entity's state values; the swim limit of 0.01 and social limit of
     * 0.001 match the ones sampleInto uses when deciding on its social layer.
     */
    public static boolean canSampleVisual(float movement, int execution, int instinct, int action,
            int surface, float swim, float social) {
        return movement < 0.1f && execution == 0
                && (instinct == 0 || instinct == CorvusRivals.DEVOUR)
                && action == 0 && surface == 0 && swim < 0.01f && social < 0.001f;
    }

    /**
     * At partial 0 or below the start instance itself is returned, and at 1 or above the end
     * instance, not copies, so a caller that mutates the result also mutates that endpoint.
     */
    public static Pose interpolate(Pose start, Pose end, float partial) {
        if (partial <= 0f) return start;
        if (partial >= 1f) return end;
        return interpolate(start, end, partial, new Pose());
    }

    public static Pose interpolate(Pose start, Pose end, float partial, Pose result) {
        return interpolate(start, end, partial, result, false);
    }

    public static Pose interpolateDevour(Pose start, Pose end, float partial, Pose result) {
        return interpolate(start, end, partial, result, true);
    }

    /**
     * Blends every bone of start toward the same-named bone in end, so end needs every bone start
     * has. Each Euler angle moves the shorter way round: start 3.0 and end -3.0 give a raw delta
     * of -6.0, wrapped by atan2 to about 0.283, so halfway is about 3.14 rather than 0. result
     * must be a separate pose because it is written while the endpoints are still being read.
     */
    private static Pose interpolate(Pose start, Pose end, float partial, Pose result, boolean devouring) {
        if (partial <= 0f) return start;
        if (partial >= 1f) return end;
        if (result == start || result == end) {
            throw new IllegalArgumentException("Interpolation scratch aliases an endpoint");
        }
        for (Map.Entry<String, Transform> entry : start.bones.entrySet()) {
            Transform startBone = entry.getValue();
            Transform endBone = end.bones.get(entry.getKey());
            Transform target = result.bones.computeIfAbsent(entry.getKey(),
                    key -> new Transform(new Vector3f(), new Vector3f()));
            Vector3f r = target.rotation.set(startBone.rotation);
            for (int axis = 0; axis < 3; axis++) {
                float delta = endBone.rotation.get(axis) - startBone.rotation.get(axis);
                if (delta > Math.PI || delta < -Math.PI) {
                    delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
                }
                r.setComponent(axis, startBone.rotation.get(axis) + delta * partial);
            }
            // For the devour bones the per-axis result is replaced by a slerp of the full
            // rotations, which follows the single shortest rotation between the two orientations
            // instead of moving each Euler angle separately; the quaternions are the result pose's
            // scratch pair.
            if (devouring && isDevourContinuousBone(entry.getKey())) {
                if (result.rotationFrom == null) {
                    result.rotationFrom = new Quaternionf();
                    result.rotationTo = new Quaternionf();
                }
                Quaternionf from = result.rotationFrom.rotationZYX(
                        startBone.rotation.z, startBone.rotation.y, startBone.rotation.x);
                Quaternionf to = result.rotationTo.rotationZYX(
                        endBone.rotation.z, endBone.rotation.y, endBone.rotation.x);
                jointEuler(from.slerp(to, partial), r);
            }
            // Positions blend linearly; refresh then rebuilds matrices and boxes so the result can
            // be measured at once.
            target.position.set(startBone.position).lerp(endBone.position, partial);
        }
        refresh(result);
        return result;
    }

    private static boolean isDevourContinuousBone(String name) {
        return name.equals("rightarm") || name.equals("lowerright")
                || name.equals("righthand") || name.equals("neck") || name.equals("HEAD");
    }

    /**
     * Public base sample with the default tail ceiling of 1.88, the same value compactTailRoom
     * returns when it does not search.
     */
    public static Pose sample(float time, float phase, float movement, float compact, float turn, TailMotion tail) {
        return sample(time, phase, movement, compact, turn, tail, 1.88f);
    }

    /**
     * Finds how high the tail may fold when crouched. Outside crouching, while swimming or in a
     * surface mode it returns 1.88. Otherwise it binary-searches the height table for the first
     * height at which any of three columns, 0, 1 and 2 blocks along the flattened, normalised and
     * negated m_20154_ vector, fails the m_45756_ check, and returns that height minus 0.12; if
     * every height passes it returns the limit. A taller column contains every shorter one, which
     * makes the search valid.
     */
    private static float compactTailRoom(CorvusEntity actor) {
        if (actor.compact(1f) < 0.01f || actor.swim(1f) > 0.1f
                || actor.surfaceMode() > 0) return 1.88f;
        Vec3 back = actor.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-1);
        // The social limit 4.7 and the crouch limit 3.15 pick their tables by comparing limit with
        // the same literal, so both places must change together.
        float limit = actor.socialBlend(1f) > 0.001f || actor.social().busy() ? 4.7f : 3.15f;
        float[] heights = limit == 4.7f ? SOCIAL_TAIL_HEIGHTS : COMPACT_TAIL_HEIGHTS;
        Vec3 at = actor.m_20182_();
        int low = 0;
        int high = heights.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            boolean clear = true;
            for (int distance = 0; distance < 3; distance++) {
                double x = at.f_82479_ + back.f_82479_ * distance;
                double z = at.f_82481_ + back.f_82481_ * distance;
                // Each column is 0.6 blocks square and spans from 1.86 above the entity's position
                // up to the trial height.
                if (!actor.m_9236_().m_45756_(actor, new AABB(x - 0.3, at.f_82480_ + 1.86,
                        z - 0.3, x + 0.3, at.f_82480_ + heights[mid], z + 0.3))) {
                    clear = false;
                    break;
                }
            }
            if (clear) low = mid + 1;
            else high = mid;
        }
        // With heights 1.95, 2.07, 2.19 and so on, if the first two pass and 2.19 fails, low ends
        // at 2 and the result is 2.19 − 0.12 = 2.07; if even 1.95 fails the result is 1.83.
        return low == heights.length ? limit : heights[low] - 0.12f;
    }

    private static final float[] COMPACT_TAIL_HEIGHTS = tailHeights(3.15f);
    private static final float[] SOCIAL_TAIL_HEIGHTS = tailHeights(4.70f);
    public static final float PORTAL_PLANE = -2.10f;
    public static final int PORTAL_DURATION = 124;
    public static final int SINK_DURATION = 100;

    /**
     * Heights from 1.95 upward in steps of 0.12; the 0.01 slack absorbs float rounding in the
     * repeated sum so the limit itself can be included. For 3.15 this gives 11 entries, the last
     * at about 3.15.
     */
    private static float[] tailHeights(float limit) {
        ArrayList<Float> heights = new ArrayList<>();
        for (float h = 1.95f; h <= limit + 0.01f; h += 0.12f) heights.add(h);
        float[] result = new float[heights.size()];
        for (int i = 0; i < result.length; i++) result[i] = heights.get(i);
        return result;
    }

    private static Pose sample(float time, float phase, float movement, float compact, float turn,
                               TailMotion tail, float tailHeight) {
        return sample(time, phase, movement, compact, turn, tail, tailHeight, null);
    }

    /**
     * Builds the base pose. Each bone mixes the calm_idle clip, clocked at time / 20 seconds, with
     * the new_run clip by movement. Then come a crawl overlay for compact, the tail angles from
     * TailMotion, a vertical shift that puts the lowest foot or toe at zero, boxes, and, when
     * crouching, hand grounding and tail folding. Transform objects already in scratch are
     * overwritten in place, so references into it stay valid.
     */
    private static Pose sample(float time, float phase, float movement, float compact, float turn,
                               TailMotion tail, float tailHeight, Pose scratch) {
        Pose pose = scratch == null ? new Pose() : scratch;
        for (Bone bone : BONES.values()) {
            Vector3f r = geo(animated("calm_idle", bone.name, "rotation", time / 20f));
            // The run clock maps a gait phase of 2π to 0.4167 seconds of the clip; a phase of π
            // samples it at about 0.208 seconds.
            Vector3f moving = geo(animated("new_run", bone.name, "rotation", phase / (float) (Math.PI * 2.0) * 0.4167f));
            // Idle and run Euler angles are mixed linearly by movement before the bind rotation is
            // added, so animated rotations act as offsets from the rest pose.
            r.lerp(moving, movement).add(bone.bind);
            Vector3f pos = animated("calm_idle", bone.name, "position", time / 20f)
                    .lerp(animated("new_run", bone.name, "position", phase / (float) (Math.PI * 2.0) * 0.4167f), movement);
            // Animated positions get the same x mirror that point applies to geometry.
            pos.x = -pos.x;
            Transform transform = pose.bones.get(bone.name);
            if (transform == null) pose.bones.put(bone.name, new Transform(r, pos));
            else {
                transform.rotation.set(r);
                transform.position.set(pos);
            }
        }
        float step = (float) Math.sin(phase);
        // compact above 1 deepens the crawl: the overlay weight c is capped at 1 while the excess
        // lowers fullbody by 4 units per unit; compact 1.5 gives c = 1 and crawl 0.5, a drop of 15
        // units before the step bounce.
        if (compact > 0f) {
            float c = Math.min(1f, compact);
            float crawl = Math.max(0f, compact - 1f);
            blend(pose, "fullbody", new Vector3f(0f, 0f, step * 0.035f * movement),
                    new Vector3f(0f, -13f - crawl * 4f - 0.45f * Math.abs(step) * movement, 0f), c);
            blendRotation(pose, "upperbody", 0f, 0f, 0f, c);
            blendRotation(pose, "lowerbody", 0f, 0f, 0f, c);
            blendRotation(pose, "torso", -1.48f, turn * 0.10f, 0f, c);
            blendRotation(pose, "neck", 0.36f, 0f, 0f, c);
            blendRotation(pose, "HEAD", 0.70f, -(float) Math.PI, 0f, c);
            for (String side : new String[]{"right", "left"}) {
                // wave has opposite signs on the two sides, so legs and arms alternate; lift and
                // plant split it into its positive and negative parts for the swing and stance
                // terms.
                float wave = step * (side.equals("right") ? 1f : -1f) * movement;
                float lift = Math.max(0f, wave);
                float plant = Math.max(0f, -wave);
                blendRotation(pose, side + "leg", 1.40f + wave * 0.35f, 0f,
                        side.equals("right") ? -0.04f : 0.04f, c);
                blendRotation(pose, side + "low", -2.45f - lift * 0.32f + plant * 0.12f, 0f, 0f, c);
                blendRotation(pose, side + "foot", 1.05f - wave * 0.18f, 0f, 0f, c);
                blendRotation(pose, side + "arm", 1.50f - wave * 0.32f, turn * 0.08f,
                        side.equals("right") ? -0.08f : 0.08f, c);
                blendRotation(pose, side.equals("right") ? "lowerright" : "lowerleftarm",
                        1.40f + wave * 0.42f, 0f, 0f, c);
                blendRotation(pose, side + "hand", -0.12f + lift * 0.26f, 0f, 0f, c);
            }
        }
        // Tail rotations are replaced outright by the TailMotion angles rather than blended with
        // the clips.
        for (int i = 0; i < 18; i++) {
            Vector3f r = pose.bones.get(tailName(i)).rotation;
            r.set(tail.angle(i, 0), tail.angle(i, 1), tail.angle(i, 2));
        }
        matrices(pose);
        // Only the feet and toe bones set the floor: the smallest f_82289_ among their boxes is
        // subtracted from fullbody so that value becomes zero, which is why matrices runs both
        // before and after the shift.
        double foot = Math.min(box(pose, "rightfoot").f_82289_, box(pose, "leftfoot").f_82289_);
        for (Bone bone : BONES.values()) {
            if (bone.name.startsWith("leg_toe_")) foot = Math.min(foot, box(pose, bone.name).f_82289_);
        }
        pose.bones.get("fullbody").position.y -= (float) foot / SCALE;
        matrices(pose);
        updateBoxes(pose);
        // Hand grounding and tail folding read boxes, so they come after updateBoxes; both are
        // weighted by the crouch value capped at 1.
        if (compact > 0f) groundHands(pose, Math.min(1f, compact), phase, movement);
        if (compact > 0f) {
            foldTail(pose, Math.min(1f, compact), phase, movement, turn, tailHeight);
        }
        return pose;
    }

    /**
     * For each hand, blends the fingers to FingerMotion.support grips, turns the palm to a fixed
     * flat orientation, and reaches the arm so the lowest point of hand and fingers lands 0.025
     * blocks above zero plus a step lift. The offset is measured and solved twice because the
     * first solve moves the fingers; the second pass adds only the remaining gap. Target x and z
     * stay at the palm centre measured before reaching.
     */
    private static void groundHands(Pose p, float amount, float phase, float movement) {
        for (int hand = 0; hand < 2; hand++) {
            String side = hand == 0 ? "right" : "left";
            String palm = side + "hand";
            for (int finger = 0; finger < 5; finger++) {
                String base = finger == 4 ? "finger_extra_" + side : Integer.toString((hand == 0 ? 5 : 1) + finger);
                String middle = finger == 4 ? base + "_tip" : "finger_tip_" + base;
                String end = finger == 4 ? base + "_distal" : "finger_distal_" + base;
                // Fingers 0 to 3 use numbered bones, 5 to 8 on the right hand and 1 to 4 on the
                // left, and finger 4 uses the finger_extra_ bones; each finger's tip bends by
                // grip[3] about z and its distal bone is straightened.
                float[] grip = FingerMotion.support(hand, finger);
                blendRotation(p, base, grip[0], grip[1], grip[2], amount);
                blendRotation(p, middle, 0f, 0f, grip[3], amount);
                blendRotation(p, end, 0f, 0f, 0f, amount);
            }
            blendRotation(p, "thumb_base_" + side, 0.31f, 0f, 0f, amount);
            matrices(p);
            Vec3 center = box(p, palm).m_82399_();
            Vector3f target = new Vector3f((float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_)
                    .div(SCALE);
            Quaternionf flat = new Quaternionf().rotationX(1.2107964f)
                    .rotateY((hand == 0 ? -1f : 1f) * (float) Math.PI / 2f);
            orientJoint(p, palm, flat, amount);
            // The hand on the rising half of the step cycle lifts by up to 0.16 blocks at full
            // movement; the other hand's term is clamped to zero.
            float lift = Math.max(0f, (float) Math.sin(phase) * (hand == 0 ? 1f : -1f)) * 0.16f * movement;
            target.y += (0.025f + lift - handMinimum(p, hand)) / SCALE;
            orientedReach(p, target, side + "arm", hand == 0 ? "lowerright" : "lowerleftarm", palm,
                    new Vector3f(hand == 0 ? -1f : 1f, 0.2f, 0.1f), flat, amount);
            target.y += (0.025f + lift - handMinimum(p, hand)) / SCALE;
            orientedReach(p, target, side + "arm", hand == 0 ? "lowerright" : "lowerleftarm", palm,
                    new Vector3f(hand == 0 ? -1f : 1f, 0.2f, 0.1f), flat, amount);
        }
        refresh(p);
    }

    /**
     * Smallest f_82289_ over the hand box and its fifteen finger bone boxes, in block units.
     */
    private static float handMinimum(Pose p, int hand) {
        String side = hand == 0 ? "right" : "left";
        float minimum = (float) box(p, side + "hand").f_82289_;
        for (int finger = 0; finger < 5; finger++) {
            String base = finger == 4 ? "finger_extra_" + side : Integer.toString((hand == 0 ? 5 : 1) + finger);
            for (String name : new String[]{base, finger == 4 ? base + "_tip" : "finger_tip_" + base,
                    finger == 4 ? base + "_distal" : "finger_distal_" + base}) {
                minimum = Math.min(minimum, (float) box(p, name).f_82289_);
            }
        }
        return minimum;
    }

    /**
     * Builds the finisher pose from scratch: every bone starts at its bind rotation with no
     * offset, ignoring the clips, then body dip, arm grips, crouching legs, head aim and the
     * entity's tail motion are set from FinisherSequence and CorvusArmPose for the scene tick.
     */
    private static Pose execution(CorvusEntity actor, float partial) {
        Pose p = new Pose();
        for (Bone b : BONES.values())
            p.bones.put(b.name, new Transform(new Vector3f(b.bind), new Vector3f()));
        float tick = actor.getSceneRenderTick(partial);
        float dip = FinisherSequence.monsterDip(tick);
        float lean = 0.04f - 0.07f * FinisherSequence.lift(tick);
        p.bones.get("fullbody").position.y = -dip / SCALE;
        double[] right = FinisherSequence.grip(0, tick);
        double[] left = FinisherSequence.grip(1, tick);
        // Before CAPTURE_TICKS the grip targets come from the actor instead of the sequence.
        if (tick < FinisherSequence.CAPTURE_TICKS) {
            right = actor.captureGrip(0, tick);
            left = actor.captureGrip(1, tick);
        }
        // recover blends both arms from the solved grip toward fixed rest pitches once the throw
        // has passed; its argument reaches 1 at 22 ticks after THROW_TICK.
        float recover = FinisherSequence.smooth((tick - FinisherSequence.THROW_TICK) / 22f);
        for (int hand = 0; hand < 2; hand++) {
            double[] arm = CorvusArmPose.solveGrip(hand, hand == 0 ? right : left, dip, lean, null);
            p.bones.get(hand == 0 ? "rightarm" : "leftarm").rotation.set(
                    (float) arm[0] * (1f - recover) + 0.15f * recover,
                    (float) arm[1] * (1f - recover), 0f);
            p.bones.get(hand == 0 ? "lowerright" : "lowerleftarm").rotation.set(
                    (float) arm[2] * (1f - recover) + 0.12f * recover, 0f, 0f);
        }
        p.bones.get("upperbody").rotation.set(lean, 0f, 0f);
        double[] legs = CorvusArmPose.crouch(dip);
        for (String side : new String[]{"right", "left"}) {
            p.bones.get(side + "leg").rotation.set((float) legs[0], 0f, side.equals("right") ? -0.04f : 0.04f);
            p.bones.get(side + "low").rotation.set(-(float) legs[1], 0f, 0f);
            p.bones.get(side + "foot").rotation.set((float) legs[2], 0f, 0f);
        }
        double[] aim = FinisherSequence.headAim(tick);
        p.bones.get("neck").rotation.set(-(float) aim[0] * 0.25f, (float) aim[1] * 0.2f, 0f);
        p.bones.get("HEAD").rotation.add((float) aim[0] * 0.75f, (float) aim[1] * 0.8f, 0f);
        for (int i = 0; i < 18; i++) p.bones.get(tailName(i)).rotation.set(
                actor.tailMotion.angle(i, 0), actor.tailMotion.angle(i, 1), actor.tailMotion.angle(i, 2));
        refresh(p);
        return p;
    }

    /**
     * Call after any change to bone rotations or positions before reading p.boxes or p.height;
     * matrices alone leaves those stale.
     */
    public static void refresh(Pose p) {
        matrices(p);
        updateBoxes(p);
    }

    /**
     * Converts a rig-local point in model units to world coordinates: scale to blocks, turn about
     * Y by 180 degrees minus f_20883_, and add m_20182_. The vector passed in is overwritten;
     * actionLocal performs the inverse.
     */
    private static Vec3 rigPoint(CorvusEntity actor, Vector3f v) {
        v.mul(SCALE).rotateY((float) Math.toRadians(180f - actor.f_20883_));
        return actor.m_20182_().m_82520_(v.x, v.y, v.z);
    }

    /**
     * World position of a bone's box centre in the pose from actor.rig(1f); only bones in PARTS
     * have boxes, so other names throw.
     */
    public static Vec3 worldBone(CorvusEntity actor, String bone) {
        Vec3 center = actor.rig(1f).boxes.get(bone).m_82399_();
        return rigPoint(actor, new Vector3f(
                (float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_
        ).div(SCALE));
    }

    /**
     * World box around a bone's local box, built by world from the entity's position and f_20883_
     * angle for the given partial tick.
     */
    public static AABB contactBox(CorvusEntity actor, String bone, float partial) {
        return world(box(actor.rig(partial), bone), actor.m_20185_(), actor.m_20186_(),
                actor.m_20189_(), actor.f_20883_);
    }

    /**
     * Applies an activity layer. DEVOUR and PORTAL are delegated; EMERGE raises the body from
     * below with both hands held at fixed ledge points until released; KICK and STOMP plant the
     * left foot and swing the right. Any other mode leaves the pose unchanged.
     */
    public static void activity(Pose p, int mode, float tick, Vector3f target, int power, float compact) {
        if (mode == CorvusRivals.DEVOUR) {
            devour(p, tick, target);
            return;
        }
        if (mode == CorvusActivity.PORTAL) {
            portal(p, tick);
            return;
        }
        if (mode == CorvusActivity.EMERGE) {
            float rise = CorvusActionMotion.smooth((tick - 8f) / 72f);
            float release = CorvusActionMotion.smooth((tick - 56f) / 22f);
            float height = p.height;
            // EMERGE starts the body lowered by its own height plus 0.15 blocks and raises it as
            // rise grows; the argument of rise runs from 0 at tick 8 to 1 at tick 80.
            p.bones.get("fullbody").position.y -= (height + 0.15f) * (1f - rise) / SCALE;
            refresh(p);
            // Each hand's goal starts at a fixed point that rises during the first 12 ticks, and
            // slides back to the hand's current box centre as release grows; arrivalReach weights
            // the solve by 1 − release, so at full release the arm keeps the rotations it had
            // before the call.
            for (int hand = 0; hand < 2; hand++) {
                String side = hand == 0 ? "right" : "left";
                float sign = hand == 0 ? -1f : 1f;
                Vec3 rest = box(p, side + "hand").m_82399_();
                Vector3f ledge = new Vector3f(sign * 0.78f, 0.08f - 0.65f * (1f - CorvusActionMotion
                        .smooth(tick / 12f)), -1.3f).div(SCALE);
                ledge.lerp(new Vector3f((float) rest.f_82479_, (float) rest.f_82480_,
                        (float) rest.f_82481_).div(SCALE), release);
                arrivalReach(p, ledge, hand, 1f - release);
                for (int finger = 0; finger < 5; finger++) {
                    String name = finger == 4 ? "finger_extra_" + side
                            : Integer.toString((hand == 0 ? 5 : 1) + finger);
                    String middle = finger == 4 ? name + "_tip" : "finger_tip_" + name;
                    String end = finger == 4 ? name + "_distal" : "finger_distal_" + name;
                    float[] grip = FingerMotion.wall(hand, finger);
                    blendRotation(p, name, grip[0], grip[1], grip[2], 1f - release);
                    blendRotation(p, middle, 0f, 0f, grip[3], 1f - release);
                    blendRotation(p, end, 0f, 0f, 0f, 1f - release);
                }
            }
            // help is a single sine bump whose argument runs from tick 25 to 80, bending both legs
            // at the hip and knee while the body rises.
            float help = (float) Math.sin(Math.PI * CorvusActionMotion
                    .smooth((tick - 25f) / 55f));
            for (String side : new String[]{"right", "left"}) {
                p.bones.get(side + "leg").rotation.x += 0.55f * help;
                p.bones.get(side + "low").rotation.x -= 0.90f * help;
            }
            refresh(p);
            return;
        }
        if (mode != CorvusActivity.KICK && mode != CorvusActivity.STOMP) return;

        // Kick and stomp timing: the wind-up argument spans ticks 0 to 9; the strike argument
        // starts at tick 9 over 5 ticks for KICK and at 13 over 7 for STOMP; amount fades from
        // tick 18 for KICK or 24 for STOMP over 12 ticks.
        float wind = CorvusActionMotion.smooth(tick / 9f);
        float strike = CorvusActionMotion.smooth(
                (tick - (mode == CorvusActivity.KICK ? 9f : 13f))
                        / (mode == CorvusActivity.KICK ? 5f : 7f));
        float amount = wind * (1f - CorvusActionMotion.smooth(
                (tick - (mode == CorvusActivity.KICK ? 18f : 24f)) / 12f));
        // The support foot's centre, floor and world rotation are recorded before the body shifts,
        // so the foot can be held in place afterwards.
        Vec3 support = box(p, "leftfoot").m_82399_();
        double supportFloor = box(p, "leftfoot").f_82289_;
        Quaternionf supportRotation = p.matrices.get("leftfoot")
                .getNormalizedRotation(new Quaternionf());
        // The body drops by up to 0.36 blocks and moves by up to -0.42 blocks along z as the move
        // is weighted in.
        p.bones.get("fullbody").position.add(0.00f, -0.36f * amount / SCALE, -0.42f * amount / SCALE);
        refresh(p);

        // Keep the support foot where it stood before the body shifted.
        Vector3f supportGoal = new Vector3f((float) support.f_82479_,
                (float) support.f_82480_, (float) support.f_82481_).div(SCALE);
        // Three passes because each solve changes the offset the next pass measures; every pass
        // aims at the recorded centre shifted by the current gap between the foot box centre and
        // the foot pivot.
        for (int i = 0; i < 3; i++) {
            Vec3 actual = box(p, "leftfoot").m_82399_();
            Vector3f pivot = p.matrices.get("leftfoot")
                    .transformPosition(new Vector3f(BONES.get("leftfoot").pivot));
            Vector3f corrected = new Vector3f(supportGoal)
                    .sub(new Vector3f((float) actual.f_82479_, (float) actual.f_82480_,
                            (float) actual.f_82481_).div(SCALE).sub(pivot));
            orientedReach(p, corrected, "leftleg", "leftlow", "leftfoot",
                    new Vector3f(0.2f, 0f, -1f), supportRotation, amount);
        }
        // rest is the kicking foot's current centre, so when amount is zero the goal stays where
        // the foot already is.
        Vector3f rest = new Vector3f((float) box(p, "rightfoot").m_82399_().f_82479_,
                (float) box(p, "rightfoot").m_82399_().f_82480_,
                (float) box(p, "rightfoot").m_82399_().f_82481_).div(SCALE);
        Vector3f folded = new Vector3f(-0.30f,
                mode == CorvusActivity.KICK ? 1.20f : 0.85f, -0.75f).div(SCALE);
        // The goal moves from a folded point near the body toward the target as strike grows, then
        // back toward rest as amount falls.
        Vector3f goal = folded.lerp(new Vector3f(target), strike);
        goal.lerp(rest, 1f - amount);
        Quaternionf sole = new Quaternionf().rotationX(
                mode == CorvusActivity.KICK
                        ? 0.18f + 1.34f * strike : 0.10f * (1f - strike));
        Vector3f kneePole = new Vector3f(-0.2f, 1f, -1f);
        orientedReach(p, goal, "rightleg", "rightlow", "rightfoot",
                kneePole, sole, amount);
        // Correct for the offset between the foot pivot and the foot's center.
        for (int i = 0; i < 2; i++) {
            Vec3 center = box(p, "rightfoot").m_82399_();
            Vector3f pivot = p.matrices.get("rightfoot")
                    .transformPosition(new Vector3f(BONES.get("rightfoot").pivot));
            Vector3f corrected = new Vector3f(goal).sub(
                    new Vector3f((float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_)
                            .div(SCALE).sub(pivot));
            orientedReach(p, corrected, "rightleg", "rightlow", "rightfoot", kneePole, sole, amount);
        }
        // The right arm swings with the kick stroke, the left arm only holds its balance pose;
        // stomps pass no stroke to either.
        for (int hand = 0; hand < 2; hand++) balanceArm(p, hand,
                mode == CorvusActivity.KICK ? strike : 0f, amount);
        // Any rise or sink of the support foot left by the solves is cancelled by moving the whole
        // body until its f_82289_ matches the recorded floor.
        p.bones.get("fullbody").position.y -= (float) (box(p, "leftfoot").f_82289_ - supportFloor) / SCALE;
        refresh(p);

    }

    /**
     * Swings a free arm down and out from its shoulder: the goal is 1.60 blocks below and 0.42
     * blocks to the side, with z shifting with strike. Four passes alternate the reach with
     * aligning the palm to the forearm turned a quarter turn about Y; the final rotations are
     * slerped from the pre-call ones by amount, so amount 0 leaves the arm unchanged.
     */
    private static void balanceArm(Pose p, int hand, float strike, float amount) {
        String side = hand == 0 ? "right" : "left";
        String upper = side + "arm";
        String lower = hand == 0 ? "lowerright" : "lowerleftarm";
        String palm = side + "hand";
        float sign = hand == 0 ? -1f : 1f;
        String[] names = {upper, lower, palm};
        Vector3f[] before = new Vector3f[3];
        for (int i = 0; i < 3; i++) before[i] = new Vector3f(p.bones.get(names[i]).rotation);
        Vector3f shoulder = p.matrices.get(upper)
                .transformPosition(new Vector3f(BONES.get(upper).pivot));
        Vector3f goal = new Vector3f(shoulder).add(new Vector3f(sign * 0.42f, -1.60f,
                hand == 0 ? 0.10f + 0.22f * strike : -0.18f - 0.20f * strike).div(SCALE));
        for (int i = 0; i < 4; i++) {
            reachLimb(p, goal, upper, lower, palm, 1f,
                    new Vector3f(sign * 0.70f, -0.35f, 0.12f));
            Quaternionf straight = p.matrices.get(lower)
                    .getNormalizedRotation(new Quaternionf()).rotateY(sign * (float) Math.PI / 2f);
            orientJoint(p, palm, straight, 1f);
        }
        for (int i = 0; i < 3; i++) {
            Vector3f r = p.bones.get(names[i]).rotation;
            Quaternionf from = new Quaternionf().rotationZYX(
                    before[i].z, before[i].y, before[i].x);
            Quaternionf to = new Quaternionf().rotationZYX(r.z, r.y, r.x);
            jointEuler(from.slerp(to, amount), r);
        }
        refresh(p);
    }

    /**
     * Hand reach whose target palm orientation is tilted 1.3208 radians about X and turned a
     * quarter turn about Y toward the hand's side.
     */
    private static void arrivalReach(Pose p, Vector3f goal, int hand, float amount) {
        float sign = hand == 0 ? -1f : 1f;
        anchorReach(p, goal, hand, amount,
                new Quaternionf().rotationX(1.3207964f).rotateY(sign * (float) Math.PI / 2f),
                new Vector3f(sign * 0.60f, 0.40f, -0.60f));
    }

    /**
     * Reaches an arm to goal in four passes, each turning the palm from the forearm-aligned
     * orientation toward flat by at most 0.96 radians: the slerp factor is 0.96 divided by the
     * remaining angle, so with 1.92 radians left the palm goes halfway. The absolute dot product
     * treats q and −q as the same rotation. The result is slerped from the original rotations by
     * amount.
     */
    private static void anchorReach(Pose p, Vector3f goal, int hand, float amount,
                                    Quaternionf flat, Vector3f pole) {
        String side = hand == 0 ? "right" : "left";
        String upper = side + "arm";
        String lower = hand == 0 ? "lowerright" : "lowerleftarm";
        String palm = side + "hand";
        float sign = hand == 0 ? -1f : 1f;
        String[] names = {upper, lower, palm};
        Vector3f[] before = new Vector3f[3];
        for (int i = 0; i < 3; i++) before[i] = new Vector3f(p.bones.get(names[i]).rotation);
        for (int i = 0; i < 4; i++) {
            reachLimb(p, goal, upper, lower, palm, 1f, pole);
            Quaternionf straight = p.matrices.get(lower)
                    .getNormalizedRotation(new Quaternionf()).rotateY(sign * (float) Math.PI / 2f);
            float angle = 2f * (float) Math.acos(Math.min(1f, Math.abs(straight.dot(flat))));
            orientJoint(p, palm, straight.slerp(new Quaternionf(flat),
                    Math.min(1f, 0.96f / Math.max(0.001f, angle))), 1f);
        }
        for (int i = 0; i < 3; i++) {
            Vector3f r = p.bones.get(names[i]).rotation;
            Quaternionf from = new Quaternionf().rotationZYX(
                    before[i].z, before[i].y, before[i].x);
            Quaternionf to = new Quaternionf().rotationZYX(r.z, r.y, r.x);
            jointEuler(from.slerp(to, amount), r);
        }
        refresh(p);
    }

    /**
     * Quick reach test for the devour grip in model units. With the grip height raised to at least
     * 19.692308 units, which is 1.6 blocks at SCALE, the shoulder distance must be under 94 % of
     * the arm's total length and above the length difference plus 1.4769231 units, which is 0.12
     * blocks. For segment lengths 10 and 8, distances between about 3.48 and 16.92 pass.
     */
    public static boolean devourReachable(Pose p, Vector3f grip) {
        Vector3f shoulder = p.matrices.get("rightarm")
                .transformPosition(new Vector3f(BONES.get("rightarm").pivot));
        Vector3f elbow = p.matrices.get("lowerright")
                .transformPosition(new Vector3f(BONES.get("lowerright").pivot));
        Vec3 hand = box(p, "righthand").m_82399_();
        Vector3f palm = new Vector3f((float) hand.f_82479_, (float) hand.f_82480_,
                (float) hand.f_82481_).div(SCALE);
        float first = shoulder.distance(elbow);
        float second = elbow.distance(palm);
        float distance = shoulder.distance(grip.x, Math.max(grip.y, 19.692308f), grip.z);
        return distance < (first + second) * 0.94f
                && distance > Math.abs(first - second) + 1.4769231f;
    }

    /**
     * Drives the devour sequence from one tick value: the reach ramps over ticks 0 to 18, the
     * neck, head and jaw move for inspection, feeding and a roar, the right hand goes from the
     * grip to a point below the mouth and then into it, and it retracts after tick 148. Every
     * weight is recomputed from tick, so any tick can be posed on its own.
     */
    public static void devour(Pose p, float tick, Vector3f grip) {
        float reach = CorvusActionMotion.smooth(tick / 18f);
        float retract = CorvusActionMotion.smooth((tick - 148f) / 40f);
        float acting = reach * (1f - retract);
        // Phase arguments: lift spans ticks 64 to 98, feed 116 to 140, retract 148 to 188; roar
        // rises over 156 to 168 and falls over 204 to 226; inspect weights the head sway between
        // lift and feed.
        float lift = CorvusActionMotion.smooth((tick - 64f) / 34f);
        float feed = CorvusActionMotion.smooth((tick - 116f) / 24f);
        float roar = CorvusActionMotion.smooth((tick - 156f) / 12f)
                * (1f - CorvusActionMotion.smooth((tick - 204f) / 22f));
        float inspect = lift * (1f - feed);

        p.bones.get("neck").rotation.x += 0.90f * roar + 0.06f * acting * lift;
        p.bones.get("HEAD").rotation.x -= 0.50f * roar;
        p.bones.get("HEAD").rotation.z += 0.07f * (float) Math.sin(tick * 0.09f) * inspect;
        float open = CorvusActionMotion.smooth((tick - 112f) / 20f)
                * (1f - CorvusActionMotion.smooth((tick - 146f) / 12f));
        p.bones.get("JAW").rotation.x = 0.28f * Math.max(open, roar);
        refresh(p);

        // The goal moves from the grip to a study point below the mouth, then into the mouth.
        Vector3f mouth = devourMouth(p).div(SCALE);
        // The study and feed points are offsets from the mouth of (−0.75, −0.6, −0.55) and (−0.75,
        // −0.35, −0.45) blocks, written in model units; the grip height is floored at 1.6 blocks
        // as in devourReachable.
        Vector3f study = new Vector3f(mouth).add(-9.230769f, -7.384616f, -6.7692313f);
        Vector3f goal = new Vector3f(grip);
        goal.y = Math.max(goal.y, 19.692308f);
        goal.lerp(study, lift).lerp(new Vector3f(mouth).add(-9.230769f, -4.3076925f, -5.5384617f), feed);

        // Turn the head toward the goal.
        Vec3 skull = box(p, "HEAD").m_82399_();
        // Gaze runs from the head box centre to a point 0.12 blocks below the goal; yaw is clamped
        // to ±0.70 and pitch to 0.12 to 1.02 radians, and the turn is weighted down while feeding
        // and to nothing at full roar.
        Vector3f gaze = new Vector3f(goal).mul(SCALE).add(0f, -0.12f, 0f)
                .sub((float) skull.f_82479_, (float) skull.f_82480_, (float) skull.f_82481_);
        float yaw = (float) Math.atan2(-gaze.x, -gaze.z);
        yaw = Math.max(-0.70f, Math.min(0.70f, yaw));
        float pitch = (float) Math.atan2(-gaze.y, Math.sqrt(gaze.x * gaze.x + gaze.z * gaze.z));
        pitch = Math.max(0.12f, Math.min(1.02f, pitch));
        orientJoint(p, "HEAD", new Quaternionf().rotationY((float) Math.PI + yaw).rotateX(pitch)
                        .rotateZ(0.055f * (float) Math.sin(tick * 0.09f) * inspect),
                acting * (1f - 0.35f * feed) * (1f - roar));
        refresh(p);

        // The mouth moved with the head turn, so the goal is rebuilt from the new mouth before the
        // hand is solved.
        mouth = devourMouth(p).div(SCALE);
        study.set(mouth).add(-9.230769f, -7.384616f, -6.7692313f);
        goal.set(grip);
        goal.y = Math.max(goal.y, 19.692308f);
        goal.lerp(study, lift).lerp(new Vector3f(mouth).add(-9.230769f, -4.3076925f, -5.5384617f), feed);
        // The palm's turn toward the feeding orientation spans ticks 110 to 138.
        devourHand(p, goal, reach, retract, CorvusActionMotion.smooth((tick - 110f) / 28f));

        // close rises over ticks 10 to 22 and opens over 132 to 144; finger 3 bends as a thumb
        // with its own values, and every bend is scaled by acting so the hand relaxes as the reach
        // fades.
        float close = CorvusActionMotion.smooth((tick - 10f) / 12f)
                * (1f - CorvusActionMotion.smooth((tick - 132f) / 12f));
        for (int finger = 0; finger < 5; finger++) {
            String name = finger == 4 ? "finger_extra_right" : Integer.toString(5 + finger);
            String middle = finger == 4 ? name + "_tip" : "finger_tip_" + name;
            String end = finger == 4 ? name + "_distal" : "finger_distal_" + name;
            boolean thumb = finger == 3;
            float squeeze = close * (1f + 0.04f * (float) Math.sin(tick * 0.12f + finger) * inspect);
            p.bones.get(name).rotation.z = (thumb ? -0.30f : 0.20f + 0.72f * squeeze) * acting;
            p.bones.get(middle).rotation.z = (thumb ? 0.15f + 0.32f * squeeze : 0.15f + 0.95f * squeeze) * acting;
            p.bones.get(end).rotation.z = (thumb ? 0.10f + 0.22f * squeeze : 0.08f + 0.65f * squeeze) * acting;
        }
        p.bones.get("thumb_base_right").rotation.x = -0.80f * close * acting;
        refresh(p);
    }

    /**
     * Analytic two-bone solve for the right arm: the wrist is the goal minus the rotated palm
     * offset, the elbow is placed on the circle fixed by the segment lengths toward the pole, the
     * forearm is aimed at the wrist and rolled so its local x matches the palm's, and the hand
     * takes the palm orientation. retract pulls the goal and palm toward the hand's current state,
     * and the final rotations are slerped from the pre-call ones by amount.
     */
    private static void devourHand(Pose p, Vector3f goal, float amount, float retract, float turn) {
        String[] names = {"rightarm", "lowerright", "righthand"};
        Vector3f[] before = new Vector3f[3];
        for (int i = 0; i < 3; i++) before[i] = new Vector3f(p.bones.get(names[i]).rotation);

        // Holding palm orientation, turned toward the feeding orientation.
        Quaternionf palm = new Quaternionf().rotationY(-(float) Math.PI / 2f)
                .rotateZ(-(float) Math.PI / 2f);
        // The feeding orientation tilts the holding palm by 45 degrees about X and turns it half a
        // turn about Y; turn slerps between the two.
        Quaternionf feeding = new Quaternionf().rotationX((float) Math.PI / 4f).mul(palm).rotateY((float) Math.PI);
        palm.slerp(feeding, turn);
        Vec3 rest = box(p, "righthand").m_82399_();
        goal = new Vector3f(goal).lerp(new Vector3f((float) rest.f_82479_, (float) rest.f_82480_, (float) rest.f_82481_).div(SCALE),
                retract);
        palm.slerp(p.matrices.get("righthand").getNormalizedRotation(new Quaternionf()), retract);

        Vector3f wrist = new Vector3f(goal).sub(palm.transform(new Vector3f(DEVOUR_PALM_OFFSET)));
        Vector3f shoulder = p.matrices.get("rightarm").transformPosition(new Vector3f(BONES.get("rightarm").pivot));
        // Segment vectors come from bind pivots plus the current bone offsets, so the lengths
        // include any offset the clips give the elbow or hand bones.
        Vector3f upper = new Vector3f(BONES.get("lowerright").pivot).add(p.bones.get("lowerright").position)
                .sub(BONES.get("rightarm").pivot);
        Vector3f lower = new Vector3f(BONES.get("righthand").pivot).add(p.bones.get("righthand").position)
                .sub(BONES.get("lowerright").pivot);
        float a = upper.length();
        float b = lower.length();
        Vector3f direction = new Vector3f(wrist).sub(shoulder);
        float distance = direction.length();
        direction.normalize();
        // The distance is clamped just inside |a − b| and a + b, so along and height stay finite
        // and the elbow always has a solution.
        distance = Math.max(Math.abs(a - b) + 0.001f, Math.min(a + b - 0.001f, distance));
        // Law of cosines: along is the elbow's distance along the shoulder–wrist line and height
        // its distance off it. With a = b = 10 and distance 10, along is 5 and height is √75 ≈
        // 8.66.
        float along = (a * a + distance * distance - b * b) / (2f * distance);
        float height = (float) Math.sqrt(Math.max(0f, a * a - along * along));
        Vector3f restingElbow = p.matrices.get("lowerright").transformPosition(
                new Vector3f(BONES.get("lowerright").pivot)).sub(shoulder).normalize();
        // The elbow pole blends from the reaching bend to the feeding bend, and back to rest on retract.
        Vector3f pole = new Vector3f(-1f, -0.90f, 0.15f).lerp(new Vector3f(-0.65f, -0.95f, -1.10f), turn)
                .normalize().lerp(restingElbow, retract);
        // Removing the pole's component along the reach direction leaves the perpendicular
        // direction in which the elbow is placed.
        pole.sub(new Vector3f(direction).mul(pole.dot(direction))).normalize();
        Vector3f elbow = new Vector3f(shoulder).add(new Vector3f(direction).mul(along)).add(pole.mul(height));
        orientJoint(p, "rightarm", new Quaternionf().rotationTo(upper.normalize(),
                new Vector3f(elbow).sub(shoulder).normalize()), 1f);

        Vector3f actual = p.matrices.get("lowerright").transformPosition(
                new Vector3f(BONES.get("lowerright").pivot));
        // The forearm is aimed from the elbow where it actually landed after the upper-arm
        // rotation, not from the computed elbow.
        Vector3f forearmDirection = new Vector3f(wrist).sub(actual).normalize();
        Quaternionf forearm = new Quaternionf().rotationTo(lower.normalize(), forearmDirection);
        Vector3f across = forearm.transform(new Vector3f(1f, 0f, 0f));
        Vector3f toward = palm.transform(new Vector3f(1f, 0f, 0f));
        across.sub(new Vector3f(forearmDirection).mul(across.dot(forearmDirection))).normalize();
        toward.sub(new Vector3f(forearmDirection).mul(toward.dot(forearmDirection))).normalize();
        // Signed roll about the forearm axis from across to toward, both already projected onto
        // the plane perpendicular to that axis; atan2 of the axial cross term and the dot product
        // covers the full −π to π range.
        float roll = (float) Math.atan2(forearmDirection.dot(new Vector3f(across).cross(toward)), across.dot(toward));
        orientJoint(p, "lowerright", new Quaternionf().rotationAxis(roll, forearmDirection).mul(forearm), 1f);
        orientJoint(p, "righthand", palm, 1f);

        // amount fades to zero over the last fifth of retract, handing the arm back to the pose it
        // had before the call.
        amount *= 1f - CorvusActionMotion.smooth((retract - 0.80f) / 0.20f);
        for (int i = 0; i < 3; i++) {
            Vector3f r = p.bones.get(names[i]).rotation;
            Quaternionf from = new Quaternionf().rotationZYX(
                    before[i].z, before[i].y, before[i].x);
            Quaternionf to = new Quaternionf().rotationZYX(r.z, r.y, r.x);
            jointEuler(from.slerp(to, amount), r);
        }
        // Only matrices are rebuilt; devour refreshes boxes at its end.
        matrices(p);
    }

    /**
     * Point midway between the head and jaw box centres in x and y, 0.08 blocks below the smaller
     * of their centre z values, in block units; callers divide by SCALE for model units.
     */
    public static Vector3f devourMouth(Pose p) {
        Vec3 upper = box(p, "HEAD").m_82399_();
        Vec3 lower = box(p, "JAW").m_82399_();
        return new Vector3f(
                (float) ((upper.f_82479_ + lower.f_82479_) * 0.5),
                (float) ((upper.f_82480_ + lower.f_82480_) * 0.5),
                (float) Math.min(upper.f_82481_, lower.f_82481_) - 0.08f);
    }

    /**
     * Size factor for a devoured body: 1 minus 0.82 times the smoothed ramp whose argument spans
     * ages 20 to 64; a smoothed value of 0.5 gives 0.59.
     */
    public static float devourScale(float age) {
        return 1f - 0.82f * CorvusActionMotion.smooth((age - 20f) / 44f);
    }

    /**
     * Grip point in block units: the hand pivot plus the palm offset and a fixed (0.9, −2, 0)
     * model-unit shift, carried by the hand matrix.
     */
    public static Vector3f devourGrip(Pose p) {
        return p.matrices.get("righthand").transformPosition(
                new Vector3f(BONES.get("righthand").pivot).add(DEVOUR_PALM_OFFSET).add(0.90f, -2f, 0f))
                .mul(SCALE);
    }

    /**
     * Root of a devoured body: starting at the original grip in blocks, it is raised toward 1.6
     * blocks if lower over ages 18 to 54, follows the live grip from age 58 over 6 ticks, moves to
     * the mouth over ages 134 to 146, and is lowered by 82 % of the body height times the current
     * size factor.
     */
    public static Vec3 devourRoot(Pose p, float age, Vector3f originalGrip, float height) {
        float scale = devourScale(age);
        float hold = CorvusActionMotion.smooth((age - 58f) / 6f);
        Vector3f at = new Vector3f(originalGrip).mul(SCALE);
        at.y += Math.max(0f, 1.60f - originalGrip.y * SCALE)
                * CorvusActionMotion.smooth((age - 18f) / 36f);
        at.lerp(devourGrip(p), hold);
        at.lerp(devourMouth(p), CorvusActionMotion.smooth((age - 134f) / 12f));
        return new Vec3(at.x, at.y - height * 0.82f * scale, at.z);
    }

    /**
     * Steps the body through a portal: both feet and their world rotations are recorded, the whole
     * body is carried −6.5 blocks along z by cross, each foot steps from its recorded spot toward
     * a fixed z and then follows the body, and both hands are held until released, the right from
     * tick 63 and the left from 76.
     */
    public static void portal(Pose p, float tick) {
        float open = CorvusActionMotion.smooth(tick / 28f);
        float cross = CorvusActionMotion.smooth((tick - 34f) / 70f);
        Vec3 right = box(p, "rightfoot").m_82399_();
        Vec3 left = box(p, "leftfoot").m_82399_();
        Quaternionf rightSole = p.matrices.get("rightfoot")
                .getNormalizedRotation(new Quaternionf());
        Quaternionf leftSole = p.matrices.get("leftfoot")
                .getNormalizedRotation(new Quaternionf());

        // Carry the whole body forward through the portal.
        p.bones.get("fullbody").position.z -= 6.50f * cross / SCALE;
        refresh(p);
        // The right foot lifts at tick 22 and lands at 56 at z −2.75, following from 68 over 24
        // ticks; the left lifts at 48 and lands at 84 at z −3.75, following from 84 over 18.
        portalFoot(p, "right", right, rightSole, tick, 22f, 56f, -2.75f, 68f, 24f, cross);
        portalFoot(p, "left", left, leftSole, tick, 48f, 84f, -3.75f, 84f, 18f, cross);
        for (int hand = 0; hand < 2; hand++) {
            float sign = hand == 0 ? -1f : 1f;
            float release = CorvusActionMotion.smooth(
                    (tick - (hand == 0 ? 63f : 76f)) / 18f);
            float anchor = open * (1f - release);
            Vector3f shoulder = p.matrices.get(hand == 0 ? "rightarm" : "leftarm")
                    .transformPosition(new Vector3f(BONES.get(hand == 0 ? "rightarm"
                            : "leftarm").pivot));
            // Hands anchor on the portal rim, spreading outward as it opens.
            Vector3f goal = new Vector3f(sign * (0.26f + 1.00f * open),
                    shoulder.y * SCALE - 0.35f, -2.02f).div(SCALE);
            anchorReach(p, goal, hand, anchor, new Quaternionf()
                            .rotationY(sign * (float) Math.PI / 2f),
                    new Vector3f(sign * 0.80f, -0.70f, 0.10f));
        }
        refresh(p);
    }

    /**
     * Places one foot: z moves from the recorded z to destination as stride grows, then toward the
     * recorded z minus 6.5 × travel as follow grows, matching the body's carry; the foot rises on
     * a 0.55-block sine arc during the stride and keeps the recorded sole rotation.
     */
    private static void portalFoot(Pose p, String side, Vec3 start, Quaternionf sole, float tick,
                                   float liftAt, float landAt, float destination, float followAt,
                                   float followLength, float travel) {
        float stride = CorvusActionMotion.smooth((tick - liftAt)
                / (landAt - liftAt));
        float follow = CorvusActionMotion.smooth((tick - followAt) / followLength);
        float z = org.joml.Math.lerp((float) start.f_82481_, destination, stride);
        z = org.joml.Math.lerp(z, (float) start.f_82481_ - 6.50f * travel, follow);
        float lift = 0.55f * (float) Math.sin(Math.PI * stride);
        Vector3f goal = new Vector3f((float) start.f_82479_, (float) start.f_82480_ + lift, z).div(SCALE);
        orientedReach(p, goal, side + "leg", side + "low", side + "foot",
                new Vector3f(side.equals("right") ? -0.18f : 0.18f, 0.35f, -1f), sole);
    }

    /**
     * Sinking death: the body is pulled down by its height plus 0.45 blocks over ticks 6 to 92
     * while sway, leg kicks and jaw motion fade after tick 68. The hands reach to points 0.8
     * blocks to each side and −1.1 along z that slip 1.7 blocks down, the right from tick 61 and
     * the left from 72, with FingerMotion.wall grips plus a fading flutter.
     */
    public static void sinkDeath(Pose p, float tick) {
        float pull = CorvusActionMotion.smooth((tick - 6f) / 86f);
        float height = p.height;
        float struggle = 1f - CorvusActionMotion.smooth((tick - 68f) / 20f);
        p.bones.get("fullbody").position.add((float) Math.sin(tick * 0.45f) * 0.055f * struggle / SCALE,
                -(height + 0.45f) * pull / SCALE, 0f);
        p.bones.get("neck").rotation.x += 0.12f * (float) Math.sin(tick * 0.30f) * struggle;
        p.bones.get("JAW").rotation.x = 0.10f + 0.12f * struggle;
        for (int hand = 0; hand < 2; hand++) {
            String side = hand == 0 ? "right" : "left";
            float kick = (float) Math.sin(tick * 0.48f + hand * Math.PI) * struggle;
            p.bones.get(side + "leg").rotation.x += kick * 0.35f;
            p.bones.get(side + "low").rotation.x -= Math.max(0f, kick) * 0.65f;
        }
        refresh(p);
        for (int hand = 0; hand < 2; hand++) {
            float sign = hand == 0 ? -1f : 1f;
            float slip = CorvusActionMotion.smooth((tick - (hand == 0 ? 61f : 72f)) / 22f);
            float reach = CorvusActionMotion.smooth(tick / 12f)
                    * (1f - CorvusActionMotion.smooth((tick - 88f) / 10f));
            Vector3f goal = new Vector3f(sign * (0.80f + 0.10f * (float) Math.sin(tick * 0.30f + hand)),
                    0.06f - slip * 1.70f, -1.10f).div(SCALE);
            arrivalReach(p, goal, hand, reach);
            for (int finger = 0; finger < 5; finger++) {
                String name = finger == 4 ? "finger_extra_" + (hand == 0 ? "right" : "left")
                        : Integer.toString((hand == 0 ? 5 : 1) + finger);
                float[] grip = FingerMotion.wall(hand, finger);
                blendRotation(p, name, grip[0], grip[1],
                        grip[2] + 0.12f * (float) Math.sin(tick * 0.50f + finger) * struggle, reach);
            }
        }
        refresh(p);
    }

    /**
     * Linear blend of Euler angles and position toward fixed values; unlike the slerp helpers it
     * interpolates each angle separately.
     */
    private static void blend(Pose p, String name, Vector3f rotation, Vector3f position, float amount) {
        p.bones.get(name).rotation.lerp(rotation, amount);
        p.bones.get(name).position.lerp(position, amount);
    }

    private static void blendRotation(Pose p, String name, float x, float y, float z, float amount) {
        p.bones.get(name).rotation.lerp(new Vector3f(x, y, z), amount);
    }

    private static String tailName(int i) {
        return TAIL_NAMES[i];
    }

    /**
     * Folds the tail fully under a ceiling height in blocks, with sway from phase and movement and
     * no turn lean.
     */
    public static void crouchTail(Pose p, float ceiling, float phase, float movement) {
        foldTail(p, 1f, phase, movement, 0f, ceiling);
    }
    private static void foldTail(Pose p, float amount, float phase, float movement, float turn, float ceiling) {
        foldTail(p, amount, phase, movement, turn, ceiling, 2.0f);
    }
    /**
     * Lays the tail along a curve whose direction turns from +z by up to sweep radians, 3.8 under
     * a ceiling below 2.1 blocks and 4.0 otherwise, with the vertical part scaled by gain. A
     * search finds the largest gain up to maxGain whose simulated peak stays under the ceiling.
     * Each segment is then rotated onto its curve direction, blended from its previous rotation by
     * amount, and the tail matrices from that segment on are rebuilt so the next segment measures
     * from its moved parent.
     */
    private static void foldTail(Pose p, float amount, float phase, float movement, float turn, float ceiling, float maxGain) {
        matrices(p);
        float total = 0f;
        float travelled = 0f;
        for (int i = 0; i < 18; i++)
            total += i < 17 ? BONES.get(tailName(i + 1)).pivot.distance(BONES.get(tailName(i)).pivot) : TAIL_TIP.length();
        // Tail root height in blocks, from tail_00's pivot in the current pose.
        float root = p.matrices.get("tail_00").transformPosition(new Vector3f(BONES.get("tail_00").pivot)).y * SCALE;
        float sweep = ceiling < 2.1f ? 3.8f : 4.0f;
        // Binary-search the vertical gain so the folded tail's peak stays below the ceiling.
        float lo = 0.001f;
        float hi = maxGain;
        for (int iteration = 0; iteration < 18; iteration++) {
            float gain = (lo + hi) * 0.5f;
            float y = 0f;
            float peak = 0f;
            float distance = 0f;
            for (int i = 0; i < 18; i++) {
                float length = i < 17 ? BONES.get(tailName(i + 1)).pivot.distance(BONES.get(tailName(i)).pivot) : TAIL_TIP.length();
                // Each segment's angle is taken at its midpoint along the tail, so the first
                // starts just above zero and the last ends just short of sweep.
                float angle = (distance + length * 0.5f) / total * sweep;
                distance += length;
                float dy = gain * (float) Math.sin(angle);
                float dz = (float) Math.cos(angle);
                // length × dy divided by the direction's length is the segment's vertical rise for
                // that unit direction, scaled here to blocks.
                y += length * SCALE * dy / (float) Math.sqrt(dy * dy + dz * dz);
                peak = Math.max(peak, y);
            }
            // Each pass halves the gain range; eighteen passes narrow an initial range of 2 to
            // under 0.00001, and the peak is tested against 0.18 blocks below the ceiling.
            if (root + peak > ceiling - 0.18f) hi = gain;
            else lo = gain;
        }
        float gain = (lo + hi) * 0.5f;
        for (int i = 0; i < 18; i++) {
            String name = tailName(i);
            Bone b = BONES.get(name);
            Vector3f segment = i < 17 ? new Vector3f(BONES.get(tailName(i + 1)).pivot).sub(b.pivot) : new Vector3f(TAIL_TIP);
            float length = segment.length();
            float angle = (travelled + length * 0.5f) / total * sweep;
            travelled += length;
            // The sideways term adds a wave along the tail of 0.045 × movement and a lean of
            // −0.035 × turn; neither is in the search above, which bounds height only.
            Vector3f desired = new Vector3f(movement * 0.045f * (float) Math.sin(phase - i * 0.38f) - turn * 0.035f, gain * (float) Math.sin(angle), (float) Math.cos(angle)).normalize();
            Vector3f before = new Vector3f(p.bones.get(name).rotation);
            // The current direction is the bind segment vector carried by the segment's own
            // matrix; rotateJoint turns it onto desired.
            rotateJoint(p, name, p.matrices.get(name).transformDirection(new Vector3f(segment)), desired);
            Vector3f r = p.bones.get(name).rotation;
            jointEuler(new Quaternionf().rotationZYX(before.z, before.y, before.x).slerp(new Quaternionf().rotationZYX(r.z, r.y, r.x), amount), r);
            tailMatrices(p, i);
        }
        refresh(p);
    }

    /**
     * World position of the tail tip: tail_17's pivot plus TAIL_TIP, scaled to blocks, turned by
     * 180 minus yaw and added to origin. A yaw of 180 gives no turn, which tailAttackSide uses to
     * get the tip in rig-local blocks.
     */
    public static Vec3 tipWorld(Pose p, Vec3 origin, float yaw) {
        Vector3f tip = p.matrices.get("tail_17")
                .transformPosition(new Vector3f(BONES.get("tail_17").pivot).add(TAIL_TIP)).mul(SCALE);
        tip.rotateY((float) Math.toRadians(180f - yaw));
        return origin.m_82520_(tip.x, tip.y, tip.z);
    }

    private static void settle(Pose p, float floor) {
        matrices(p);
        double min = 1e9;
        for (String name : PARTS) if (!name.startsWith("tail_")) min = Math.min(min, box(p, name).f_82289_);
        p.bones.get("fullbody").position.y += (floor - (float) min) / SCALE;
        refresh(p);
    }

    /**
     * Swimming layer weighted by amount capped at 1: the body is pitched forward with torso and
     * pelvis realigned, the legs kick in alternation with pointed feet, and each hand reaches
     * along a stroke loop with a palm that turns during the stroke; locomotionTail mode 0 then
     * straightens the tail with a small wave.
     */
    public static void swim(Pose p, float time, float amount) {
        float c = Math.min(1f, amount);
        float roll = (float) Math.sin(time * 0.16f) * 0.025f;
        // fullbody's y offset is set so the torso pivot, before the roll, sits at 11.076923 model
        // units, which is 0.9 blocks.
        blend(p, "fullbody", new Vector3f(0f, 0f, roll),
                new Vector3f(0f, 11.076923f - BONES.get("torso").pivot.y, 0f), c);
        blendRotation(p, "upperbody", 0f, 0f, 0f, c);
        blendRotation(p, "torso", -1.40f, 0f, 0f, c);
        blendRotation(p, "neck", 0.45f, 0f, 0f, c);
        blendRotation(p, "HEAD", 0.35f, -(float) Math.PI, 0f, c);
        alignPelvis(p, c);
        for (int hand = 0; hand < 2; hand++) {
            String side = hand == 0 ? "right" : "left";
            float sign = hand == 0 ? -1f : 1f;
            float kick = (float) Math.sin(time * 0.32f + hand * Math.PI);
            blendRotation(p, side + "leg", 0.36f + kick * 0.16f, 0f, sign * 0.08f, c);
            blendRotation(p, side + "low", -0.06f - Math.max(0f, -kick) * 0.10f, 0f, 0f, c);
            matrices(p);
            orientJoint(p, side + "foot", new Quaternionf()
                    .rotationX(0.95f + kick * 0.08f).rotateY((float) Math.PI)
                    .rotateZ((float) Math.PI), c);
            for (int toe = 0; toe < 4; toe++) {
                blendRotation(p, "leg_toe_" + side + "_" + toe, 0.04f, 0f, 0f, c);
                blendRotation(p, "leg_toe_" + side + "_" + toe + "_tip", 0.02f, 0f, 0f, c);
            }
            // The hands run half a cycle apart; over a cycle the target moves 1.6 blocks along z
            // with travel and 0.45 blocks vertically with pull.
            float phase = time * 0.16f + hand * (float) Math.PI;
            float pull = (float) Math.sin(phase);
            float travel = (float) Math.cos(phase);
            Vector3f target = new Vector3f(sign * (0.62f + 0.12f * (1f - travel)),
                    0.85f - 0.45f * pull, -1.20f - 1.60f * travel).div(SCALE);
            Quaternionf palm = new Quaternionf().rotationY((float) Math.PI / 2f * (1f - travel))
                    .mul(new Quaternionf().rotationY(-sign * (float) Math.PI / 2f)
                            .rotateZ(-sign * (float) Math.PI / 2f));
            matrices(p);
            orientedReach(p, target, side + "arm", hand == 0 ? "lowerright" : "lowerleftarm", side + "hand",
                    new Vector3f(sign * 0.85f, 0.55f, 0f), palm, c);
        }
        locomotionTail(p, 0, time, c);
    }

    /**
     * Blends lowerbody's rotation toward torso's, then shifts lowerbody so the lowtorso pivot
     * lands where the torso's matrix places it; the world-space gap is turned into fullbody's
     * frame before it is added to lowerbody's position.
     */
    private static void alignPelvis(Pose p, float amount) {
        matrices(p);
        Vector3f pivot = new Vector3f(BONES.get("lowtorso").pivot);
        Vector3f wanted = p.matrices.get("torso").transformPosition(new Vector3f(pivot));
        p.bones.get("lowerbody").rotation.lerp(p.bones.get("torso").rotation, amount);
        matrices(p);
        Vector3f actual = p.matrices.get("lowerbody").transformPosition(new Vector3f(pivot));
        new Matrix4f(p.matrices.get("fullbody")).invert().transformDirection(wanted.sub(actual));
        p.bones.get("lowerbody").position.add(wanted);
        matrices(p);
    }

    /**
     * Shapes the tail by kind: 0 points it along +z with a small wave, 1 curls it up along a
     * half-turn arc scaled by wallCurl and clamped between a floor height and the head top, and 2
     * curls it down along 3.8 radians. Each segment is rotated onto its direction, blended by
     * amount, and later segments' matrices are rebuilt before the next is measured.
     */
    private static void locomotionTail(Pose p, int kind, float time, float amount) {
        matrices(p);
        // wallCurl grows from 0.45 to 0.65 as the head's f_82292_ rises from 2 to 3.4 blocks; 2.7
        // blocks gives 0.55.
        float wallCurl = 0.45f + 0.20f * Math.max(0f, Math.min(1f, ((float) box(p, "HEAD").f_82292_ - 2.00f) / 1.40f));
        float wallTop = ((float) box(p, "HEAD").f_82292_ - 0.12f) / SCALE;
        float[] lengths = new float[18];
        float total = 0f;
        float travelled = 0f;
        for (int i = 0; i < 18; i++) {
            lengths[i] = i < 17 ? BONES.get(tailName(i + 1)).pivot.distance(BONES.get(tailName(i)).pivot) : TAIL_TIP.length();
            total += lengths[i];
        }
        for (int i = 0; i < 18; i++) {
            String name = tailName(i);
            Bone b = BONES.get(name);
            float t = i / 17f;
            float angle = kind == 2 ? t * 3.80f : kind == 1 ? (travelled + lengths[i] * 0.5f) / total * (float) Math.PI : 0f;
            travelled += lengths[i];
            Vector3f desired = new Vector3f((float) Math.sin(time * 0.18 - i * 0.32) * 0.035f,
                    kind == 0 ? (float) Math.sin(time * 0.18 - i * 0.32) * 0.025f
                            : (kind == 1 ? wallCurl : -1f) * (float) Math.sin(angle),
                    (float) Math.cos(angle)).normalize();
            Vector3f before = new Vector3f(p.bones.get(name).rotation);
            Vector3f original = i < 17 ? new Vector3f(BONES.get(tailName(i + 1)).pivot).sub(b.pivot) : new Vector3f(TAIL_TIP);
            if (kind == 1) {
                float height = p.matrices.get(name).transformPosition(new Vector3f(b.pivot)).y;
                // Raises the direction so that, before renormalising, the segment's far end stays
                // at or above 0.9846154 model units, which is 0.08 blocks.
                desired.y = Math.max(desired.y, (0.9846154f - height) / original.length());
                desired.normalize();
                // Keep each segment from rising above the top of the head.
                float top = Math.max(-0.98f, Math.min(0.98f, (wallTop - height) / original.length()));
                // When too steep, y is set to the cap and x and z are rescaled so the direction
                // stays unit length; the cap is clamped to ±0.98 so some horizontal part always
                // remains.
                if (desired.y > top) {
                    float horizontal = (float) Math.sqrt(desired.x * desired.x + desired.z * desired.z);
                    float scale = (float) Math.sqrt(1f - top * top) / Math.max(1e-5f, horizontal);
                    desired.x *= scale;
                    desired.z *= scale;
                    desired.y = top;
                }
            }
            Vector3f current = p.matrices.get(name).transformDirection(original);
            rotateJoint(p, name, current, desired);
            Vector3f r = p.bones.get(name).rotation;
            jointEuler(new Quaternionf().rotationZYX(before.z, before.y, before.x)
                    .slerp(new Quaternionf().rotationZYX(r.z, r.y, r.x), amount), r);
            tailMatrices(p, i);
        }
        refresh(p);
    }

    /**
     * Wall posture. Kind 2 turns the body upside down about z, lifts it so the highest foot or toe
     * box top reaches 2 blocks, and reaches the hands toward points near that height. Other kinds
     * build a climbing pose scaled by the wall point's height, keep the head below it and in front
     * of the wall face, and step hands and feet against the wall. Finger grips, the locomotion
     * tail and, for low kind-1 walls, a blend back toward the floor pose follow.
     */
    public static void surface(Pose p, int kind, float time, float movement, Vector3f wallPoint) {
        // fold is the weight of the floor pose for kind 1: 0 with the wall point at or above 2.05
        // blocks, 1 at or below 1.25, and 0.5 at 1.65.
        float fold = kind == 1
                ? Math.max(0f, Math.min(1f,
                (2.05f - wallPoint.y * SCALE) / 0.80f)) : 0f;
        // The floor pose is copied before any change so it can be blended back at the end.
        Map<String, Transform> floorPose = null;
        if (fold > 0f) {
            floorPose = new HashMap<>();
            for (Map.Entry<String, Transform> entry : p.bones.entrySet()) floorPose.put(entry.getKey(),
                    new Transform(new Vector3f(entry.getValue().rotation), new Vector3f(entry.getValue().position)));
        }
        if (kind == 2) {
            p.bones.get("fullbody").rotation.z += (float) Math.PI;
            matrices(p);
            double feet = Math.max(box(p, "rightfoot").f_82292_, box(p, "leftfoot").f_82292_);
            for (String name : BONES.keySet())
                if (name.startsWith("leg_toe_")) feet = Math.max(feet, box(p, name).f_82292_);
            p.bones.get("fullbody").position.y += (2f - (float) feet) / SCALE;
            matrices(p);
            for (int hand = 0; hand < 2; hand++) {
                float side = hand == 0 ? 1f : -1f;
                float stroke = (float) Math.sin(time * 0.32 + hand * Math.PI) * movement;
                reachLimb(p, new Vector3f(side * 0.40f / SCALE, (1.72f - Math.max(0f, stroke) * 0.20f) / SCALE,
                                (-1.10f - stroke * 0.35f) / SCALE),
                        hand == 0 ? "rightarm" : "leftarm", hand == 0 ? "lowerright" : "lowerleftarm",
                        hand == 0 ? "righthand" : "lefthand", 1f, new Vector3f(0f, -1f, 0f));
            }
        } else {
            // extension grows with wall height above 2.05 blocks, its argument reaching 1 at 3.5
            // blocks; it moves the torso pitch from −1.30 to −0.65 and the body offset from −21.90
            // to −12.50 units.
            float extension = CorvusActionMotion.smooth((wallPoint.y * SCALE - 2.05f) / 1.45f);
            float torso = org.joml.Math.lerp(-1.30f, -0.65f, extension);
            float neck = org.joml.Math.lerp(0.70f, 0.55f, extension);
            blendRotation(p, "torso", torso, 0f, 0f, 1f);
            blendRotation(p, "neck", neck, 0f, 0f, 1f);
            blendRotation(p, "HEAD", torso + neck - 0.25f, -(float) Math.PI, 0f, 1f);
            p.bones.get("fullbody").position.y = org.joml.Math.lerp(-21.90f, -12.50f, extension);
            p.bones.get("fullbody").position.x += (float) Math.sin(time * 0.35f) * 0.35f * movement;
            alignPelvis(p, 1f);
            refresh(p);
            // If the head's f_82292_ is above the wall point height, never taken below 2.05, less
            // 0.015 blocks, the body is lowered by the excess.
            float excess = (float) box(p, "HEAD").f_82292_
                    - (Math.max(2.05f, wallPoint.y * SCALE) - 0.015f);
            if (excess > 0f) {
                p.bones.get("fullbody").position.y -= excess / SCALE;
                refresh(p);
            }
            // Keep the head, neck and torso in front of the wall face.
            float boundary = wallPoint.z + 0.9846154f;
            // The front is the least f_82290_ of head, neck and torso in model units; if it lies
            // before the plane 0.9846154 units (0.08 blocks) past the wall point's z, the body is
            // moved along +z by the gap.
            float front = (float) Math.min(box(p, "HEAD").f_82290_,
                    Math.min(box(p, "neck").f_82290_, box(p, "torso").f_82290_)) / SCALE;
            if (front < boundary) p.bones.get("fullbody").position.z += boundary - front;
            matrices(p);
            for (int hand = 0; hand < 2; hand++) {
                float side = hand == 0 ? -1f : 1f;
                // Feet use a phase π ahead of the hand on the same side, so each foot steps with
                // the opposite hand.
                WallStep step = wallStep(time * 0.35f + hand * (float) Math.PI, movement);
                orientedReach(p, new Vector3f(side * 0.80f / SCALE,
                                (1.28f + extension * 1.40f + step.reach * (0.10f + extension * 0.05f)) / SCALE,
                                wallPoint.z + (0.08f + step.lift) / SCALE),
                        hand == 0 ? "rightarm" : "leftarm", hand == 0 ? "lowerright" : "lowerleftarm",
                        hand == 0 ? "righthand" : "lefthand", new Vector3f(side * 0.7f, -0.10f, -0.10f),
                        new Quaternionf().rotationY(-side * (float) Math.PI / 2f)
                                .rotateZ((float) Math.PI));
                WallStep foot = wallStep(time * 0.35f + (hand + 1) * (float) Math.PI, movement);
                orientedReach(p, new Vector3f(side * (0.30f + extension * 0.15f) / SCALE,
                                (0.20f + extension * 0.10f + foot.reach * (0.10f + extension * 0.15f)) / SCALE,
                                wallPoint.z + (0.10f + foot.lift) / SCALE),
                        hand == 0 ? "rightleg" : "leftleg", hand == 0 ? "rightlow" : "leftlow",
                        hand == 0 ? "rightfoot" : "leftfoot", new Vector3f(0f, 0f, -1f),
                        new Quaternionf().rotationX((float) Math.PI / 2f));
                for (int toe = 0; toe < 4; toe++) {
                    String name = "leg_toe_" + (hand == 0 ? "right" : "left") + "_" + toe;
                    p.bones.get(name).rotation.set(-0.04f, 0f, 0f);
                    p.bones.get(name + "_tip").rotation.set(-0.08f, 0f, 0f);
                }
            }
        }
        locomotionTail(p, kind, time, 1f);
        for (int hand = 0; hand < 2; hand++) {
            for (int finger = 0; finger < 4; finger++) {
                String name = Integer.toString((hand == 0 ? 5 : 1) + finger);
                // Fingers are set, not blended: wall grips for kind 1, otherwise FingerMotion.pose
                // at 24; the thumb base follows finger 3's splay and the extra finger reuses
                // finger 2's grip.
                float[] grip = kind == 1 ? FingerMotion.wall(hand, finger)
                        : FingerMotion.pose(hand, finger, 24f);
                p.bones.get(name).rotation.set(grip[0], grip[1], grip[2]);
                p.bones.get("finger_tip_" + name).rotation.set(0f, 0f, grip[3]);
                if (finger == 3) p.bones.get("thumb_base_" + (hand == 0 ? "right" : "left")).rotation.set(
                        FingerMotion.thumbSplay(grip[2]), 0f, 0f);
            }
            float[] grip = kind == 1 ? FingerMotion.wall(hand, 2)
                    : FingerMotion.pose(hand, 2, 24f);
            String name = "finger_extra_" + (hand == 0 ? "right" : "left");
            p.bones.get(name).rotation.set(grip[0], grip[1], grip[2]);
            p.bones.get(name + "_tip").rotation.set(0f, 0f, grip[3]);
        }
        // Every bone slerps back toward the copied floor pose by fold, so the wall layer's effect
        // shrinks as the wall point gets lower.
        if (floorPose != null) {
            for (Map.Entry<String, Transform> entry : p.bones.entrySet()) {
                Transform target = floorPose.get(entry.getKey());
                Vector3f r = entry.getValue().rotation;
                jointEuler(new Quaternionf().rotationZYX(r.z, r.y, r.x)
                        .slerp(new Quaternionf().rotationZYX(target.rotation.z,
                                target.rotation.y, target.rotation.x), fold), r);
                entry.getValue().position.lerp(target.position, fold);
            }
        }
        refresh(p);
    }

    /**
     * Blends toward a freshly sampled neutral pose at the same time with no gait, crouch, turn or
     * tail motion, then realigns the pelvis.
     */
    public static void standFromWall(Pose p, float time, float amount) {
        blendPose(p, sample(time, 0f, 0f, 0f, 0f, new TailMotion()), amount);
        alignPelvis(p, 1f);
        refresh(p);
    }

    /**
     * Slerps each bone's rotation and lerps its position toward target by amount; target must hold
     * every bone of p.
     */
    private static void blendPose(Pose p, Pose target, float amount) {
        for (Map.Entry<String, Transform> entry : p.bones.entrySet()) {
            Transform from = entry.getValue();
            Transform to = target.bones.get(entry.getKey());
            jointEuler(new Quaternionf().rotationZYX(from.rotation.z,
                    from.rotation.y, from.rotation.x).slerp(new Quaternionf()
                    .rotationZYX(to.rotation.z, to.rotation.y, to.rotation.x), amount), from.rotation);
            from.position.lerp(to.position, amount);
        }
        refresh(p);
    }

    private record WallStep(float reach, float lift) {
    }

    /**
     * Splits one cycle into a stance of 55 %, where reach falls linearly from +movement to
     * −movement with no lift, and a swing of 45 %, where reach returns along the smoothed ramp and
     * lift follows a sine arc peaking at 0.10 × movement. Cycle 0.275 gives reach 0; cycle 0.775
     * is mid-swing with lift 0.10 × movement.
     */
    private static WallStep wallStep(float phase, float movement) {
        float cycle = phase / (float) (Math.PI * 2.0);
        // Subtracting the floor keeps the cycle in [0, 1) for negative phases too.
        cycle -= (float) Math.floor(cycle);
        if (cycle < 0.55f) return new WallStep((1f - 2f * cycle / 0.55f) * movement, 0f);
        float swing = (cycle - 0.55f) / 0.45f;
        return new WallStep((-1f + 2f * CorvusActionMotion.smooth(swing)) * movement,
                (float) Math.sin(swing * Math.PI) * 0.10f * movement);
    }

    private static void orientedReach(Pose p, Vector3f target, String upper, String lower, String palm,
                                      Vector3f pole, Quaternionf orientation) {
        orientedReach(p, target, upper, lower, palm, pole, orientation, 1f);
    }
    /**
     * Three alternating passes let the reach and the palm orientation settle together, since
     * turning the palm moves the box centre that reachLimb aims. Blending from the pre-call
     * rotations is skipped at full amount, and only matrices are rebuilt, not boxes.
     */
    private static void orientedReach(Pose p, Vector3f target, String upper, String lower, String palm,
                                      Vector3f pole, Quaternionf orientation, float amount) {
        Vector3f[] before = {
                new Vector3f(p.bones.get(upper).rotation),
                new Vector3f(p.bones.get(lower).rotation),
                new Vector3f(p.bones.get(palm).rotation)
        };
        for (int i = 0; i < 3; i++) {
            reachLimb(p, target, upper, lower, palm, 1f, pole);
            orientJoint(p, palm, orientation, 1f);
        }
        String[] names = {upper, lower, palm};
        if (amount < 1f) for (int i = 0; i < 3; i++) {
            Vector3f r = p.bones.get(names[i]).rotation;
            Quaternionf from = new Quaternionf().rotationZYX(
                    before[i].z, before[i].y, before[i].x);
            Quaternionf to = new Quaternionf().rotationZYX(r.z, r.y, r.x);
            jointEuler(from.slerp(to, amount), r);
        }
        matrices(p);
    }

    /**
     * Moves a bone so its world rotation approaches orientation: the parent's world rotation is
     * removed through its conjugate and the local rotation slerps toward the result by amount. The
     * bone needs a parent with a matrix; getNormalizedRotation strips any scale from that matrix.
     */
    private static void orientJoint(Pose p, String name, Quaternionf orientation, float amount) {
        Quaternionf parent = p.matrices.get(BONES.get(name).parent)
                .getNormalizedRotation(new Quaternionf());
        Vector3f r = p.bones.get(name).rotation;
        Quaternionf current = new Quaternionf().rotationZYX(r.z, r.y, r.x);
        jointEuler(current.slerp(parent.conjugate().mul(orientation), amount), r);
        matrices(p);
    }

    public static void instinct(Pose p, int mode, float tick, int side, Vector3f target) {
        instinct(p, mode, tick, side, target, 3.15f);
    }
    /**
     * Instinct layers by mode: ROAR pulses neck, head, jaw, torso and arms until it fades from
     * tick 78; PEEK leans toward side and sways the later tail; TAIL winds the tail up beside its
     * root and strikes toward target; CLAW may first raise the head, then swings the right hand
     * from an offset point into target; LEAP tucks shins and arms on a 24-tick sine. Other modes
     * only refresh.
     */
    public static void instinct(Pose p, int mode, float tick, int side, Vector3f target, float ceiling) {
        float ramp = CorvusActionMotion.smooth(tick / 12f);
        if (mode == CorvusInstinctController.ROAR) {
            float pulse = ramp * (1f - CorvusActionMotion.smooth((tick - 78f) / 20f));
            p.bones.get("neck").rotation.x += 0.90f * pulse;
            p.bones.get("HEAD").rotation.x -= 0.50f * pulse;
            p.bones.get("JAW").rotation.x = 0.28f * pulse;
            p.bones.get("torso").rotation.x += 0.08f * pulse;
            for (String arm : new String[]{"rightarm", "leftarm"}) p.bones.get(arm).rotation.z += (arm.equals("rightarm") ? -1f : 1f) * 0.12f * pulse;
        } else if (mode == CorvusInstinctController.PEEK) {
            p.bones.get("torso").rotation.z += side * 0.055f * ramp;
            p.bones.get("neck").rotation.y += side * 0.16f * ramp;
            p.bones.get("HEAD").rotation.y -= side * 0.10f * ramp;
            p.bones.get("tail_00").rotation.y += side * 0.18f * ramp;
            for (int i = 7; i < 18; i++) p.bones.get(tailName(i)).rotation.y += (float) Math.sin(tick * 0.09 - i * 0.4) * 0.035f;
        } else if (mode == CorvusInstinctController.TAIL) {
            float amount = CorvusActionMotion.smooth(tick / 8f)
                    * (1f - CorvusActionMotion.smooth((tick - 30f) / 8f));
            float strike = CorvusActionMotion.smooth((tick - 8f) / 8f)
                    * (1f - CorvusActionMotion.smooth((tick - 18f) / 12f));
            matrices(p);
            Vector3f root = p.matrices.get("tail_00").transformPosition(
                    new Vector3f(BONES.get("tail_00").pivot));
            // Wind the tail up beside and above its root before striking.
            Vector3f windup = new Vector3f(root).add((side < 0 ? -1f : 1f) * 1.80f / SCALE,
                    3.0769231f, 19.692308f);
            // The wind-up point sits 1.8 blocks to the strike side, 0.25 blocks up and 1.6 blocks
            // along +z from the tail root; the saved rotations let a colliding tail pose be undone
            // exactly.
            Vector3f[] saved = new Vector3f[18];
            for (int i = 0; i < 18; i++) {
                saved[i] = new Vector3f(p.bones.get(tailName(i)).rotation);
            }
            tailReach(p, new Vector3f(windup).lerp(target, strike), amount, side);
            // If the strike pose hits the body, fall back to the wind-up, then to the original pose.
            if (!tailBodyClear(p)) {
                for (int i = 0; i < 18; i++) p.bones.get(tailName(i)).rotation.set(saved[i]);
                refresh(p);
                tailReach(p, windup, amount, side);
                if (!tailBodyClear(p)) {
                    for (int i = 0; i < 18; i++) p.bones.get(tailName(i)).rotation.set(saved[i]);
                    refresh(p);
                }
            }
        } else if (mode == CorvusInstinctController.CLAW) {
            float prepare = CorvusActionMotion.smooth(tick / 7f);
            float stroke = CorvusActionMotion.smooth((tick - 7f) / 5f);
            float amount = prepare * (1f - CorvusActionMotion.smooth((tick - 15f) / 15f));
            // The head lift runs only while the head's f_82292_ is below 2.8 blocks; its result is
            // mixed in by headAmount, rising over 3 ticks and falling from tick 25 over 5.
            if (p.boxes.get("HEAD").f_82292_ < 2.8) {
                Vector3f neckBefore = new Vector3f(p.bones.get("neck").rotation);
                Vector3f headBefore = new Vector3f(p.bones.get("HEAD").rotation);
                reactionHead(p, 1.32f, 1f, ceiling);
                Vector3f neckRaised = new Vector3f(p.bones.get("neck").rotation);
                Vector3f headRaised = new Vector3f(p.bones.get("HEAD").rotation);
                float headAmount = CorvusActionMotion.smooth(tick / 3f)
                        * (1f - CorvusActionMotion.smooth((tick - 25f) / 5f));
                p.bones.get("neck").rotation.set(neckBefore).lerp(neckRaised, headAmount);
                p.bones.get("HEAD").rotation.set(headBefore).lerp(headRaised, headAmount);
                refresh(p);
            }

            // The claw starts 1 block to the strike side, 0.55 blocks up and 0.65 blocks along z
            // from the target and moves onto it as stroke grows over ticks 7 to 12.
            Vector3f goal = new Vector3f(target).add((side < 0 ? -1f : 1f) * 1f / SCALE, 6.7692313f, 8f)
                    .lerp(target, stroke);
            clawReach(p, goal, amount, stroke);
        } else if (mode == CorvusInstinctController.LEAP) {
            float tuck = (float) Math.sin(Math.PI * Math.min(1f, tick / 24f));
            p.bones.get("rightlow").rotation.x += 0.25f * tuck;
            p.bones.get("leftlow").rotation.x += 0.25f * tuck;
            p.bones.get("rightarm").rotation.z -= 0.16f * tuck;
            p.bones.get("leftarm").rotation.z += 0.16f * tuck;
        }

        refresh(p);
    }

    /**
     * Rebuilds tail matrices from start to tail_17 so later segments follow one just rotated;
     * other bones keep their matrices.
     */
    private static void tailMatrices(Pose p, int start) {
        for (int i = start; i < 18; i++) {
            updateMatrix(p, BONE_INDEX.get(tailName(i)));
        }
    }

    /**
     * Takes the bend side from the target's x sign, zero counting as positive.
     */
    public static void tailReach(Pose p, Vector3f target, float amount) {
        tailReach(p, target, amount, target.x < 0f ? -1 : 1);
    }

    /**
     * Bends tail_03 to tail_17 along a circular arc from tail_03's pivot toward target, leaving
     * tail_00 to tail_02 as they are. A target beyond reach sets the chord to the tail length,
     * straightening the arc. The arc bows along a pole built from side and +z. Solved rotations
     * are slerped from the originals by amount; an amount below 0.001 or a target at the root
     * leaves the pose unchanged.
     */
    public static void tailReach(Pose p, Vector3f target, float amount, int side) {
        if (amount < 0.001f) return;
        Vector3f[] before = new Vector3f[18];
        float[] lengths = new float[18];
        float total = 0f;
        for (int i = 0; i < 18; i++) {
            before[i] = new Vector3f(p.bones.get(tailName(i)).rotation);
            lengths[i] = i < 17
                    ? BONES.get(tailName(i + 1)).pivot.distance(BONES.get(tailName(i)).pivot)
                    : TAIL_TIP.length();
            if (i >= 3) total += lengths[i];
        }
        matrices(p);
        Vector3f root = p.matrices.get("tail_03").transformPosition(
                new Vector3f(BONES.get("tail_03").pivot));
        Vector3f direction = new Vector3f(target).sub(root);
        float distance = direction.length();
        if (distance < 0.001f) return;
        direction.div(distance);
        // Clamp the chord to the tail length and fit a circular arc of that length through it.
        float chord = Math.min(distance, total * 0.9999f);
        // Finds the arc angle whose chord-to-length ratio 2 sin(θ/2)/θ equals ratio; the ratio
        // falls as θ grows, so a value above ratio means θ must be larger. A ratio of about 0.637
        // gives θ = π, a half circle with radius total / π.
        float ratio = chord / total;
        float low = 0.001f;
        float high = 6.2f;
        for (int n = 0; n < 24; n++) {
            float mid = (low + high) * 0.5f;
            float value = 2f * (float) Math.sin(mid * 0.5f) / mid;
            if (value > ratio) low = mid;
            else high = mid;
        }
        float angle = (low + high) * 0.5f;
        float radius = total / angle;
        // If the pole runs along the direction, +z made perpendicular to it is used instead.
        Vector3f pole = new Vector3f(side < 0 ? -1f : 1f, 0f, 1f);
        pole.sub(new Vector3f(direction).mul(pole.dot(direction)));
        if (pole.lengthSquared() < 0.001f) {
            pole.set(0f, 0f, 1f).sub(new Vector3f(direction).mul(direction.z));
        }
        pole.normalize();
        Vector3f midPoint = new Vector3f(root).add(new Vector3f(direction).mul(chord * 0.5f));
        float travelled = 0f;
        for (int i = 3; i < 18; i++) {
            travelled += lengths[i];
            // Point on the arc at this segment's far end: theta runs from −angle/2 at the root to
            // +angle/2 at the end, where the pole term vanishes and the direction term reaches
            // ±chord/2 from the midpoint, so the arc passes through both the root and the chord's
            // end.
            float theta = -angle * 0.5f + angle * travelled / total;
            Vector3f desired = new Vector3f(midPoint)
                    .add(new Vector3f(direction).mul(radius * (float) Math.sin(theta)))
                    .add(new Vector3f(pole).mul(radius
                            * ((float) Math.cos(theta) - (float) Math.cos(angle * 0.5f))));
            String name = tailName(i);
            Vector3f pivot = p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot));
            Vector3f tip = i < 17
                    ? p.matrices.get(tailName(i + 1)).transformPosition(
                    new Vector3f(BONES.get(tailName(i + 1)).pivot))
                    : p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot).add(TAIL_TIP));
            // Both subtractions turn points into vectors from this segment's pivot; rotateJoint
            // aligns the segment with the vector to its arc point.
            rotateJoint(p, name, tip.sub(pivot), desired.sub(pivot));
            tailMatrices(p, i);
        }
        for (int i = 3; i < 18; i++) {
            Vector3f r = p.bones.get(tailName(i)).rotation;
            Vector3f start = before[i];
            jointEuler(new Quaternionf().rotationZYX(start.z, start.y, start.x)
                    .slerp(new Quaternionf().rotationZYX(r.z, r.y, r.x), amount), r);
        }
        refresh(p);
    }

    /**
     * Tests tail_01 to tail_17 as line segments against the body bones' cube boxes: each endpoint
     * pair is moved into a body bone's unposed frame by the inverse of its matrix, scaled to
     * blocks, checked against that bone's combined extent and only then against each cube.
     * Segments tail_01 and tail_02 are not tested against lowtorso.
     */
    public static boolean tailBodyClear(Pose p) {
        Matrix4f[] inverses = new Matrix4f[TAIL_BODY.length];
        for (int i = 0; i < inverses.length; i++) {
            inverses[i] = new Matrix4f(p.matrices.get(TAIL_BODY[i])).invert();
        }
        for (int i = 1; i < 18; i++) {
            String name = tailName(i);
            Vector3f a = p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot));
            Vector3f b = i < 17
                    ? p.matrices.get(tailName(i + 1)).transformPosition(
                    new Vector3f(BONES.get(tailName(i + 1)).pivot))
                    : p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot).add(TAIL_TIP));
            for (int body = 0; body < TAIL_BODY.length; body++) {
                if (i < 3 && TAIL_BODY[body].equals("lowtorso")) continue;
                Matrix4f inverse = inverses[body];
                Vector3f aa = inverse.transformPosition(new Vector3f(a)).mul(SCALE);
                Vector3f bb = inverse.transformPosition(new Vector3f(b)).mul(SCALE);
                AABB extent = TAIL_BODY_EXTENTS[body];
                // The cube test is skipped when both endpoints lie beyond the same face of the
                // combined extent.
                if (Math.max(aa.x, bb.x) < extent.f_82288_
                        || Math.min(aa.x, bb.x) > extent.f_82291_
                        || Math.max(aa.y, bb.y) < extent.f_82289_
                        || Math.min(aa.y, bb.y) > extent.f_82292_
                        || Math.max(aa.z, bb.z) < extent.f_82290_
                        || Math.min(aa.z, bb.z) > extent.f_82293_) continue;
                Vec3 localFrom = new Vec3(aa.x, aa.y, aa.z);
                Vec3 localTo = new Vec3(bb.x, bb.y, bb.z);
                // Either endpoint test or the segment test against any one cube is enough to
                // return false.
                for (AABB box : TAIL_BODY_BOXES[body]) {
                    if (box.m_82390_(localFrom) || box.m_82390_(localTo)
                            || box.m_82371_(localFrom, localTo).isPresent()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds a world test to tailBodyClear: each segment from tail_03 to the tip is converted to
     * world points with rigPoint and clipped against block colliders, ignoring fluids, and any
     * result other than MISS fails.
     */
    public static boolean tailStrikeClear(CorvusEntity actor, Pose p) {
        if (!tailBodyClear(p)) return false;
        for (int i = 3; i < 18; i++) {
            String name = tailName(i);
            Vector3f a = p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot));
            Vector3f b = i < 17
                    ? p.matrices.get(tailName(i + 1)).transformPosition(
                    new Vector3f(BONES.get(tailName(i + 1)).pivot))
                    : p.matrices.get(name).transformPosition(
                    new Vector3f(BONES.get(name).pivot).add(TAIL_TIP));
            Vec3 from = rigPoint(actor, a);
            Vec3 to = rigPoint(actor, b);
            if (actor.m_9236_().m_45547_(new ClipContext(
                    from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, actor)).m_6662_()
                    != HitResult.Type.MISS) return false;
        }
        return true;
    }

    /**
     * Chooses a tail strike side: the target's local x sign is tried first, then the other. For
     * each side a copy of the base pose runs the TAIL instinct at ticks 4 to 36 and must pass
     * tailStrikeClear at each; at tick 16 the tip must also be within 0.80 blocks of the target by
     * m_82554_. Returns the first side that passes, or 0 if neither does.
     */
    public static int tailAttackSide(CorvusEntity actor, Vec3 target) {
        Vector3f local = actionLocal(actor, target);
        int preferred = local.x < 0f ? -1 : 1;
        Pose base = sample(actor, 1f);
        for (int side : new int[]{preferred, -preferred}) {
            boolean clear = true;
            for (int time : new int[]{4, 8, 12, 16, 20, 24, 30, 36}) {
                // A fresh copy per tick is needed because instinct changes the pose it is given.
                Pose test = new Pose();
                for (Map.Entry<String, Transform> entry : base.bones.entrySet()) {
                    test.bones.put(entry.getKey(), new Transform(
                            new Vector3f(entry.getValue().rotation), new Vector3f(entry.getValue().position)
                    ));
                }
                refresh(test);
                instinct(test, CorvusInstinctController.TAIL, time, side, local);
                if (!tailStrikeClear(actor, test)) {
                    clear = false;
                    break;
                }
                if (time == 16 && tipWorld(test, Vec3.f_82478_, 180f)
                        .m_82554_(new Vec3(
                        local.x * SCALE, local.y * SCALE, local.z * SCALE
                )) > 0.80) {
                    clear = false;
                    break;
                }
            }
            if (clear) return side;
        }
        return 0;
    }

    /**
     * Death layer. Modes up to 3 run sinkDeath. Higher modes roll the body onto side over a fall
     * ramp whose argument spans ticks 3 to 31, bend neck, jaw, arms and legs, fade the tail sway,
     * raise the lowest body part to 0.025 blocks in proportion to fall, and reach each arm outward
     * to a point 2.2153847 model units, 0.18 blocks, high.
     */
    public static void death(Pose p, int mode, float tick, int side) {
        if (mode <= 3) {
            sinkDeath(p, tick);
            return;
        }
        float fall = CorvusActionMotion.smooth((tick - (mode == 2 ? 1f : 3f))
                / (mode == 3 ? 17f : mode == 2 ? 22f : 28f));
        Vector3f root = p.bones.get("fullbody").rotation;
        root.x = org.joml.Math.lerp(root.x, mode == 2 ? -0.25f : mode == 4 ? 0.10f : 0f, fall);
        // The roll reaches side × 1.53 radians about z while the yaw fades to zero.
        root.z = org.joml.Math.lerp(root.z, side * 1.53f, fall);
        root.y *= 1f - fall;
        p.bones.get("neck").rotation.x += 0.20f * fall;
        p.bones.get("JAW").rotation.x = 0.08f * fall;
        for (String sideName : new String[]{"right", "left"}) {
            p.bones.get(sideName + "arm").rotation.x -= 0.35f * fall;
            p.bones.get(sideName + "leg").rotation.x += 0.15f * fall;
        }
        for (int i = 0; i < 18; i++) {
            p.bones.get(tailName(i)).rotation.x += (float) Math.sin(tick * 0.17 - i * 0.30) * 0.018f * (1f - fall);
        }
        matrices(p);
        double low = 1e9;
        for (String name : new String[]{"HEAD", "JAW", "neck", "torso", "lowtorso", "rightleg", "leftleg", "rightlow", "leftlow", "rightfoot", "leftfoot"})
            low = Math.min(low, box(p, name).f_82289_);
        p.bones.get("fullbody").position.y += (0.025f - (float) low) / SCALE * fall;
        matrices(p);
        for (int hand = 0; hand < 2; hand++) {
            String upper = hand == 0 ? "rightarm" : "leftarm";
            Vector3f shoulder = p.matrices.get(upper).transformPosition(new Vector3f(BONES.get(upper).pivot));
            reachLimb(p, new Vector3f(shoulder.x + (hand == 0 ? 0.30f : -0.30f) / SCALE, 2.2153847f, shoulder.z + (hand == 0 ? 0.65f : -0.65f) / SCALE), upper, hand == 0 ? "lowerright" : "lowerleftarm", hand == 0 ? "righthand" : "lefthand", fall, new Vector3f(1f, 0f, 0f));
        }
        refresh(p);
    }

    /**
     * Inverse of rigPoint: the offset from m_20182_ is turned by f_20883_ − 180 degrees and
     * divided by SCALE, giving rig-local model units.
     */
    public static Vector3f actionLocal(CorvusEntity actor, Vec3 point) {
        Vec3 relative = point.m_82546_(actor.m_20182_());
        return new Vector3f((float) relative.f_82479_, (float) relative.f_82480_, (float) relative.f_82481_)
                .rotateY((float) Math.toRadians(actor.f_20883_ - 180f)).div(SCALE);
    }

    /**
     * APPROACH is skipped until the crouch weight reaches 0.75. outside is the horizontal unit
     * vector from the focus to the entity, turned into the rig frame with the same angle
     * actionLocal uses.
     */
    private static void poseAction(Pose p, CorvusEntity actor, float partial) {
        if (actor.actionKind() == CorvusActionMotion.APPROACH && actor.compact(partial) < 0.75f) return;
        Vec3 away = actor.m_20182_().m_82546_(actor.actionFocus())
                .m_82542_(1, 0, 1).m_82541_();
        Vector3f outside = new Vector3f((float) away.f_82479_, 0f, (float) away.f_82481_)
                .rotateY((float) Math.toRadians(actor.f_20883_ - 180f));
        action(p, actor.actionKind(), actor.actionTime(partial), actor.actionTaps(),
                actionLocal(actor, actor.actionFocus()),
                actionLocal(actor, actor.actionVictimPoint(partial)), outside, compactTailRoom(actor));
    }

    public static void action(Pose p, int kind, float tick, int taps,
                              Vector3f contact, Vector3f victim, Vector3f outside) {
        action(p, kind, tick, taps, contact, victim, outside, 3.15f);
    }

    /**
     * Action layer. Kinds from FREEZE upward are reactions that raise the head under the ceiling
     * and add small sways or jaw motion. Other non-bite kinds raise the head as far as fits and
     * reach the right hand from a ready point to an impact point, closing a fist for fist kinds.
     * BITE opens the jaw along CorvusActionMotion.jaw, aims the neck so the jaw centre points at
     * victim, may reach the right hand toward contact and lunges the torso.
     */
    public static void action(Pose p, int kind, float tick, int taps,
                              Vector3f contact, Vector3f victim, Vector3f outside, float ceiling) {
        if (kind >= CorvusActionMotion.FREEZE) {
            float flinch = kind == CorvusActionMotion.STARTLE
                    ? (float) Math.sin(Math.min(1f, tick / 12f) * Math.PI) : 0f;
            boolean scared = kind == CorvusActionMotion.STARTLE
                    || kind == CorvusActionMotion.FLEE
                    || kind == CorvusActionMotion.RETURN;
            // Scared kinds lift less and dip further during the 12-tick flinch; RAGE lifts most.
            float lift = scared ? 1.12f - 0.06f * flinch
                    : kind == CorvusActionMotion.RAGE ? 1.38f : 1.32f;
            float extension = scared ? 0.86f - 0.04f * flinch : 1f;
            reactionHead(p, lift, extension, ceiling);
            if (kind == CorvusActionMotion.FREEZE || kind == CorvusActionMotion.QUIET_WATCH) {
                p.bones.get("HEAD").rotation.z += (float) Math.sin(tick * 0.035f) * 0.09f;
                for (int i = 5; i < 18; i++) {
                    p.bones.get(tailName(i)).rotation.y += (float) Math.sin(tick * 0.025f - i * 0.20f) * 0.013f;
                }
            } else if (kind == CorvusActionMotion.RAGE) {
                p.bones.get("JAW").rotation.x = org.joml.Math.lerp(
                        Math.min(p.bones.get("JAW").rotation.x, 0.09f), 0.09f,
                        CorvusActionMotion.smooth(tick / 9f));
                p.bones.get("HEAD").rotation.z += (float) Math.sin(tick * 0.60f) * 0.035f;
                for (int i = 3; i < 18; i++) {
                    p.bones.get(tailName(i)).rotation.y += (float) Math.sin(tick * 0.65f - i * 0.30f) * 0.055f;
                }
            } else if (kind == CorvusActionMotion.STARTLE) {
                p.bones.get("JAW").rotation.x += flinch * 0.32f;
            }
            refresh(p);
            return;
        }

        boolean bite = kind == CorvusActionMotion.BITE;
        // APPROACH fades in over 8 ticks; BITE rises over 7 and falls from tick 20 over 8; other
        // kinds are at full weight.
        float blend = kind == CorvusActionMotion.APPROACH
                ? CorvusActionMotion.smooth(tick / 8f) : 1f;
        if (bite) {
            blend = CorvusActionMotion.smooth(tick / 7f)
                    * (1f - CorvusActionMotion.smooth((tick - 20f) / 8f));
        }

        if (bite) p.bones.get("JAW").rotation.x = org.joml.Math.lerp(p.bones.get("JAW").rotation.x,
                CorvusActionMotion.jaw(tick), blend);
        if (!bite) {
            // The lift grows by 0.08 for each block of contact height above 1.35, clamped to 1.27
            // to 1.40; contact at 2.35 blocks gives the 1.40 maximum.
            float lift = Mth.m_14036_(1.32f + (contact.y * SCALE - 1.35f) * 0.08f, 1.27f, 1.40f);
            Vector3f neckStart = new Vector3f(p.bones.get("neck").rotation);
            Vector3f headStart = new Vector3f(p.bones.get("HEAD").rotation);
            // Full raise is tried first and kept if the head and jaw tops stay 0.08 blocks under
            // the ceiling; otherwise ten halvings find the highest fraction that fits, down to
            // none, and the call after the loop poses that fraction.
            float lo = 0f;
            float hi = 1f;
            float raised = 1f;
            for (int iteration = 0; iteration < 11; iteration++) {
                raised = iteration == 0 ? 1f : (lo + hi) * 0.5f;
                actionHead(p, neckStart, headStart, lift, raised, blend);
                float top = (float) Math.max(box(p, "HEAD").f_82292_, box(p, "JAW").f_82292_);
                if (top <= ceiling - 0.08f) {
                    lo = raised;
                    if (iteration == 0) break;
                } else hi = raised;
            }
            actionHead(p, neckStart, headStart, lift, lo, blend);
            float stroke = CorvusActionMotion.reach(kind, tick, taps);
            boolean claw = kind == CorvusActionMotion.HOLE
                    || kind == CorvusActionMotion.SCRATCH;
            // Non-claw kinds strike 0.17 blocks outside the contact point. The ready point backs
            // away along outside by 0.06 blocks if the contact is above the head centre less 0.1,
            // else by 0.18, and by 0.75 blocks along −x; claw kinds use 0.03 and 0.35.
            Vector3f impact = new Vector3f(claw ? contact
                    : new Vector3f(contact).add(new Vector3f(outside).mul(2.0923078f)));
            float withdraw = contact.y * SCALE
                    > box(p, "HEAD").m_82399_().f_82480_ - 0.1f ? 0.06f : 0.18f;
            Vector3f ready = new Vector3f(impact).add(
                    new Vector3f(outside).mul((claw ? 0.03f : withdraw) / SCALE));
            ready.x -= (claw ? 0.35f : 0.75f) / SCALE;
            // SCRATCH drags toward victim instead of the impact point.
            Vector3f goal = ready.lerp(
                    kind == CorvusActionMotion.SCRATCH ? new Vector3f(victim) : impact,
                    stroke
            );
            // Claw kinds use clawReach; others run six reach-and-align passes with the palm a
            // quarter turn from the forearm.
            if (claw) clawReach(p, goal, blend, stroke);
            else for (int iteration = 0; iteration < 6; iteration++) {
                reachLimb(p, goal, "rightarm", "lowerright", "righthand", 1f,
                        new Vector3f(-1f, -0.65f, -0.35f));
                Quaternionf forearm = p.matrices.get("lowerright")
                        .getNormalizedRotation(new Quaternionf());
                orientJoint(p, "righthand", forearm.rotateY(-(float) Math.PI / 2f), 1f);
            }
            if (CorvusActionMotion.fist(kind)) {
                float close = blend;
                for (int finger = 0; finger < 4; finger++) {
                    float[] grip = FingerMotion.knock(0, finger);
                    String name = Integer.toString(5 + finger);
                    blendRotation(p, name, grip[0], grip[1], grip[2], close);
                    blendRotation(p, "finger_tip_" + name, 0f, 0f, grip[3], close);
                    blendRotation(p, "finger_distal_" + name, 0f, 0f,
                            FingerMotion.knockDistal(0, finger), close);
                    if (finger == 3) {
                        blendRotation(p, "thumb_base_right",
                                FingerMotion.knockThumbBase(), 0f, 0f, close);
                    }
                }
                float[] extra = FingerMotion.knock(0, 2);
                blendRotation(p, "finger_extra_right", extra[0], extra[1], extra[2], close);
                blendRotation(p, "finger_extra_right_tip", 0f, 0f, extra[3], close);
                blendRotation(p, "finger_extra_right_distal", 0f, 0f,
                        FingerMotion.knockDistal(0, 2), close);
            }
            refresh(p);
            return;
        }

        // Only BITE reaches this point, since every other kind returned above.
        matrices(p);
        Vector3f target = bite ? new Vector3f(victim)
                : new Vector3f(contact).add(new Vector3f(outside).mul(8.615385f));
        String tipBone = bite ? "JAW" : "HEAD";
        Vec3 center = box(p, tipBone).m_82399_();
        Vector3f tip = new Vector3f((float) center.f_82479_, (float) center.f_82480_,
                (float) center.f_82481_).div(SCALE);
        Vector3f pivot = p.matrices.get("neck")
                .transformPosition(new Vector3f(BONES.get("neck").pivot));
        Vector3f before = new Vector3f(p.bones.get("neck").rotation);
        // The neck turns so the line from its pivot to the jaw centre points at victim; the slerp
        // factor caps the change at 0.65 radians times blend, so a 1.3-radian correction at blend
        // 1 moves halfway.
        rotateJoint(p, "neck", new Vector3f(tip).sub(pivot), new Vector3f(target).sub(pivot));
        Vector3f after = p.bones.get("neck").rotation;
        Quaternionf q = new Quaternionf().rotationZYX(before.z, before.y, before.x);
        Quaternionf aimed = new Quaternionf().rotationZYX(after.z, after.y, after.x);
        float angle = 2f * (float) Math.acos(Math.min(1f, Math.abs(q.dot(aimed))));
        jointEuler(q.slerp(aimed, blend * Math.min(1f, 0.65f / Math.max(0.001f, angle))), after);
        matrices(p);
        float reach = CorvusActionMotion.reach(kind, tick, taps);
        if (reach > 0f) reach(p, kind == CorvusActionMotion.SCRATCH ? new Vector3f(victim)
                : new Vector3f(contact), 0, reach);
        if (bite) {
            float pulse = CorvusActionMotion.lunge(tick);
            p.bones.get("torso").rotation.x -= 0.045f * pulse;
            p.bones.get("neck").rotation.x += 0.035f * pulse;
        }
        refresh(p);
    }

    public static void social(Pose p, int kind, float tick, float amount) {
        social(p, kind, tick, amount, 4.70f);
    }
    /**
     * Builds a copied target pose, applies the social posture to it and blends the real pose
     * toward it by the smoothed amount, so p is changed only once at the end. Kind 3 runs the
     * startle reaction below tick 12 and the flee reaction after; every kind folds the tail with
     * gain capped at 1; other kinds set the neck against the torso lean and point the head from
     * the play_crouch clip for kind 1 or curious_idle otherwise.
     */
    private static void social(Pose p, int kind, float tick, float amount, float ceiling) {
        Pose target = new Pose();
        for (Map.Entry<String, Transform> e : p.bones.entrySet()) {
            target.bones.put(e.getKey(), new Transform(new Vector3f(e.getValue().rotation), new Vector3f(e.getValue().position)));
        }
        refresh(target);
        if (kind == 3) action(target, tick < 12f ? CorvusActionMotion.STARTLE : CorvusActionMotion.FLEE, tick, 1, new Vector3f(0f, 1.4f, -2.5f).div(SCALE),
                new Vector3f(0f, 0.8f, -3f).div(SCALE), new Vector3f(0f, 0f, 1f));
        foldTail(target, 1f, tick * 0.05f, 0f, 0f, ceiling, 1f);
        if (kind != 3) {
            String clip = kind == 1 ? "play_crouch" : "curious_idle";
            float seconds = tick / 20f;
            // Clip rotations are in degrees; 0.017453292 converts them to radians without geo's
            // sign changes.
            Vector3f head = animated(clip, "HEAD", "rotation", seconds).mul(0.017453292f);
            Vector3f direction = target.matrices.get("torso").transformDirection(new Vector3f(0f, 1f, 0f));
            // Lean angle of the torso's up axis in the y–z plane: an up axis of (0, 0.5, 0.866)
            // gives about 1.047, so kind 1 sets the neck to −0.52 − 1.047.
            float torso = (float) Math.atan2(direction.z, direction.y);
            // Counter the torso's lean so the neck keeps a fixed angle.
            target.bones.get("neck").rotation.set(kind == 1 ? -0.52f - torso : -0.42f - torso, 0f, 0f);
            matrices(target);
            orientJoint(target, "HEAD", new Quaternionf()
                    .rotationX(-(float) Math.PI / 2f + (kind == 1 ? 1.16f : 1.28f) + head.x)
                    .rotateY(-(float) Math.PI)
                    .rotateZ(head.z), 1f);
            // Tails 4 to 17 all get the same y offset, 10 % of the clip's tail_12 y rotation in
            // radians.
            for (int i = 4; i < 18; i++) {
                Vector3f tail = animated(clip, "tail_12", "rotation", seconds);
                target.bones.get(tailName(i)).rotation.y += (tail.y * (float) Math.PI / 180f) * 0.10f;
            }
            refresh(target);
        }
        blendPose(p, target, CorvusActionMotion.smooth(amount));
    }

    /**
     * Raises the head as far as extension allows under the ceiling: full extension first, else
     * eleven halvings for the highest fraction whose head and jaw tops stay 0.08 blocks below it;
     * the call after the loop poses that fraction.
     */
    private static void reactionHead(Pose p, float lift, float extension, float ceiling) {
        Vector3f neckStart = new Vector3f(p.bones.get("neck").rotation);
        Vector3f headStart = new Vector3f(p.bones.get("HEAD").rotation);
        float lo = 0f;
        float hi = extension;
        for (int iteration = 0; iteration < 12; iteration++) {
            float raised = iteration == 0 ? extension : (lo + hi) * 0.5f;
            actionHead(p, neckStart, headStart, lift, raised, 1f);
            if (Math.max(box(p, "HEAD").f_82292_, box(p, "JAW").f_82292_) <= ceiling - 0.08f) {
                lo = raised;
                if (iteration == 0) break;
            } else hi = raised;
        }
        actionHead(p, neckStart, headStart, lift, lo, 1f);
    }

    /**
     * Sets the neck pitch toward 0.36 + 0.39 × raised from its start and points the head at a
     * world pitch between −0.15 and lift, turned half a turn about Y. The head restarts from
     * headStart on each call, so repeated trials in the search loops do not accumulate.
     */
    private static void actionHead(Pose p, Vector3f neckStart, Vector3f headStart,
                                   float lift, float raised, float blend) {
        p.bones.get("neck").rotation.set(neckStart)
                .lerp(new Vector3f(0.36f + 0.39f * raised, 0f, 0f), blend);
        p.bones.get("HEAD").rotation.set(headStart);
        matrices(p);
        float angle = org.joml.Math.lerp(-0.15f, lift, raised);
        orientJoint(p, "HEAD", new Quaternionf()
                .rotationX(-(float) Math.PI / 2f + angle).rotateY(-(float) Math.PI), blend);
    }

    /**
     * Right-arm reach in four reach-and-align passes with the palm a quarter turn from the
     * forearm, blended from the starting rotations by amount; the fingers then curl by curl, with
     * finger 3 bending as a thumb in the opposite z direction.
     */
    private static void clawReach(Pose p, Vector3f goal, float amount, float curl) {
        String[] chain = {"rightarm", "lowerright", "righthand"};
        Vector3f[] before = new Vector3f[3];
        for (int i = 0; i < 3; i++) before[i] = new Vector3f(p.bones.get(chain[i]).rotation);
        for (int iteration = 0; iteration < 4; iteration++) {
            reachLimb(p, goal, "rightarm", "lowerright", "righthand", 1f, new Vector3f(-1f, -0.65f, -0.35f));
            Quaternionf forearm = p.matrices.get("lowerright")
                    .getNormalizedRotation(new Quaternionf());
            orientJoint(p, "righthand", forearm.rotateY(-(float) Math.PI / 2f), 1f);
        }
        for (int i = 0; i < 3; i++) {
            Vector3f r = p.bones.get(chain[i]).rotation;
            Vector3f start = before[i];
            jointEuler(new Quaternionf().rotationZYX(start.z, start.y, start.x)
                    .slerp(new Quaternionf().rotationZYX(r.z, r.y, r.x), amount), r);
        }
        refresh(p);

        for (int finger = 0; finger < 5; finger++) {
            String name = finger == 4 ? "finger_extra_right" : Integer.toString(5 + finger);
            String middle = finger == 4 ? name + "_tip" : "finger_tip_" + name;
            String end = finger == 4 ? name + "_distal" : "finger_distal_" + name;
            boolean thumb = finger == 3;
            blendRotation(p, name, (finger - 1) * 0.035f, 0f,
                    thumb ? -0.18f : 0.18f + 0.42f * curl, amount);
            blendRotation(p, middle, 0f, 0f, thumb ? 0.18f : 0.30f + 0.55f * curl, amount);
            blendRotation(p, end, 0f, 0f, thumb ? 0.10f : 0.18f + 0.28f * curl, amount);
        }
        refresh(p);
    }

    /**
     * Public reach with an upward pole; handIndex 0 is the right arm and any other value the left.
     */
    public static void reach(Pose p, Vector3f target, int handIndex, float amount) {
        reachLimb(p, target, handIndex == 0 ? "rightarm" : "leftarm", handIndex == 0 ? "lowerright" : "lowerleftarm",
                handIndex == 0 ? "righthand" : "lefthand", amount, new Vector3f(0f, 1f, 0f));
        refresh(p);
    }

    /**
     * Two-bone reach that aims the palm box centre at target in four passes, each starting from
     * the pose the previous left. Each pass measures both segment lengths, places the elbow by the
     * law of cosines toward the pole, rotates the upper bone onto it, then rotates the lower bone
     * so the palm centre points at target. Both rotations are then slerped from their pre-call
     * values by amount; the palm bone's own rotation is not changed.
     */
    private static void reachLimb(Pose p, Vector3f target, String upper, String lower, String palm, float amount, Vector3f pole) {
        Vector3f initialUpper = new Vector3f(p.bones.get(upper).rotation);
        Vector3f initialLower = new Vector3f(p.bones.get(lower).rotation);
        for (int iteration = 0; iteration < 4; iteration++) {
            Vector3f shoulder = p.matrices.get(upper).transformPosition(new Vector3f(BONES.get(upper).pivot));
            Vector3f elbow = p.matrices.get(lower).transformPosition(new Vector3f(BONES.get(lower).pivot));
            Vec3 center = box(p, palm).m_82399_();
            Vector3f tip = new Vector3f((float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_).div(SCALE);
            float first = shoulder.distance(elbow);
            float second = elbow.distance(tip);
            Vector3f direction = new Vector3f(target).sub(shoulder);
            float requested = direction.length();
            // Stop on a degenerate target or limb length.
            if (requested < 0.001f || first < 0.001f || second < 0.001f) break;
            // Clamp out-of-reach targets to the fully extended chain, then solve the two-bone IK analytically.
            direction.div(requested);
            float distance = Math.max(Math.abs(first - second) + 0.001f,
                    Math.min(first + second - 0.001f, requested));
            // With segment lengths 6 and 8 and distance 10, along is 3.6 and height 4.8, the legs
            // of a right triangle whose hypotenuse is the upper segment.
            float along = (first * first + distance * distance - second * second) / (2f * distance);
            float height = (float) Math.sqrt(Math.max(0f, first * first - along * along));
            Vector3f bend = new Vector3f(pole).sub(new Vector3f(direction).mul(direction.dot(pole)));
            // If the pole runs along the reach direction, −z made perpendicular to the direction
            // is used instead.
            if (bend.lengthSquared() < 0.001f) bend.set(0f, 0f, -1f).sub(new Vector3f(direction).mul(-direction.z));
            bend.normalize();
            Vector3f desiredElbow = new Vector3f(shoulder).add(new Vector3f(direction).mul(along)).add(bend.mul(height));
            rotateJoint(p, upper, new Vector3f(elbow).sub(shoulder), desiredElbow.sub(shoulder));
            armMatrices(p, upper, lower, palm);
            elbow = p.matrices.get(lower).transformPosition(new Vector3f(BONES.get(lower).pivot));
            center = box(p, palm).m_82399_();
            tip.set((float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_).div(SCALE);
            rotateJoint(p, lower, tip.sub(elbow), new Vector3f(target).sub(elbow));
            armMatrices(p, upper, lower, palm);
        }
        // Blend from the starting rotations by amount after solving.
        for (String name : new String[]{upper, lower}) {
            Vector3f r = p.bones.get(name).rotation;
            Vector3f start = name.equals(upper) ? initialUpper : initialLower;
            Quaternionf from = new Quaternionf().rotationZYX(start.z, start.y, start.x);
            Quaternionf to = new Quaternionf().rotationZYX(r.z, r.y, r.x);
            jointEuler(from.slerp(to, amount), r);
        }
        matrices(p);
    }

    /**
     * Rotates a bone so the world direction from maps onto to: both are moved into the parent's
     * frame and the shortest rotation between them is applied ahead of the bone's current local
     * rotation. Both input vectors are overwritten; a near-zero input leaves the bone unchanged.
     * The bone needs a parent.
     */
    private static void rotateJoint(Pose p, String name, Vector3f from, Vector3f to) {
        if (from.lengthSquared() < 0.0001f || to.lengthSquared() < 0.0001f) return;
        Matrix4f inverse = new Matrix4f(p.matrices.get(BONES.get(name).parent)).invert();
        inverse.transformDirection(from).normalize();
        inverse.transformDirection(to).normalize();
        Vector3f r = p.bones.get(name).rotation;
        jointEuler(new Quaternionf().rotationTo(from, to)
                .mul(new Quaternionf().rotationZYX(r.z, r.y, r.x)), r);
    }

    /**
     * Converts a quaternion to the Euler angles that rotationZYX(z, y, x) rebuilds, matching how
     * updateMatrix applies Transform.rotation. The quaternion is normalised in place, and the asin
     * argument is clamped because rounding can push it just past ±1, which would give NaN.
     */
    static void jointEuler(Quaternionf q, Vector3f output) {
        q.normalize();
        output.set(
                (float) Math.atan2(2f * (q.w * q.x + q.y * q.z), 1f - 2f * (q.x * q.x + q.y * q.y)),
                (float) Math.asin(Math.max(-1f, Math.min(1f, 2f * (q.w * q.y - q.z * q.x)))),
                (float) Math.atan2(2f * (q.w * q.z + q.x * q.y), 1f - 2f * (q.y * q.y + q.z * q.z))
        );
    }

    /**
     * Rebuilds only the three arm matrices, in chain order; any bone below the palm keeps its old
     * matrix until matrices runs.
     */
    private static void armMatrices(Pose p, String upper, String lower, String palm) {
        for (String name : new String[]{upper, lower, palm}) updateMatrix(p, BONE_INDEX.get(name));
    }

    /**
     * Updates every bone in parent-first order; bones unchanged since their last build, with an
     * unchanged parent, are skipped by updateMatrix.
     */
    public static void matrices(Pose pose) {
        for (int i = 0; i < ORDERED.length; i++) updateMatrix(pose, i);
    }

    /**
     * Rebuilds one bone's matrix as parent × translate(position) × translate(pivot) × rotateZYX ×
     * translate(−pivot), so rotation happens about the pivot after the offset. It is skipped when
     * rotation, position and the parent's version all match the stored ones; otherwise version is
     * bumped so children and box see the change. The parent must already be current, which
     * ORDERED's order provides.
     */
    private static void updateMatrix(Pose pose, int index) {
        Bone b = ORDERED[index];
        Transform t = pose.bones.get(b.name);
        Vector3f r = t.rotation;
        Vector3f v = t.position;
        MatrixState state = pose.cached[index];
        MatrixState parent = PARENT_INDEX[index] < 0 ? null : pose.cached[PARENT_INDEX[index]];
        // On first use the state's matrix is also put into pose.matrices; later rebuilds write
        // into that same object, so the map never needs updating.
        if (state == null) {
            state = new MatrixState();
            pose.cached[index] = state;
            pose.matrices.put(b.name, state.matrix);
        }
        int parentVersion = parent == null ? 0 : parent.version;
        if (state.parentVersion == parentVersion
                && state.rx == r.x && state.ry == r.y && state.rz == r.z
                && state.x == v.x && state.y == v.y && state.z == v.z) return;

        if (parent == null) state.matrix.identity();
        else state.matrix.set(parent.matrix);
        Vector3f pivot = b.pivot;
        state.matrix.translate(v).translate(pivot).rotateZYX(r.z, r.y, r.x)
                .translate(-pivot.x, -pivot.y, -pivot.z);
        state.rx = r.x;
        state.ry = r.y;
        state.rz = r.z;
        state.x = v.x;
        state.y = v.y;
        state.z = v.z;
        state.parentVersion = parentVersion;
        state.version++;
    }

    /**
     * One matrix row applied to a vertex, scaled to blocks: SCALE × (xScale·x + yScale·y +
     * zScale·z + offset), evaluated with fused multiply-adds.
     */
    private static float project(Vector3f v, float xScale, float yScale, float zScale, float offset) {
        return SCALE * org.joml.Math.fma(xScale, v.x,
                org.joml.Math.fma(yScale, v.y, org.joml.Math.fma(zScale, v.z, offset)));
    }

    /**
     * Bone box in blocks for the current matrix, cached until the matrix version changes. When the
     * BOX_SUPPORT lists total fewer vertices than the bone has, each face comes from projecting
     * only that axis's candidates: the row's octant gives the maximum candidates and its
     * complement, index ^ 7, the minimum candidates. Otherwise every vertex is transformed.
     */
    private static AABB box(Pose p, String name) {
        int index = BONE_INDEX.get(name);
        MatrixState state = p.cached[index];
        if (state.boundsVersion == state.version && state.bounds != null) return state.bounds;

        double x0 = 1e9;
        double y0 = 1e9;
        double z0 = 1e9;
        double x1 = -1e9;
        double y1 = -1e9;
        double z1 = -1e9;
        Vector3f v = new Vector3f();
        Matrix4f transform = state.matrix;
        Vector3f[][] support = BOX_SUPPORT[index];
        // Each octant comes from one matrix row, the coefficients by which a transformed vertex's
        // x, y or z depends on its local x, y and z.
        int ox = octant(transform.m00(), transform.m10(), transform.m20());
        int oy = octant(transform.m01(), transform.m11(), transform.m21());
        int oz = octant(transform.m02(), transform.m12(), transform.m22());
        int count = support[ox].length + support[ox ^ 7].length + support[oy].length
                + support[oy ^ 7].length + support[oz].length + support[oz ^ 7].length;
        List<Vector3f> vertices = ORDERED[index].vertices;
        // Use the precomputed support vertices when they are fewer than all vertices.
        if (count < vertices.size()) {
            for (Vector3f vertex : support[ox]) {
                x1 = Math.max(x1, project(vertex, transform.m00(), transform.m10(),
                        transform.m20(), transform.m30()));
            }
            for (Vector3f vertex : support[ox ^ 7]) {
                x0 = Math.min(x0, project(vertex, transform.m00(), transform.m10(),
                        transform.m20(), transform.m30()));
            }
            for (Vector3f vertex : support[oy]) {
                y1 = Math.max(y1, project(vertex, transform.m01(), transform.m11(),
                        transform.m21(), transform.m31()));
            }
            for (Vector3f vertex : support[oy ^ 7]) {
                y0 = Math.min(y0, project(vertex, transform.m01(), transform.m11(),
                        transform.m21(), transform.m31()));
            }
            for (Vector3f vertex : support[oz]) {
                z1 = Math.max(z1, project(vertex, transform.m02(), transform.m12(),
                        transform.m22(), transform.m32()));
            }
            for (Vector3f vertex : support[oz ^ 7]) {
                z0 = Math.min(z0, project(vertex, transform.m02(), transform.m12(),
                        transform.m22(), transform.m32()));
            }
        } else {
            for (Vector3f vertex : vertices) {
                transform.transformPosition(vertex, v).mul(SCALE);
                x0 = Math.min(x0, v.x);
                y0 = Math.min(y0, v.y);
                z0 = Math.min(z0, v.z);
                x1 = Math.max(x1, v.x);
                y1 = Math.max(y1, v.y);
                z1 = Math.max(z1, v.z);
            }
        }
        state.boundsVersion = state.version;
        return state.bounds = new AABB(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Stores boxes for PARTS only and sets height to the largest f_82292_ among them; each listed
     * tail bone's box is combined by m_82367_ with the next two segments, and the bound of 18
     * stops tail_15 at tail_17.
     */
    private static void updateBoxes(Pose p) {
        p.height = 0f;
        for (String name : PARTS) {
            AABB box = box(p, name);
            if (name.startsWith("tail_")) {
                int start = Integer.parseInt(name.substring(5));
                for (int j = start + 1; j < Math.min(18, start + 3); j++) {
                    box = box.m_82367_(box(p, tailName(j)));
                }
            }
            p.boxes.put(name, box);
            p.height = Math.max(p.height, (float) box.f_82292_);
        }
    }

    /**
     * World box for a rig-local box in blocks: its eight corners are turned about Y by 180 minus
     * yaw, offset by x, y and z, bounded, and passed through m_82400_ with 0.025.
     */
    public static AABB world(AABB local, double x, double y, double z, float yaw) {
        Matrix4f matrix = new Matrix4f().translation((float) x, (float) y, (float) z)
                .rotateY((float) Math.toRadians(180f - yaw));
        double x0 = 1e9;
        double y0 = 1e9;
        double z0 = 1e9;
        double x1 = -1e9;
        double y1 = -1e9;
        double z1 = -1e9;
        // The matrix here holds only the yaw turn; the position is added to each corner separately
        // below.
        matrix.identity().rotateY((float) Math.toRadians(180f - yaw));
        Vector3f v = new Vector3f();
        for (int i = 0; i < 8; i++) {
            matrix.transformPosition(v.set(
                    (i & 1) == 0 ? (float) local.f_82288_ : (float) local.f_82291_,
                    (i & 2) == 0 ? (float) local.f_82289_ : (float) local.f_82292_,
                    (i & 4) == 0 ? (float) local.f_82290_ : (float) local.f_82293_
            ));
            x0 = Math.min(x0, v.x + x);
            y0 = Math.min(y0, v.y + y);
            z0 = Math.min(z0, v.z + z);
            x1 = Math.max(x1, v.x + x);
            y1 = Math.max(y1, v.y + y);
            z1 = Math.max(z1, v.z + z);
        }
        return new AABB(x0, y0, z0, x1, y1, z1).m_82400_(0.025);
    }
}
