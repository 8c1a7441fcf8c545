/* Stand-in for Bukkit's Messenger (part of the Bukkit server stand-in): hands incoming plugin messages to the registered listeners. */
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {

    private final List<Object[]> incoming = new CopyOnWriteArrayList<>();

    /**
     * An empty body: Bukkit validates and records the channel.
     */
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Object[] {plugin, channel, listener});
    }

    public void unregister(Plugin plugin) {
        incoming.removeIf(registration -> registration[0] == plugin);
    }

    public void receive(String channel, Player player, byte[] message) {
        for (Object[] registration : incoming) {
            if (registration[1].equals(channel)) {
                ((PluginMessageListener) registration[2]).onPluginMessageReceived(channel, player, message);
            }
        }
    }
}
