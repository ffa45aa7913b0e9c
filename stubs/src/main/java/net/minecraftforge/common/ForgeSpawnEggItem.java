package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/** Stand-in for Forge 47: a spawn egg whose entity type is looked up when needed (it is registered later). */
public class ForgeSpawnEggItem extends SpawnEggItem {
    private static final List<ForgeSpawnEggItem> MOD_EGGS = new ArrayList<>();
    private static final Map<EntityType<? extends Mob>, ForgeSpawnEggItem> TYPE_MAP = new IdentityHashMap<>();

    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
        MOD_EGGS.add(this);
    }

    @Override
    protected EntityType<?> getDefaultType() {
        return typeSupplier.get();
    }

    /** The mod egg for the type, or null. */
    public static SpawnEggItem fromEntityType(EntityType<?> type) {
        synchronized (MOD_EGGS) {
            for (ForgeSpawnEggItem egg : MOD_EGGS) TYPE_MAP.putIfAbsent(egg.typeSupplier.get(), egg);
        }
        return TYPE_MAP.get(type);
    }
}
