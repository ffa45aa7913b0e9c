package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** Stand-in for Minecraft 1.20.1 (SRG names): the game modes and the abilities each grants. */
public enum GameType {
    SURVIVAL(0),
    CREATIVE(1),
    ADVENTURE(2),
    SPECTATOR(3);

    private final int id;

    GameType(int id) {
        this.id = id;
    }

    /** getId */
    public int m_46392_() {
        return id;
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

    /** byId */
    public static GameType m_46393_(int id) {
        for (GameType type : values()) if (type.id == id) return type;
        return SURVIVAL;
    }
}
