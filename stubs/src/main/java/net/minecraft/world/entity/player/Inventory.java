/*
 * Holds 36 main, 4 armor and 1 offhand stacks, saved as one list whose Slot byte is offset by 100
 * for armor and 150 for offhand; loading empties every slot first.
 */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft 1.20.1 (SRG names): a player's 36 slots (hotbar 0-8), 4 armor slots and offhand. */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;

    /** items */
    public final List<ItemStack> f_35974_ = filled(INVENTORY_SIZE);
    /** armor (feet, legs, chest, head) */
    public final List<ItemStack> f_35975_ = filled(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = filled(1);
    /** selected hotbar slot */
    public int f_35977_;

    /**
     * The player argument is ignored here, while the game's inventory keeps it as its owner.
     */
    public Inventory(Player player) {
    }

    private static List<ItemStack> filled(int size) {
        return new ArrayList<>(Arrays.asList(filledArray(size)));
    }

    private static ItemStack[] filledArray(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return stacks;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < SELECTION_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** save */
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < f_35974_.size(); i++) save(list, i, f_35974_.get(i));
        for (int i = 0; i < f_35975_.size(); i++) save(list, i + 100, f_35975_.get(i));
        for (int i = 0; i < f_35976_.size(); i++) save(list, i + 150, f_35976_.get(i));
        return list;
    }

    private static void save(ListTag list, int slot, ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128344_("Slot", (byte) slot);
        stack.m_41739_(tag);
        list.add(tag);
    }

    /** load */
    public void m_36035_(ListTag list) {
        for (int i = 0; i < f_35974_.size(); i++) f_35974_.set(i, ItemStack.f_41583_);
        for (int i = 0; i < f_35975_.size(); i++) f_35975_.set(i, ItemStack.f_41583_);
        for (int i = 0; i < f_35976_.size(); i++) f_35976_.set(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < f_35975_.size() + 100) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < f_35976_.size() + 150) f_35976_.set(slot - 150, stack);
        }
    }
}
