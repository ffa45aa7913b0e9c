package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** Stand-in for Mojang authlib's GameProfile (used by Minecraft 1.20.1): a player's id and name. */
public class GameProfile {
    /**
     * Only id and name are kept; authlib's GameProfile also carries a property map, which this
     * stub lacks.
     */
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof GameProfile profile && Objects.equals(id, profile.id)
                && Objects.equals(name, profile.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile[id=" + id + ", name=" + name + "]";
    }
}
