package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** Stand-in for Minecraft 1.20.1 (SRG names): the game modes and the abilities each grants. */
public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public int m_46392_() {
        return id;
    }

    /** getName */
    public String m_46405_() {
        return name;
    }

    /** updatePlayerAbilities */
    public void m_46398_(Abilities abilities) {
        if (this == CREATIVE) {
            abilities.f_35936_ = true;
            abilities.f_35937_ = true;
            abilities.f_35934_ = true;
        } else if (this == SPECTATOR) {
            abilities.f_35936_ = true;
            abilities.f_35937_ = false;
            abilities.f_35934_ = true;
            abilities.f_35935_ = true;
        } else {
            abilities.f_35936_ = false;
            abilities.f_35937_ = false;
            abilities.f_35934_ = false;
            abilities.f_35935_ = false;
        }
        abilities.f_35938_ = !isBlockPlacingRestricted();
    }

    /** isBlockPlacingRestricted */
    public boolean isBlockPlacingRestricted() {
        return this == ADVENTURE || this == SPECTATOR;
    }

    /** isCreative */
    public boolean m_46408_() {
        return this == CREATIVE;
    }

    /** isSurvival */
    public boolean m_46409_() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    /** byId */
    public static GameType m_46393_(int id) {
        for (GameType type : values()) if (type.id == id) return type;
        return SURVIVAL;
    }

    /** byName */
    public static GameType m_46400_(String name) {
        for (GameType type : values()) if (type.name.equals(name)) return type;
        return SURVIVAL;
    }
}
