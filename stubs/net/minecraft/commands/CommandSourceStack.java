// Stand-in for net.minecraft.commands.CommandSourceStack of Minecraft 1.20.1, not the real code: the source of a command, keeping the messages sent back to it.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public final List<Component> messages = new ArrayList<>();

    public void m_81352_(Component message) { messages.add(message); }
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { messages.add(message.get()); }
}
