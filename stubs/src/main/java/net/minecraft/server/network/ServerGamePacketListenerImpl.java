package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.HostEffects;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a server player's connection, without a wire. It keeps the
 * anti-flying state the game keeps (a player whose client floats above the ground for more than 80 ticks
 * is disconnected) and moves the player on teleport. Each tick the floating state is judged from the player
 * itself, as the game judges it from the client's move packets - except right after a teleport, as the game
 * ignores the client's moves until it confirms the teleport.
 */
public class ServerGamePacketListenerImpl implements ServerPlayerConnection {
    /** player */
    public ServerPlayer f_9743_;
    private final MinecraftServer server;
    /** clientIsFloating */
    private boolean f_9737_;
    /** aboveGroundTickCount */
    private int f_9738_;
    /** clientVehicleIsFloating */
    private boolean f_9739_;
    /** aboveGroundVehicleTickCount */
    private int f_9740_;
    /** awaitingPositionFromClient: the last teleport target (cleared on the next tick in process) */
    private Vec3 f_9767_;
    /** awaitingTeleport: teleports sent so far */
    private int f_9768_;
    private boolean disconnected;

    /** Plain: there is no network Connection; the player's connection is made with the player. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /**
     * tick: a player that is in the air, not falling, may not fly and has no block around counts as floating
     * (judged only when no teleport is awaited); more than 80 floating ticks in a row disconnect it ("flying").
     */
    public void m_9933_() {
        if (disconnected) return;
        ServerPlayer player = f_9743_;
        if (f_9767_ != null) {
            f_9767_ = null;
        } else {
            f_9737_ = !player.m_20096_() && !player.m_150110_().f_35936_ && !player.m_5833_()
                    && player.m_20184_().f_82480_ >= -0.03125D && noBlocksAround(player);
        }
        if (f_9737_ && !player.m_5803_() && !player.m_20159_() && !player.m_21224_()) {
            if (++f_9738_ > 80) {
                m_9942_(Component.m_237115_("multiplayer.disconnect.flying"));
            }
        } else {
            f_9737_ = false;
            f_9738_ = 0;
        }
        f_9739_ = false;
        f_9740_ = 0;
    }

    private static boolean noBlocksAround(ServerPlayer player) {
        return player.m_9236_().m_45772_(player.m_20191_().m_82400_(0.0625D).m_82363_(0.0D, -0.55D, 0.0D));
    }

    /** Plain: whether the connection counts the player as floating now. */
    public boolean isFloating() {
        return f_9737_;
    }

    /** Plain: the floating ticks counted so far. */
    public int aboveGroundTicks() {
        return f_9738_;
    }

    /** teleport(x, y, z, yRot, xRot): moves the player there at once. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9767_ = new Vec3(x, y, z);
        ++f_9768_;
        f_9743_.m_19890_(x, y, z, yRot, xRot);
    }

    /** disconnect: the player leaves the server. */
    public void m_9942_(Component reason) {
        if (disconnected) return;
        disconnected = true;
        HostEffects.report("chat", f_9743_.describe() + " disconnected: " + reason.getString());
        if (server != null) server.m_6846_().m_11286_(f_9743_);
    }

    /** Plain: whether this connection was closed. */
    public boolean isDisconnected() {
        return disconnected;
    }
}
