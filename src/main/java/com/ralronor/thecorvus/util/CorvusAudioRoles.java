/*
 * Sorts sound names into two fixed groups, background and voice, by exact string match. A name in
 * neither set makes both background and voice return false.
 */
package com.ralronor.thecorvus.util;

import java.util.Set;

public final class CorvusAudioRoles {
    private static final Set<String> BACKGROUND =
            Set.of("alert", "ambience", "chase_a", "cave_1", "cave_2", "cave_3", "distant_scream", "cave_call");
    private static final Set<String> VOICE = Set.of("spawn", "idle_breath", "idle_exhale", "hiss", "flee", "roar",
            "death", "hurt_1", "hurt_2", "hurt_3", "hurt_4", "search_call", "ceiling_lure");

    private CorvusAudioRoles() {
    }

    public static boolean background(String sound) {
        return BACKGROUND.contains(sound);
    }

    public static boolean voice(String sound) {
        return VOICE.contains(sound);
    }
}
