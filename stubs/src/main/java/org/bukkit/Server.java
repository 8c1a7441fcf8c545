/* Stand-in for Bukkit's Server (part of the Bukkit server stand-in). */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public class Server {

    public PluginManager getPluginManager() {
        return Bukkit.getPluginManager();
    }
}
