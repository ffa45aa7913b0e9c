package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

/** Stand-in for Forge 47: Forge's play-phase messages. */
public class PlayMessages {
    /** The spawn message of a modded entity. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        public SpawnEntity(Entity e) {
        }
    }
}
