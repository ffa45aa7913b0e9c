/*
 * Builds, per bone, a packed float record of every non-null quad with its cube's pivot rotation
 * already baked into positions and normals, then derives two render aids from it: the faces not
 * buried inside another complete box cube of the same bone, and per-face flags saying whether the
 * corner winding faces the owning box's centre. All of this happens in the constructor, and later
 * calls only read the arrays. render pushes each stored corner through the caller's pose and feeds
 * either the packed path of a CorvusVertexBuffer or ordinary vertex calls. upload instead writes
 * the baked corners, with bone index, flat bits and face normal, into a BufferBuilder without
 * applying any pose.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.util.RenderUtils;

/**
 * One bone's quads captured once into a flat float array, with each cube's own
 * transform already applied, so rendering is a plain float loop.
 */
final class CorvusBoneMesh {
    /**
     * Packed face record: normal xyz, flat-face bits, then four corners as
     * position xyz + texture uv.
     */
    private static final int STRIDE = 24;

    /**
     * Packed STRIDE-float records, one per non-null quad in cube order; a face's offset is its
     * index times STRIDE, and its corners start at slot 4 with five floats each (x, y, z, u, v).
     */
    private final float[] faces;
    // Offsets, into faces, of the faces that do not lie inside another cube's volume.
    private final int[] exterior;
    // Faces whose winding points towards the centre of their own volume.
    private final boolean[] reverseFront;
    // Every quad belongs to a complete box volume with a well-defined outward side.
    private final boolean closedOpaque;

    /**
     * Box of a six-quad cube in its own unrotated space: the bounds come straight from vertex
     * positions, inverse maps baked positions back into that space, and center is the box midpoint
     * after the cube transform, used by the winding test.
     */
    private record Volume(GeoCube cube, Matrix4f inverse, Vector3f center,
                          float x0, float y0, float z0, float x1, float y1, float z1) {
        /**
         * Only strictly inside counts as inside, so coplanar faces of two touching
         * cubes cannot hide each other.
         */
        boolean contains(float[] faces, int first, Vector4f scratch) {
            // With this inset a corner within 0.00001 of any wall counts as outside, so a face
            // lying on a shared wall, with a coordinate equal to x1 for example, is never reported
            // as contained.
            final float inset = 0.00001f;
            // Visits the corners at offsets 4, 9, 14 and 19; every one must be inside, so a face
            // only partly inside the box stays exterior.
            for (int corner = first + 4; corner < first + STRIDE; corner += 5) {
                inverse.transform(scratch.set(faces[corner], faces[corner + 1], faces[corner + 2], 1.0f));
                if (scratch.x <= x0 + inset || scratch.y <= y0 + inset || scratch.z <= z0 + inset
                        || scratch.x >= x1 - inset || scratch.y >= y1 - inset || scratch.z >= z1 - inset) {
                    return false;
                }
            }
            return true;
        }
    }

    CorvusBoneMesh(GeoBone bone) {
        // First pass only counts non-null quads so faces and cubeByFace can be sized exactly; the
        // second pass skips the same nulls, keeping offsets aligned with this count.
        int quadCount = 0;
        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad != null) {
                    quadCount++;
                }
            }
        }

        faces = new float[quadCount * STRIDE];
        ArrayList<Volume> volumes = new ArrayList<>();
        IdentityHashMap<GeoCube, Volume> volumeByCube = new IdentityHashMap<>();
        // Owner cube per face index, compared by identity in both the exterior and the winding
        // passes.
        GeoCube[] cubeByFace = new GeoCube[quadCount];
        int at = 0;
        PoseStack scratchPose = new PoseStack();
        Vector4f scratchPoint = new Vector4f();
        Vector3f scratchNormal = new Vector3f();
        for (GeoCube cube : bone.getCubes()) {
            // Cube-local transform, then its untransformed bounds.
            scratchPose.m_85836_();
            RenderUtils.translateToPivotPoint(scratchPose, cube);
            RenderUtils.rotateMatrixAroundCube(scratchPose, cube);
            RenderUtils.translateAwayFromPivotPoint(scratchPose, cube);
            // Taken from the scratch pose for this cube only; the bounds gathered below stay in
            // untransformed cube space, which is the space contains() maps corners back into.
            Matrix4f transform = scratchPose.m_85850_().m_252922_();
            Matrix3f normalMatrix = scratchPose.m_85850_().m_252943_();
            int quadsThisCube = 0;
            // Bounds start inverted so the first vertex sets them; a cube with no quads keeps
            // infinite bounds but never forms a volume because quadsThisCube stays 0.
            float minX = Float.POSITIVE_INFINITY;
            float minY = minX;
            float minZ = minX;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = maxX;
            float maxZ = maxX;
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                quadsThisCube++;
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3f model = vertex.position();
                    minX = Math.min(minX, model.x);
                    minY = Math.min(minY, model.y);
                    minZ = Math.min(minZ, model.z);
                    maxX = Math.max(maxX, model.x);
                    maxY = Math.max(maxY, model.y);
                    maxZ = Math.max(maxZ, model.z);
                }
            }
            // Only a complete six-sided box with real extent on every axis becomes a volume.
            if (quadsThisCube == 6
                    && maxX - minX > 0.00002f && maxY - minY > 0.00002f && maxZ - minZ > 0.00002f) {
                // The inverse is taken on a copy so transform still maps corners below; bounds
                // 0..2 on every axis give a local centre of (1, 1, 1) before the cube transform is
                // applied.
                Volume volume = new Volume(cube, new Matrix4f(transform).invert(),
                        transform.transformPosition(new Vector3f((minX + maxX) * 0.5f,
                                (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f)),
                        minX, minY, minZ, maxX, maxY, maxZ);
                volumes.add(volume);
                volumeByCube.put(cube, volume);
            }
            // One bit per normal axis that is forced positive because the cube is flat on another axis.
            Vec3 size = cube.size();
            // Bit 1 is set when either of the other two size components is zero, and likewise bits
            // 2 and 4; a size with only the second component zero sets bits 1 and 4, so flat = 5.
            int flat = (size.f_82480_ == 0.0 || size.f_82481_ == 0.0 ? 1 : 0)
                    | (size.f_82479_ == 0.0 || size.f_82481_ == 0.0 ? 2 : 0)
                    | (size.f_82479_ == 0.0 || size.f_82480_ == 0.0 ? 4 : 0);
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) {
                    continue;
                }
                // Recorded before at advances, since at / STRIDE is then the index of the face
                // about to be written.
                cubeByFace[at / STRIDE] = cube;
                GeoVertex[] vertices = quad.vertices();
                // A non-quad aborts construction, since every record has room for exactly four
                // corners.
                if (vertices.length != 4) {
                    throw new IllegalArgumentException("Corvus mesh requires quads");
                }
                // The quad normal is rotated by the cube's normal matrix so it sits in the same
                // bone space as the baked corners.
                normalMatrix.transform(scratchNormal.set(quad.normal()));
                faces[at++] = scratchNormal.x;
                faces[at++] = scratchNormal.y;
                faces[at++] = scratchNormal.z;
                // Stored as a float in slot 3 and cast back to int when rendering; values up to 7
                // survive that round trip exactly.
                faces[at++] = flat;
                for (GeoVertex vertex : vertices) {
                    Vector3f model = vertex.position();
                    transform.transform(scratchPoint.set(model.x, model.y, model.z, 1.0f));
                    faces[at++] = scratchPoint.x;
                    faces[at++] = scratchPoint.y;
                    faces[at++] = scratchPoint.z;
                    faces[at++] = vertex.texU();
                    faces[at++] = vertex.texV();
                }
            }
            scratchPose.m_85849_();
        }

        // Faces lying strictly inside another cube's volume are left out of the exterior set.
        int[] keptFaces = new int[quadCount];
        int fill = 0;
        for (int face = 0; face < quadCount; face++) {
            boolean blocked = false;
            for (Volume volume : volumes) {
                // scratchPoint doubles as the workspace for contains(); the owner check means a
                // face is never tested against its own box.
                if (volume.cube != cubeByFace[face] && volume.contains(faces, face * STRIDE, scratchPoint)) {
                    blocked = true;
                    break;
                }
            }
            if (!blocked) {
                keptFaces[fill++] = face * STRIDE;
            }
        }
        exterior = Arrays.copyOf(keptFaces, fill);

        /* The mesh counts as closed only when every cube forms a volume and no face is
           degenerate relative to its volume centre. Faces whose winding points towards
           their own centre are flagged so they can be emitted reversed. */
        boolean closed = volumes.size() == bone.getCubes().size() && !volumes.isEmpty();
        reverseFront = new boolean[quadCount];
        for (int face = 0; face < quadCount; face++) {
            int base = face * STRIDE;
            // u and v are the edges from corner 0 to corners 1 and 2, at offsets 9 and 14, so
            // their cross product is the winding normal.
            float ux = faces[base + 9] - faces[base + 4];
            float uy = faces[base + 10] - faces[base + 5];
            float uz = faces[base + 11] - faces[base + 6];
            float vx = faces[base + 14] - faces[base + 4];
            float vy = faces[base + 15] - faces[base + 5];
            float vz = faces[base + 16] - faces[base + 6];
            Volume volume = volumeByCube.get(cubeByFace[face]);
            // A face whose cube formed no volume keeps a false reverse flag and marks the whole
            // mesh open.
            if (volume == null) {
                closed = false;
                continue;
            }
            // Face centre is the plain average of the four baked corners.
            float centerX = 0.0f;
            float centerY = 0.0f;
            float centerZ = 0.0f;
            for (int corner = base + 4; corner < base + STRIDE; corner += 5) {
                centerX += faces[corner] * 0.25f;
                centerY += faces[corner + 1] * 0.25f;
                centerZ += faces[corner + 2] * 0.25f;
            }
            // Dot of the winding normal with the vector from box centre to face centre: a face at
            // x = 1 on a box centred at the origin with winding normal (1, 0, 0) gives 1 and keeps
            // its order, while any negative value sets reverseFront.
            float outward = (uy * vz - uz * vy) * (centerX - volume.center.x)
                    + (uz * vx - ux * vz) * (centerY - volume.center.y)
                    + (ux * vy - uy * vx) * (centerZ - volume.center.z);
            reverseFront[face] = outward < 0.0f;
            // A near-zero product means the face is degenerate or its plane passes through the
            // centre, so its side is undecided and the mesh is not treated as closed.
            if (Math.abs(outward) < 0.0000000001f) {
                closed = false;
            }
        }
        closedOpaque = closed;
    }

    int hiddenFaces() {
        // Number of faces left out of the exterior set, zero when no face was buried.
        return faces.length / STRIDE - exterior.length;
    }

    boolean closedOpaque() {
        return closedOpaque;
    }

    /**
     * The shorter overloads draw with exteriorOnly and cullBackFaces false where not given, so
     * every face keeps its stored winding.
     */
    void render(PoseStack.Pose pose, VertexConsumer out, int packedLight, int packedOverlay,
                float red, float green, float blue, float alpha) {
        render(pose, out, packedLight, packedOverlay, red, green, blue, alpha, false);
    }

    void render(PoseStack.Pose pose, VertexConsumer out, int packedLight, int packedOverlay,
                float red, float green, float blue, float alpha, boolean exteriorOnly) {
        render(pose, out, packedLight, packedOverlay, red, green, blue, alpha, exteriorOnly, false);
    }

    void render(PoseStack.Pose pose, VertexConsumer out, int packedLight, int packedOverlay,
                float red, float green, float blue, float alpha, boolean exteriorOnly,
                boolean cullBackFaces) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // Use the packed fast path when the consumer supports it; otherwise plain VertexConsumer calls.
        CorvusVertexBuffer packed = out instanceof CorvusVertexBuffer corvus && corvus.canPack()
                ? corvus
                : null;
        // Both branches produce offsets into faces: the exterior list already holds them,
        // otherwise the offset is index times STRIDE.
        int quadCount = exteriorOnly ? exterior.length : faces.length / STRIDE;
        if (packed != null) {
            // Four vertices per emitted quad.
            packed.beginMesh(quadCount * 4, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (int index = 0; index < quadCount; index++) {
            int face = exteriorOnly ? exterior[index] : index * STRIDE;
            float normalX = faces[face], normalY = faces[face + 1], normalZ = faces[face + 2];
            // Multiplies the bone-space normal by the pose normal matrix, using m00, m10 and m20
            // for the first output component; the result is not renormalized here.
            float worldX = normalMatrix.m00() * normalX + normalMatrix.m10() * normalY
                    + normalMatrix.m20() * normalZ;
            float worldY = normalMatrix.m01() * normalX + normalMatrix.m11() * normalY
                    + normalMatrix.m21() * normalZ;
            float worldZ = normalMatrix.m02() * normalX + normalMatrix.m12() * normalY
                    + normalMatrix.m22() * normalZ;
            int flat = (int) faces[face + 3];
            // Flat cubes keep their normal on the positive side of each flagged axis after the
            // pose: with flat = 2 a world normal (0.1, -0.9, 0.0) becomes (0.1, 0.9, 0.0).
            if ((flat & 1) != 0 && worldX < 0) worldX = -worldX;
            if ((flat & 2) != 0 && worldY < 0) worldY = -worldY;
            if ((flat & 4) != 0 && worldZ < 0) worldZ = -worldZ;
            // Packing happens only for the fast path; the plain path passes the float normal
            // instead.
            int packedNormal = packed == null
                    ? 0 : CorvusVertexBuffer.packNormal(worldX, worldY, worldZ);

            for (int vertex = 0; vertex < 4; vertex++) {
                // Reversed faces emit corners 0,3,2,1 to flip their winding.
                int winding = cullBackFaces && reverseFront[face / STRIDE] && vertex > 0 ? 4 - vertex : vertex;
                // For face offset 24 and winding 3, corner = 24 + 4 + 15 = 43, the x of the fourth
                // corner.
                int corner = face + 4 + winding * 5;
                // From here normalX..Z hold the corner's bone-space position; the world normal for
                // both paths remains in worldX..Z.
                normalX = faces[corner];
                normalY = faces[corner + 1];
                normalZ = faces[corner + 2];
                // Full affine transform of the corner, with m30..m32 adding the pose translation.
                float x = matrix.m00() * normalX + matrix.m10() * normalY + matrix.m20() * normalZ + matrix.m30();
                float y = matrix.m01() * normalX + matrix.m11() * normalY + matrix.m21() * normalZ + matrix.m31();
                float z = matrix.m02() * normalX + matrix.m12() * normalY + matrix.m22() * normalZ + matrix.m32();
                if (packed != null) {
                    packed.meshVertex(x, y, z, faces[corner + 3], faces[corner + 4], packedNormal);
                } else {
                    out.m_5954_(x, y, z, red, green, blue, alpha,
                            faces[corner + 3], faces[corner + 4], packedOverlay, packedLight,
                            worldX, worldY, worldZ);
                }
            }
        }
        if (packed != null) {
            // Reached only when beginMesh was called above, closing that block after every vertex
            // of quadCount quads.
            packed.endMesh();
        }
    }

    /**
     * Writes this bone's quads untransformed, appending per vertex the bone index and
     * flat-face bits as one element and the face normal as another.
     */
    void upload(BufferBuilder builder, int bone, boolean exteriorOnly, boolean cullBackFaces) {
        // Same face selection and winding rule as render, but corners are written in bone space
        // with no pose applied.
        int quadCount = exteriorOnly ? exterior.length : faces.length / STRIDE;
        for (int index = 0; index < quadCount; index++) {
            int face = exteriorOnly ? exterior[index] : index * STRIDE;
            for (int vertex = 0; vertex < 4; vertex++) {
                int winding = cullBackFaces && reverseFront[face / STRIDE] && vertex > 0 ? 4 - vertex : vertex;
                int corner = face + 4 + winding * 5;
                builder.m_5483_(faces[corner], faces[corner + 1], faces[corner + 2])
                        .m_7421_(faces[corner + 3], faces[corner + 4]);
                // Offsets 0 and 4 place the bone index and flat bits side by side in one element,
                // and 0, 4, 8 place the stored normal in the next; the normal is not flipped by
                // the flat bits here.
                builder.m_5832_(0, bone);
                builder.m_5832_(4, faces[face + 3]); // flat-face bits
                builder.m_5751_();

                builder.m_5832_(0, faces[face]);
                builder.m_5832_(4, faces[face + 1]);
                builder.m_5832_(8, faces[face + 2]);
                builder.m_5751_();
                builder.m_5752_();
            }
        }
    }
}
