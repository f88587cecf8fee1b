/*
 * Brings a team's force-loaded and claimed chunks down to the limits FTB Chunks currently stores
 * for the team, removing the most recent first. Force-loads are trimmed before claims, and each
 * pass stops once its active count fits the limit. A chunk that fails is logged and skipped, so
 * the returned counts include only removals that succeeded.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public final class ClaimTrimService {
    public TrimResult trimToCapacity(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int removedForceLoads = trimForceLoads(teamData, adminSource);
        int removedClaims = trimClaims(teamData, adminSource);
        if (removedForceLoads > 0 || removedClaims > 0) {
            WelteNexMod.LOGGER.info(
                    "Trimmed {} force-loaded chunks and {} claims for team {}",
                    removedForceLoads,
                    removedClaims,
                    teamData.getTeam().getId()
            );
        }
        return new TrimResult(removedForceLoads, removedClaims);
    }

    private int trimForceLoads(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int maxForceLoads = teamData.getMaxForceLoadChunks();
        // Never trim against a negative (invalid) limit.
        if (maxForceLoads < 0) {
            WelteNexMod.LOGGER.warn(
                    "Skipping force-load trim for team {}: maxForceLoadChunks={}",
                    teamData.getTeam().getId(),
                    maxForceLoads
            );
            return 0;
        }
        // Only chunks still reporting force-loaded are counted. For example, 7 force-loaded chunks
        // with a maximum of 5 lead to 2 unloads, of the two most recently force-loaded.
        List<? extends ClaimedChunk> forceLoaded = teamData.getForceLoadedChunks().stream()
                .filter(ClaimedChunk::isForceLoaded)
                .sorted(FORCE_LOAD_REMOVAL_ORDER)
                .toList();

        int removed = 0;
        int active = forceLoaded.size();
        // A failed unload leaves active unchanged, so the loop tries the next chunk. If it runs
        // out of candidates, it ends above the limit.
        for (ClaimedChunk chunk : forceLoaded) {
            if (active <= maxForceLoads) {
                break;
            }
            try {
                chunk.unload(adminSource);
                removed++;
                active--;
            } catch (Throwable error) {
                WelteNexMod.LOGGER.error("Failed to disable force-load at {} for team {}", chunk.getPos(), teamData.getTeam().getId(), error);
            }
        }
        return removed;
    }

    private int trimClaims(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int maxClaims = teamData.getMaxClaimChunks();
        // A negative limit skips this pass as it does for force-loads, while a limit of 0 unclaims
        // every chunk.
        if (maxClaims < 0) {
            WelteNexMod.LOGGER.warn("Skipping claim trim for team {}: maxClaimChunks={}", teamData.getTeam().getId(), maxClaims);
            return 0;
        }
        // Iterating a sorted copy means unclaiming cannot alter the list being walked.
        List<? extends ClaimedChunk> claimed = new ArrayList<>(teamData.getClaimedChunks());
        claimed.sort(CLAIM_REMOVAL_ORDER);

        int removed = 0;
        int active = claimed.size();
        for (ClaimedChunk chunk : claimed) {
            if (active <= maxClaims) {
                break;
            }
            try {
                chunk.unclaim(adminSource, false);
                removed++;
                active--;
            } catch (Throwable error) {
                WelteNexMod.LOGGER.error("Failed to unclaim chunk at {} for team {}", chunk.getPos(), teamData.getTeam().getId(), error);
            }
        }
        return removed;
    }

    /**
     * Orders by force-load time, newest first. Ties are broken by dimension id and then by
     * position, both descending, so chunks with equal timestamps are removed in a fixed order.
     */
    private static final Comparator<ClaimedChunk> FORCE_LOAD_REMOVAL_ORDER = Comparator
            .comparingLong(ClaimedChunk::getForceLoadedTime).reversed()
            .thenComparing(chunk -> chunk.getPos().dimension().location().toString(), Comparator.reverseOrder())
            .thenComparing(ClaimedChunk::getPos, Comparator.reverseOrder());

    /**
     * The same ordering, keyed on claim time instead of force-load time.
     */
    private static final Comparator<ClaimedChunk> CLAIM_REMOVAL_ORDER = Comparator
            .comparingLong(ClaimedChunk::getTimeClaimed).reversed()
            .thenComparing(chunk -> chunk.getPos().dimension().location().toString(), Comparator.reverseOrder())
            .thenComparing(ClaimedChunk::getPos, Comparator.reverseOrder());

    public record TrimResult(int removedForceLoads, int removedClaims) {
    }
}
