package net.minecraft.world.entity.decoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls (an armor stand holding equipment). */
public class ArmorStand extends LivingEntity {
    /**
     * Unlike the game's NonNullList, these ArrayLists accept a null stack in setItemSlot rather
     * than throwing.
     */
    private final List<ItemStack> hands = new ArrayList<>(Collections.nCopies(2, ItemStack.f_41583_));
    private final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    /** getItemBySlot */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return (slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor).get(slot.m_20749_());
    }

    /** setItemSlot */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? hands : armor).set(slot.m_20749_(), stack);
    }

    /** getMainArm */
    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }
}
