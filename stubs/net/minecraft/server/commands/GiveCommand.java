// Stand-in for net.minecraft.server.commands.GiveCommand of Minecraft 1.20.1, not the real code: only the target of the mod's GiveCommandMixin (no Mixin runtime applies it).
package net.minecraft.server.commands;

public class GiveCommand {
}
