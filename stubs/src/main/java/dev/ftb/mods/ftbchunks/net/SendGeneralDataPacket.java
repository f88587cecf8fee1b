// Stand-in for FTB Chunks (a mod, not served here): the packet that tells a client its team's limits;
// with no client here it only logs.
package dev.ftb.mods.ftbchunks.net;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;

import net.minecraft.server.level.ServerPlayer;

public final class SendGeneralDataPacket {
    private SendGeneralDataPacket() {
    }

    public static void send(ChunkTeamDataImpl data, ServerPlayer player) {
        LogUtils.getLogger().debug("Sending limits of {} to {}: claims {}, force-loads {}", data.getTeam().getName(),
                player.getGameProfile().getName(), data.getMaxClaimChunks(), data.getMaxForceLoadChunks());
    }
}
