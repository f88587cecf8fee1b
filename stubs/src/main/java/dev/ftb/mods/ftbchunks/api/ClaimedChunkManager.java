// Stand-in for FTB Chunks (a mod, not served here): the claims of the world and the claim data of each
// player's personal team and of each party team.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ClaimedChunkManager {
    private final Map<UUID, ChunkTeamDataImpl> personalData = new HashMap<>();
    private final Map<String, ChunkTeamDataImpl> parties = new HashMap<>();
    private final Map<ChunkDimPos, ClaimedChunk> claims = new LinkedHashMap<>();

    /** Null until the player has a personal team. */
    public ChunkTeamData getPersonalData(UUID playerId) {
        return personalData.get(playerId);
    }

    /** The party team the player is in, else the player's personal team, made when missing. */
    public ChunkTeamDataImpl getOrCreateData(ServerPlayer player) {
        for (ChunkTeamDataImpl party : parties.values()) {
            if (party.getTeam().getMembers().contains(player.getUUID())) {
                return party;
            }
        }
        return personalData.computeIfAbsent(player.getUUID(), id -> {
            Team team = new Team(id, player.getGameProfile().getName(), false);
            team.getMembers().add(id);
            return new ChunkTeamDataImpl(this, team);
        });
    }

    /** Moves the player into the named party team, made when missing. */
    public ChunkTeamDataImpl joinParty(ServerPlayer player, String name) {
        parties.values().forEach(party -> party.getTeam().getMembers().remove(player.getUUID()));
        ChunkTeamDataImpl party = parties.computeIfAbsent(name, key -> new ChunkTeamDataImpl(this,
                new Team(UUID.nameUUIDFromBytes(("party:" + key).getBytes(StandardCharsets.UTF_8)), key, true)));
        party.getTeam().getMembers().add(player.getUUID());
        party.updateLimits();
        return party;
    }

    public Map<ChunkDimPos, ClaimedChunk> getClaims() {
        return claims;
    }
}
