package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ToolAction;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's stack methods: plain, only what thecorvus calls.
 * An item, a count and an optional tag; damage lives in the tag as "Damage", as in the real game.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.isDamageable(this)) m_41721_(m_41773_());
    }

    private ItemStack(CompoundTag saved) {
        this.item = Item.byRegistryId(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", 10)) this.tag = saved.m_128469_("tag").m_6426_();
        if (this.item.isDamageable(this)) m_41721_(m_41773_());
    }

    /** of: the stack saved in the tag, or EMPTY when it can't be read. */
    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41720_().registryId();
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(m_41720_(), count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement: the compound under the key, or null. */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** isEnchanted */
    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    /** hasFoil */
    public boolean m_41790_() {
        return m_41720_().m_5812_(this);
    }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().isDamageable(this) && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** getMaxDamage */
    public int m_41776_() {
        return m_41720_().getMaxDamage(this);
    }

    /** hurt: adds damage; true when the stack is worn out. */
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!m_41763_()) return false;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    /**
     * hurtAndBreak: on the server, unless a creative player holds it, damages the stack; when it wears out the
     * callback runs, the stack shrinks by one and its damage resets.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        if (!m_41763_()) return;
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** Forge: canPerformAction, asked of the item. */
    public boolean canPerformAction(ToolAction toolAction) {
        return m_41720_().canPerformAction(this, toolAction);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
