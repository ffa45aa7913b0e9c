package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A player on the server: its
 * game mode, its connection (made with it), system messages reported as host "chat", teleports, and two plain
 * actions for the launcher and tests, useBlock and breakBlock, that fire Forge's events as the game does.
 */
public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        new ServerGamePacketListenerImpl(server, this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    // ---- game mode ----

    @Override
    public boolean m_7500_() {
        return f_8941_ != null && f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_ != null && f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** setGameMode: false when already in it. */
    public boolean m_143403_(GameType gameType) {
        if (!f_8941_.m_143473_(gameType)) return false;
        if (gameType == GameType.SPECTATOR) m_8127_();
        return true;
    }

    // ---- ticking ----

    /** tick: game mode, invulnerable time, the player's tick (with its events), then the connection's check. */
    @Override
    public void m_8119_() {
        f_8941_.m_7712_();
        if (f_19802_ > 0) --f_19802_;
        super.m_8119_();
        if (f_8906_ != null) f_8906_.m_9933_();
    }

    // ---- messages ----

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        m_240418_(message, false);
    }

    /** sendSystemMessage(message, overlay) */
    public void m_240418_(Component message, boolean overlay) {
        HostEffects.report("chat", describe() + (overlay ? " [action bar]: " : ": ") + message.getString());
    }

    // ---- moving ----

    /** teleportTo(x, y, z): through the connection. */
    @Override
    public void m_6021_(double x, double y, double z) {
        m_8999_(m_284548_(), x, y, z, m_146908_(), m_146909_());
    }

    /** teleportTo(level, x, y, z, yRot, xRot): same level through the connection, else by changing level. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (m_5803_()) m_6145_(true, true);
        if (level == m_9236_()) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
        } else if (moveToLevel(level)) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
        }
    }

    /** changeDimension: EntityTravelToDimensionEvent (cancel -> stays, null); the player itself moves. */
    public Entity m_5489_(ServerLevel destination) {
        if (m_213877_() && m_146911_() != RemovalReason.CHANGED_DIMENSION) return null;
        if (!moveToLevel(destination)) return null;
        f_8906_.m_9774_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        return this;
    }

    private boolean moveToLevel(ServerLevel destination) {
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.m_46472_()))) return false;
        m_284548_().m_143261_(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        m_284535_(destination);
        destination.m_8834_(this);
        return true;
    }

    // ---- plain actions for the launcher and tests ----

    /**
     * Plain: right-clicks the block at pos with that hand. PlayerInteractEvent.RightClickBlock first (cancelled
     * -> nothing happens, false); otherwise the block is used (a door or gate opens or closes). True when used.
     */
    public boolean useBlock(BlockPos pos, InteractionHand hand) {
        Vec3 center = Vec3.m_82512_(pos);
        Direction face = Direction.m_122364_(m_146908_()).m_122424_();
        BlockHitResult hit = new BlockHitResult(center, face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        BlockState state = m_9236_().m_8055_(pos);
        return state.m_60734_().m_6227_(state, m_9236_(), pos, this, hand, hit).m_19077_();
    }

    /**
     * Plain: breaks the block at pos. BlockEvent.BreakEvent first (cancelled -> the block stays, false);
     * otherwise the block is destroyed (dropping nothing in creative).
     */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60795_()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(m_9236_(), pos, state, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        return m_9236_().m_46953_(pos, !m_7500_(), this);
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("playerGameType", 99)) f_8941_.m_143473_(GameType.m_46393_(tag.m_128451_("playerGameType")));
    }
}
