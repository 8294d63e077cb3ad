/*
 * Adds the bomb clear and roles commands to the server's dispatcher whenever command registration
 * fires. An instance must be registered on an event bus for the annotated method to run.
 */
package com.elnenor.c4;

import com.mojang.brigadier.CommandDispatcher;
import com.elnenor.c4.command.C4ClearCommand;
import com.elnenor.c4.command.C4RolesCommand;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CommandHandler {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        C4ClearCommand.register(dispatcher);
        C4RolesCommand.register(dispatcher);
    }
}
