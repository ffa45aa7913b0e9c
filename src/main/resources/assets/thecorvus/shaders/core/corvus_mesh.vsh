#version 150

// Bone-skinned entity mesh. Each bone owns 9 RGBA32F texels of the buffer on unit 3 (Sampler3):
// its pose matrix (4 columns), its normal matrix (3 columns, w unused), its colour, and its
// light (block, sky) and overlay (u, v) coordinates.
in vec3 Position;
in vec2 UV0;
// x: bone index, y: flat-face bits (a set bit keeps that normal component non-negative).
in vec2 UV1;
in vec3 Normal;

uniform samplerBuffer Sampler3;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;
// In the bones' posed space; the part with a negative distance is cut away.
uniform vec4 ClipPlane;

out float vertexDistance;
out vec4 vertexColor;
out vec4 lightMapColor;
out vec4 overlayColor;
out vec2 texCoord0;

void main() {
    int base = int(UV1.x + 0.5) * 9;
    mat4 pose = mat4(texelFetch(Sampler3, base), texelFetch(Sampler3, base + 1),
                     texelFetch(Sampler3, base + 2), texelFetch(Sampler3, base + 3));
    mat3 normalMatrix = mat3(texelFetch(Sampler3, base + 4).xyz, texelFetch(Sampler3, base + 5).xyz,
                             texelFetch(Sampler3, base + 6).xyz);
    vec4 color = texelFetch(Sampler3, base + 7);
    vec4 lightOverlay = texelFetch(Sampler3, base + 8);

    vec4 posed = pose * vec4(Position, 1.0);
    vec3 normal = normalMatrix * Normal;
    int flatBits = int(UV1.y + 0.5);
    if ((flatBits & 1) != 0) normal.x = abs(normal.x);
    if ((flatBits & 2) != 0) normal.y = abs(normal.y);
    if ((flatBits & 4) != 0) normal.z = abs(normal.z);
    normal = normalize(normal);

    vec4 view = ModelViewMat * posed;
    gl_Position = ProjMat * view;
    gl_ClipDistance[0] = dot(ClipPlane, posed);
    vertexDistance = length(view.xyz);

    float light0 = max(0.0, dot(normalize(Light0_Direction), normal));
    float light1 = max(0.0, dot(normalize(Light1_Direction), normal));
    float shade = min(1.0, (light0 + light1) * 0.6 + 0.4);
    vertexColor = vec4(color.rgb * shade, color.a);
    lightMapColor = texelFetch(Sampler2, ivec2(lightOverlay.xy) / 16, 0);
    overlayColor = texelFetch(Sampler1, ivec2(lightOverlay.zw), 0);
    texCoord0 = UV0;
}
