// Stand-in for Minecraft (the host, not served here): who runs a command, at which permission level,
// and where its feedback goes (the player's chat, else the console); broadcast feedback also reaches
// the other operators online.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String name;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, String name, int permissionLevel, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, entity, name, level, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, name, permissionLevel, true);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (silent) {
            return;
        }
        Component text = message.get();
        deliver(text);
        if (broadcast) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // The copy reaches every other player at level 2 or more, and no game rule is
                // checked. Minecraft sends it only to operators and honours sendCommandFeedback.
                if (player != entity && player.getPermissionLevel() >= 2) {
                    player.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]"));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            deliver(message);
        }
    }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            server.print(message.getString());
        }
    }
}
