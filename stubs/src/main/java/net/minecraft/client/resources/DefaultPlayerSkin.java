/*
 * Builds eighteen skins, the nine names first slim and then wide, and picks one by floorMod of the
 * UUID's hashCode over that count.
 */
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The built-in skins, chosen by a player's UUID. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final SkinType[] DEFAULT_SKINS = createSkins();

    private record SkinType(ResourceLocation texture, String model) {
    }

    private static SkinType[] createSkins() {
        SkinType[] skins = new SkinType[NAMES.length * 2];
        for (int i = 0; i < NAMES.length; i++) {
            skins[i] = new SkinType(new ResourceLocation("minecraft", "textures/entity/player/slim/" + NAMES[i] + ".png"), "slim");
            skins[NAMES.length + i] = new SkinType(new ResourceLocation("minecraft", "textures/entity/player/wide/" + NAMES[i] + ".png"), "default");
        }
        return skins;
    }

    private static SkinType skinType(UUID uuid) {
        return DEFAULT_SKINS[Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length)];
    }

    /** getDefaultSkin(UUID) */
    public static ResourceLocation m_118627_(UUID uuid) {
        return skinType(uuid).texture();
    }

    /** getSkinModelName(UUID): "default" or "slim". */
    public static String m_118629_(UUID uuid) {
        return skinType(uuid).model();
    }
}
