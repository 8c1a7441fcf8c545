/* Stand-in for Bukkit's PluginMessageListener (part of the Bukkit server stand-in). */
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {

    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
