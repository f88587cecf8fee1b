// Stand-in for Minecraft (the host, not served here): a connected player; what reaches the player is
// printed on the server's output as "[NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private ServerLevel level;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(gameProfile);
        this.level = level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public void setServerLevel(ServerLevel level) {
        this.level = level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * The actionBar flag is ignored, while Minecraft shows such text above the hotbar instead of
     * in chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        level.getServer().print("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this, getGameProfile().getName(), permissionLevel, false);
    }
}
