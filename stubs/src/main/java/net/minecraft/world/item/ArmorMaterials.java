package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, the vanilla armor materials (no sound or repair ingredient). */
public enum ArmorMaterials implements ArmorMaterial {
    IRON("iron", 15);

    private final String name;
    private final int durabilityMultiplier;

    ArmorMaterials(String name, int durabilityMultiplier) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
    }

    /** getDurabilityForType: the type's base durability times the material multiplier. */
    @Override
    public int m_266425_(ArmorItem.Type type) {
        int base = switch (type) {
            case BOOTS -> 13;
            case LEGGINGS -> 15;
            case CHESTPLATE -> 16;
            case HELMET -> 11;
        };
        return base * durabilityMultiplier;
    }

    @Override
    public String m_6082_() {
        return name;
    }
}
