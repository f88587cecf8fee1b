// Stand-in for FTB Chunks (a mod, not served here): the world's claim limits, a base of 0 plus the
// team data's extra chunks.
package dev.ftb.mods.ftbchunks;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

import net.minecraft.server.level.ServerPlayer;

public final class FTBChunksWorldConfig {
    private FTBChunksWorldConfig() {
    }

    public static int getMaxClaimedChunks(ChunkTeamData data, ServerPlayer player) {
        return data.getExtraClaimChunks();
    }

    public static int getMaxForceLoadedChunks(ChunkTeamData data, ServerPlayer player) {
        return data.getExtraForceLoadChunks();
    }
}
