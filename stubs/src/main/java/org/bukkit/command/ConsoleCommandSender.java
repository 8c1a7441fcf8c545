/* Stand-in for Bukkit's console (part of the Bukkit server stand-in): prints what it is sent, colours stripped. */
package org.bukkit.command;

public class ConsoleCommandSender {

    public void sendMessage(String message) {
        System.out.println(message.replaceAll("\u00a7.", ""));
    }
}
