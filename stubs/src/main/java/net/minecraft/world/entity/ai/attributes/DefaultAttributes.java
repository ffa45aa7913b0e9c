package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) as Forge 47 patches it: which attributes each living entity type
 * starts with. Forge's view (ForgeHooks.getAttributesView(), filled by EntityAttributeCreationEvent) comes
 * first, then this map: the vanilla types of the stand-in (player, armor stand, wither, zombie) and what the
 * host puts with put(type, supplier).
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private static volatile boolean vanillaAdded;

    private DefaultAttributes() {}

    private static void addVanilla() {
        if (vanillaAdded) return;
        synchronized (SUPPLIERS) {
            if (vanillaAdded) return;
            SUPPLIERS.putIfAbsent(EntityType.PLAYER, Player.m_36340_().m_22265_());
            SUPPLIERS.putIfAbsent(EntityType.ARMOR_STAND, LivingEntity.m_21183_().m_22265_());
            SUPPLIERS.putIfAbsent(EntityType.WITHER, Monster.m_33035_()
                    .m_22268_(Attributes.f_22276_, 300.0D)
                    .m_22268_(Attributes.f_22279_, 0.6F)
                    .m_22268_(Attributes.f_22280_, 0.6F)
                    .m_22268_(Attributes.f_22277_, 40.0D)
                    .m_22268_(Attributes.f_22284_, 4.0D)
                    .m_22265_());
            SUPPLIERS.putIfAbsent(EntityType.ZOMBIE, Zombie.m_34328_().m_22265_());
            vanillaAdded = true;
        }
    }

    /** Plain: the supplier of a type (Forge's first), or null. */
    public static AttributeSupplier get(EntityType<?> type) {
        AttributeSupplier forge = ForgeHooks.getAttributesView().get(type);
        if (forge != null) return forge;
        addVanilla();
        return SUPPLIERS.get(type);
    }

    /** getSupplier: throws when the type was never given attributes, as the game does. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        return supplier;
    }
}
