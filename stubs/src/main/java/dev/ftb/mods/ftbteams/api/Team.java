// Stand-in for FTB Teams (a mod, not served here): a player's personal team or a party team, with its members.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Team {
    private final UUID id;
    private final String name;
    private final boolean party;
    private final Set<UUID> members = new LinkedHashSet<>();

    public Team(UUID id, String name, boolean party) {
        this.id = id;
        this.name = name;
        this.party = party;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPartyTeam() {
        return party;
    }

    public Set<UUID> getMembers() {
        return members;
    }
}
