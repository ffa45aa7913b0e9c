package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with the Forge 47 item methods: plain, only what thecorvus calls.
 * Registry ids: the vanilla {@link Items} keep their own ({@link #bindId}); the mod's items are looked up in
 * {@link ForgeRegistries#ITEMS}. {@link #byRegistryId} and {@link #registryId} look ids up.
 */
public class Item implements ItemLike {
    private static final Map<ResourceLocation, Item> VANILLA = new ConcurrentHashMap<>();

    private final int maxDamage;
    private ResourceLocation id;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
    }

    /** Records the id of a vanilla item (stand-in hook, used by {@link Items}). */
    void bindId(ResourceLocation id) {
        this.id = id;
        VANILLA.put(id, this);
    }

    /** The registry id, or null when not registered (stand-in hook). */
    @Nullable
    public ResourceLocation registryId() {
        return id != null ? id : ForgeRegistries.ITEMS.getKey(this);
    }

    /** The item registered under the id, or air (stand-in hook; the item registry is defaulted to air). */
    public static Item byRegistryId(ResourceLocation id) {
        Item air = Items.f_41852_;
        Item item = VANILLA.get(id);
        if (item == null) item = ForgeRegistries.ITEMS.getValue(id);
        return item == null ? air : item;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxDamage */
    public int m_41462_() {
        return maxDamage;
    }

    /** canBeDepleted */
    public boolean m_41465_() {
        return maxDamage > 0;
    }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** isFoil */
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41793_();
    }

    /** Forge: getMaxDamage(ItemStack) */
    public int getMaxDamage(ItemStack stack) {
        return m_41462_();
    }

    /** Forge: isDamageable(ItemStack) */
    public boolean isDamageable(ItemStack stack) {
        return m_41465_();
    }

    /** Forge: canPerformAction; plain items perform none. */
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        return false;
    }

    @Override
    public String toString() {
        ResourceLocation key = registryId();
        return key == null ? "unregistered" : key.m_135815_();
    }

    public static class Properties {
        int maxDamage;

        /** defaultDurability: durability unless one is set. */
        public Properties m_41499_(int damage) {
            return maxDamage == 0 ? m_41503_(damage) : this;
        }

        /** durability */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            return this;
        }
    }
}
