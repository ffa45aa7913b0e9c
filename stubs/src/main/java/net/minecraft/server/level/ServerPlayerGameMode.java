package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft 1.20.1 (SRG names): a server player's game mode. */
public class ServerPlayerGameMode {
    /** player */
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private int gameTicks;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    /** changeGameModeForPlayer: false when it is already that mode. */
    public boolean m_143473_(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        m_9273_(gameType, gameModeForPlayer);
        return true;
    }

    /** setGameModeForPlayer: the mode and the abilities it grants. */
    protected void m_9273_(GameType gameType, GameType previous) {
        this.gameModeForPlayer = gameType;
        gameType.m_46398_(f_9245_.m_150110_());
    }

    /** getGameModeForPlayer */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** tick */
    public void m_7712_() {
        ++gameTicks;
    }
}
