package com.ralronor.thecorvus.mixin;

import com.ralronor.thecorvus.util.CaptureFlightGuard;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Lets the grab clear the connection's floating state, so a player held in the air is not
 * disconnected for flying.
 */
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class ServerGamePacketListenerImplMixin implements CaptureFlightGuard {
    @Shadow
    private boolean f_9737_;
    @Shadow
    private int f_9738_;
    @Shadow
    private boolean f_9739_;
    @Shadow
    private int f_9740_;

    @Override
    public void corvus$clearCaptureFloating() {
        this.f_9737_ = false;
        this.f_9738_ = 0;
        this.f_9739_ = false;
        this.f_9740_ = 0;
    }
}
