// Stand-in for FTB Chunks (a mod, not served here): a team's claim data; updateLimits recomputes the
// limits (a personal team from FTBChunksWorldConfig, a party team as the sum over its members' personal
// data), and claiming and force-loading refuse past them.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ChunkTeamDataImpl implements ChunkTeamData {
    private final ClaimedChunkManager manager;
    private final Team team;
    private int extraClaimChunks;
    private int extraForceLoadChunks;
    private int maxClaimChunks;
    private int maxForceLoadChunks;

    public ChunkTeamDataImpl(ClaimedChunkManager manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public int getExtraClaimChunks() {
        return extraClaimChunks;
    }

    @Override
    public void setExtraClaimChunks(int extra) {
        extraClaimChunks = extra;
    }

    @Override
    public int getExtraForceLoadChunks() {
        return extraForceLoadChunks;
    }

    @Override
    public void setExtraForceLoadChunks(int extra) {
        extraForceLoadChunks = extra;
    }

    @Override
    public int getMaxClaimChunks() {
        return maxClaimChunks;
    }

    @Override
    public int getMaxForceLoadChunks() {
        return maxForceLoadChunks;
    }

    public void markDirty() {
    }

    /**
     * A party here always sums its members' limits, whereas FTB Chunks chooses how to combine them
     * from its party limit mode setting.
     */
    public void updateLimits() {
        List<ChunkTeamData> sources = !team.isPartyTeam() ? List.of(this)
                : team.getMembers().stream().map(manager::getPersonalData).filter(Objects::nonNull).toList();
        maxClaimChunks = sources.stream().mapToInt(data -> FTBChunksWorldConfig.getMaxClaimedChunks(data, null)).sum();
        maxForceLoadChunks = sources.stream().mapToInt(data -> FTBChunksWorldConfig.getMaxForceLoadedChunks(data, null)).sum();
    }

    @Override
    public Collection<ClaimedChunk> getClaimedChunks() {
        return manager.getClaims().values().stream().filter(chunk -> chunk.getTeamData() == this).toList();
    }

    @Override
    public Collection<ClaimedChunk> getForceLoadedChunks() {
        return getClaimedChunks().stream().filter(ClaimedChunk::isForceLoaded).toList();
    }

    /**
     * The outcome here is only a message string, whereas FTB Chunks reports a claim result object.
     */
    public String claim(ChunkDimPos pos, long time) {
        if (manager.getClaims().containsKey(pos)) {
            return "refused: " + pos + " is already claimed";
        }
        if (getClaimedChunks().size() >= maxClaimChunks) {
            return "refused: claim limit " + maxClaimChunks + " reached";
        }
        manager.getClaims().put(pos, new ClaimedChunk(manager, this, pos, time));
        return "claimed " + pos + " for " + team.getName();
    }

    public String forceLoad(ChunkDimPos pos, long time) {
        ClaimedChunk chunk = manager.getClaims().get(pos);
        if (chunk == null || chunk.getTeamData() != this || chunk.isForceLoaded()) {
            return "refused: " + pos + " is not an unloaded claim of " + team.getName();
        }
        if (getForceLoadedChunks().size() >= maxForceLoadChunks) {
            return "refused: force-load limit " + maxForceLoadChunks + " reached";
        }
        chunk.setForceLoadedTime(time);
        return "force-loaded " + pos + " for " + team.getName();
    }
}
