// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException of Mojang's Brigadier, not the real code: a command error with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's takes an exception type and a Message, not a String.
     */
    public CommandSyntaxException(String message) { super(message); }
}
