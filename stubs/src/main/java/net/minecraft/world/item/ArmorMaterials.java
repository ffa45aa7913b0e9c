package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, the vanilla armor materials (no sound or repair ingredient). */
public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, 1, 2, 3, 1, 15, 0.0F, 0.0F),
    CHAINMAIL("chainmail", 15, 1, 4, 5, 2, 12, 0.0F, 0.0F),
    IRON("iron", 15, 2, 5, 6, 2, 9, 0.0F, 0.0F),
    GOLD("gold", 7, 1, 3, 5, 2, 25, 0.0F, 0.0F),
    DIAMOND("diamond", 33, 3, 6, 8, 3, 10, 2.0F, 0.0F),
    TURTLE("turtle", 25, 2, 5, 6, 2, 9, 0.0F, 0.0F),
    NETHERITE("netherite", 37, 3, 6, 8, 3, 15, 3.0F, 0.1F);

    private final String name;
    private final int durabilityMultiplier;
    private final int bootsDefense;
    private final int leggingsDefense;
    private final int chestplateDefense;
    private final int helmetDefense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int bootsDefense, int leggingsDefense,
                   int chestplateDefense, int helmetDefense, int enchantmentValue, float toughness,
                   float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.bootsDefense = bootsDefense;
        this.leggingsDefense = leggingsDefense;
        this.chestplateDefense = chestplateDefense;
        this.helmetDefense = helmetDefense;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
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
    public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> bootsDefense;
            case LEGGINGS -> leggingsDefense;
            case CHESTPLATE -> chestplateDefense;
            case HELMET -> helmetDefense;
        };
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
