// Stand-in for Minecraft (the host, not served here): the server's command dispatcher; a command that
// is unknown or fails reports to its source instead of throwing.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException error) {
            // The error is reported by the exception's message alone, without the echoed input and
            // the <--[HERE] marker that Minecraft adds.
            source.sendFailure(Component.literal(error.getMessage()));
        } catch (RuntimeException error) {
            LogUtils.getLogger().error("Command '{}' failed", command, error);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
