// Stand-in for FTB Chunks (a mod, not served here): a team's claim data, extras and limits.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

public interface ChunkTeamData {
    Team getTeam();

    int getExtraClaimChunks();

    void setExtraClaimChunks(int extra);

    int getExtraForceLoadChunks();

    void setExtraForceLoadChunks(int extra);

    int getMaxClaimChunks();

    int getMaxForceLoadChunks();

    Collection<ClaimedChunk> getClaimedChunks();

    Collection<ClaimedChunk> getForceLoadedChunks();
}
