package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, per-item cooldowns counted in the owner's ticks. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item) {
        return m_41521_(item, 0.0F) > 0.0F;
    }

    /** getCooldownPercent: the part of the cooldown still left, 0..1. */
    public float m_41521_(Item item, float partialTick) {
        int[] cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown[1] - cooldown[0];
        float left = cooldown[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** tick: advances one tick and drops the cooldowns that ended. */
    public void m_41518_() {
        tickCount++;
        Iterator<Map.Entry<Item, int[]>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue()[1] <= tickCount) it.remove();
        }
    }

    /** addCooldown */
    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, new int[]{tickCount, tickCount + ticks});
    }
}
