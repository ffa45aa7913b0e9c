/*
 * Loads and bakes each file lazily on its first request and caches the result under
 * namespace:path, whereas GeckoLib fills its caches during a resource reload and exposes them as
 * maps through getBakedModels and getBakedAnimations; a load that throws leaves nothing cached, so
 * a later request tries again.
 */
package software.bernie.geckolib.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.keyframe.BoneAnimation;

/**
 * Stand-in for GeckoLib 4: plain. Loads (once, from the classpath at /assets/&lt;namespace&gt;/&lt;path&gt;) and
 * bakes Bedrock .geo.json geometry and .animation.json clips, the way GeckoLib's resource cache does.
 */
public final class GeckoLibCache {
    private static final Map<String, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Animation>> BAKED_ANIMATIONS = new ConcurrentHashMap<>();

    private GeckoLibCache() {}

    public static BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED_MODELS.computeIfAbsent(key(location), ignored -> bakeModel(read(location)));
    }

    public static Map<String, Animation> getBakedAnimations(ResourceLocation location) {
        return BAKED_ANIMATIONS.computeIfAbsent(key(location), ignored -> bakeAnimations(read(location)));
    }

    private static String key(ResourceLocation location) {
        return location.m_135827_() + ":" + location.m_135815_();
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "/assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream stream = GeckoLibCache.class.getResourceAsStream(path);
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (stream == null && context != null) stream = context.getResourceAsStream(path.substring(1));
        if (stream == null) throw new IllegalStateException("GeckoLib resource not found: " + path);
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read GeckoLib resource " + path, e);
        }
    }

    // ---- geometry ----

    /** Bakes the first geometry of the file. Bone and cube x coordinates are negated into model space. */
    public static BakedGeoModel bakeModel(JsonObject file) {
        JsonObject geometry = file.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        float textureWidth = description != null && description.has("texture_width") ? description.get("texture_width").getAsFloat() : 64;
        float textureHeight = description != null && description.has("texture_height") ? description.get("texture_height").getAsFloat() : 64;
        Map<String, List<JsonObject>> children = new HashMap<>();
        List<JsonObject> roots = new ArrayList<>();
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        JsonArray bones = geometry.getAsJsonArray("bones");
        if (bones != null) for (JsonElement element : bones) {
            JsonObject bone = element.getAsJsonObject();
            byName.put(bone.get("name").getAsString(), bone);
        }
        for (JsonObject bone : byName.values()) {
            if (!bone.has("parent")) roots.add(bone);
            else if (!byName.containsKey(bone.get("parent").getAsString()))
                throw new IllegalStateException("Bone " + bone.get("name").getAsString() + " has unknown parent " + bone.get("parent").getAsString());
            else children.computeIfAbsent(bone.get("parent").getAsString(), ignored -> new ArrayList<>()).add(bone);
        }
        List<GeoBone> topLevelBones = new ArrayList<>();
        for (JsonObject root : roots) topLevelBones.add(bakeBone(root, null, children, textureWidth, textureHeight));
        return new BakedGeoModel(topLevelBones);
    }

    private static GeoBone bakeBone(JsonObject json, GeoBone parent, Map<String, List<JsonObject>> children, float textureWidth, float textureHeight) {
        String name = json.get("name").getAsString();
        GeoBone bone = new GeoBone(parent, name, json.has("mirror") ? json.get("mirror").getAsBoolean() : null,
                json.has("inflate") ? json.get("inflate").getAsDouble() : null);
        double[] rotation = vector(json.get("rotation"));
        double[] pivot = vector(json.get("pivot"));
        bone.updateRotation((float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        bone.updatePivot((float) -pivot[0], (float) pivot[1], (float) pivot[2]);
        JsonArray cubes = json.getAsJsonArray("cubes");
        if (cubes != null) for (JsonElement cube : cubes) bone.getCubes().add(bakeCube(cube.getAsJsonObject(), bone, textureWidth, textureHeight));
        for (JsonObject child : children.getOrDefault(name, List.of()))
            bone.getChildBones().add(bakeBone(child, bone, children, textureWidth, textureHeight));
        return bone;
    }

    private static GeoCube bakeCube(JsonObject json, GeoBone bone, float textureWidth, float textureHeight) {
        boolean mirror = json.has("mirror") ? json.get("mirror").getAsBoolean() : bone.getMirror() == Boolean.TRUE;
        double inflate = (json.has("inflate") ? json.get("inflate").getAsDouble() : bone.getInflate() == null ? 0 : bone.getInflate()) / 16d;
        double[] origin = vector(json.get("origin"));
        double[] size = vector(json.get("size"));
        double[] rotation = vector(json.get("rotation"));
        double[] pivot = vector(json.get("pivot"));
        float x0 = (float) (-(origin[0] + size[0]) / 16d - inflate), x1 = (float) (-origin[0] / 16d + inflate);
        float y0 = (float) (origin[1] / 16d - inflate), y1 = (float) ((origin[1] + size[1]) / 16d + inflate);
        float z0 = (float) (origin[2] / 16d - inflate), z1 = (float) ((origin[2] + size[2]) / 16d + inflate);
        JsonElement uv = json.get("uv");
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.DOWN};
        GeoQuad[] quads = new GeoQuad[faces.length];
        for (int i = 0; i < faces.length; i++) {
            double[] region = uvRegion(uv, faces[i], size);
            if (region != null) quads[i] = quad(faces[i], x0, y0, z0, x1, y1, z1, region, textureWidth, textureHeight, mirror);
        }
        return new GeoCube(quads, new Vec3(-pivot[0], pivot[1], pivot[2]),
                new Vec3(Math.toRadians(-rotation[0]), Math.toRadians(-rotation[1]), Math.toRadians(rotation[2])),
                new Vec3(size[0], size[1], size[2]), inflate, mirror);
    }

    /**
     * Texture region {u, v, width, height} in pixels of one face, from box uv ([u, v]) or per-face uv
     * ({"north": {"uv": [..], "uv_size": [..]}}). The file's east (+x) is model space's west, since x is negated.
     * Null when a per-face map leaves the face out.
     */
    private static double[] uvRegion(JsonElement uv, Direction face, double[] size) {
        double sx = size[0], sy = size[1], sz = size[2];
        if (uv == null || uv.isJsonArray()) {
            double u = uv == null ? 0 : uv.getAsJsonArray().get(0).getAsDouble();
            double v = uv == null ? 0 : uv.getAsJsonArray().get(1).getAsDouble();
            return switch (face) {
                case WEST -> new double[]{u, v + sz, sz, sy};
                case NORTH -> new double[]{u + sz, v + sz, sx, sy};
                case EAST -> new double[]{u + sz + sx, v + sz, sz, sy};
                case SOUTH -> new double[]{u + 2 * sz + sx, v + sz, sx, sy};
                case UP -> new double[]{u + sz, v, sx, sz};
                case DOWN -> new double[]{u + sz + sx, v, sx, sz};
            };
        }
        String key = switch (face) {
            case WEST -> "east";
            case EAST -> "west";
            default -> face.toString().toLowerCase(java.util.Locale.ROOT);
        };
        JsonObject entry = uv.getAsJsonObject().getAsJsonObject(key);
        if (entry == null) return null;
        double[] at = vector2(entry.get("uv"));
        double[] extent = vector2(entry.get("uv_size"));
        return new double[]{at[0], at[1], extent[0], extent[1]};
    }

    /**
     * One face with its corners counter-clockwise as seen from outside (top-left, bottom-left, bottom-right,
     * top-right), the texture region laid on them the same way (mirrored cubes swap u).
     */
    private static GeoQuad quad(Direction face, float x0, float y0, float z0, float x1, float y1, float z1,
                                double[] region, float textureWidth, float textureHeight, boolean mirror) {
        float[][] corners = switch (face) {
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case DOWN -> new float[][]{{x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}, {x0, y0, z0}};
        };
        float u0 = (float) (region[0] / textureWidth), u1 = (float) ((region[0] + region[2]) / textureWidth);
        float v0 = (float) (region[1] / textureHeight), v1 = (float) ((region[1] + region[3]) / textureHeight);
        if (mirror) {
            float swap = u0;
            u0 = u1;
            u1 = swap;
        }
        float[][] uvs = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        GeoVertex[] vertices = new GeoVertex[4];
        for (int i = 0; i < 4; i++)
            vertices[i] = new GeoVertex(new Vector3f(corners[i][0], corners[i][1], corners[i][2]), uvs[i][0], uvs[i][1]);
        Vector3f normal = switch (face) {
            case NORTH -> new Vector3f(0, 0, -1);
            case SOUTH -> new Vector3f(0, 0, 1);
            case WEST -> new Vector3f(-1, 0, 0);
            case EAST -> new Vector3f(1, 0, 0);
            case UP -> new Vector3f(0, 1, 0);
            case DOWN -> new Vector3f(0, -1, 0);
        };
        return new GeoQuad(vertices, normal, face);
    }

    // ---- animations ----

    /** Bakes every clip of the file, keyed by its full name (for example "animation.corvus.calm_idle"). */
    public static Map<String, Animation> bakeAnimations(JsonObject file) {
        Map<String, Animation> result = new LinkedHashMap<>();
        JsonObject animations = file.getAsJsonObject("animations");
        if (animations == null) return result;
        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
            JsonObject clip = entry.getValue().getAsJsonObject();
            List<BoneAnimation> tracks = new ArrayList<>();
            float lastTime = 0;
            JsonObject bones = clip.getAsJsonObject("bones");
            if (bones != null) for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                JsonObject channels = bone.getValue().getAsJsonObject();
                BoneAnimation track = new BoneAnimation(bone.getKey(), track(channels.get("rotation"), true),
                        track(channels.get("position"), false), track(channels.get("scale"), false));
                for (BoneAnimation.Track keys : new BoneAnimation.Track[]{track.rotationKeyFrames(), track.positionKeyFrames(), track.scaleKeyFrames()})
                    if (keys != null) lastTime = Math.max(lastTime, keys.lastTime());
                tracks.add(track);
            }
            double length = clip.has("animation_length") ? clip.get("animation_length").getAsDouble() : lastTime;
            result.put(entry.getKey(), new Animation(entry.getKey(), length, Animation.LoopType.fromJson(clip.get("loop")),
                    tracks.toArray(BoneAnimation[]::new)));
        }
        return result;
    }

    /** A channel: a constant (array, number or {"vector": ..}) or keyframes by time in seconds. */
    private static BoneAnimation.Track track(JsonElement channel, boolean rotation) {
        if (channel == null) return null;
        TreeMap<Float, Vector3f> frames = new TreeMap<>();
        if (!channel.isJsonObject() || channel.getAsJsonObject().has("vector")) {
            frames.put(0f, keyValue(channel, rotation));
        } else {
            for (Map.Entry<String, JsonElement> frame : channel.getAsJsonObject().entrySet()) {
                try {
                    frames.put(Float.parseFloat(frame.getKey()), keyValue(frame.getValue(), rotation));
                } catch (NumberFormatException ignored) {
                    // not a keyframe time
                }
            }
        }
        float[] times = new float[frames.size()];
        Vector3f[] values = new Vector3f[frames.size()];
        int i = 0;
        for (Map.Entry<Float, Vector3f> frame : frames.entrySet()) {
            times[i] = frame.getKey();
            values[i++] = frame.getValue();
        }
        return new BoneAnimation.Track(times, values);
    }

    /** One keyframe value; rotations become radians with x and y negated. */
    private static Vector3f keyValue(JsonElement element, boolean rotation) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Keeps a single value per keyframe and reads no easing fields, which GeckoLib's
            // keyframe loader does read to shape interpolation.
            return keyValue(object.has("vector") ? object.get("vector") : object.has("post") ? object.get("post") : object.get("pre"), rotation);
        }
        Vector3f value;
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            value = new Vector3f(number(array.get(0)), number(array.get(1)), number(array.get(2)));
        } else {
            float uniform = number(element);
            value = new Vector3f(uniform, uniform, uniform);
        }
        if (rotation) value.set((float) Math.toRadians(-value.x), (float) Math.toRadians(-value.y), (float) Math.toRadians(value.z));
        return value;
    }

    /** A plain number; an expression the stand-in does not evaluate counts as 0. */
    private static float number(JsonElement element) {
        try {
            return element.getAsFloat();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double[] vector(JsonElement element) {
        if (element == null) return new double[3];
        JsonArray array = element.getAsJsonArray();
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()};
    }

    private static double[] vector2(JsonElement element) {
        if (element == null) return new double[2];
        JsonArray array = element.getAsJsonArray();
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble()};
    }
}
