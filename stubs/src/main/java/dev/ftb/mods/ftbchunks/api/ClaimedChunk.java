// Stand-in for FTB Chunks (a mod, not served here): one claimed chunk, with when it was claimed and
// when it was force-loaded (0 when it is not).
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.commands.CommandSourceStack;

public class ClaimedChunk {
    private final ClaimedChunkManager manager;
    private final ChunkTeamData teamData;
    private final ChunkDimPos pos;
    private final long timeClaimed;
    private long forceLoadedTime;

    public ClaimedChunk(ClaimedChunkManager manager, ChunkTeamData teamData, ChunkDimPos pos, long timeClaimed) {
        this.manager = manager;
        this.teamData = teamData;
        this.pos = pos;
        this.timeClaimed = timeClaimed;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }

    public ChunkDimPos getPos() {
        return pos;
    }

    public long getTimeClaimed() {
        return timeClaimed;
    }

    public boolean isForceLoaded() {
        return forceLoadedTime > 0;
    }

    public long getForceLoadedTime() {
        return forceLoadedTime;
    }

    public void setForceLoadedTime(long time) {
        forceLoadedTime = time;
    }

    public void unload(CommandSourceStack source) {
        forceLoadedTime = 0;
    }

    public void unclaim(CommandSourceStack source, boolean sync) {
        manager.getClaims().remove(pos);
    }
}
