package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Forge 47: Forge's play-phase messages. */
public class PlayMessages {
    /** What a client needs to create a mirror of a modded entity: its type, id, UUID, position, rotation and motion. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final EntityType<?> type;
        private final int entityId;
        private final UUID uuid;
        private final double posX;
        private final double posY;
        private final double posZ;
        private final float yRot;
        private final float xRot;
        private final Vec3 motion;

        public SpawnEntity(Entity e) {
            this.type = e.m_6095_();
            this.entityId = e.m_19879_();
            this.uuid = e.m_20148_();
            this.posX = e.m_20185_();
            this.posY = e.m_20186_();
            this.posZ = e.m_20189_();
            this.yRot = e.m_146908_();
            this.xRot = e.m_146909_();
            this.motion = e.m_20184_();
        }

        public EntityType<?> getType() {
            return type;
        }

        public int getEntityId() {
            return entityId;
        }

        public UUID getUuid() {
            return uuid;
        }

        public double getPosX() {
            return posX;
        }

        public double getPosY() {
            return posY;
        }

        public double getPosZ() {
            return posZ;
        }

        public float getYaw() {
            return yRot;
        }

        public float getPitch() {
            return xRot;
        }

        public Vec3 getMotion() {
            return motion;
        }
    }
}
