/* Stand-in for Bukkit's Plugin (part of the Bukkit server stand-in). */
package org.bukkit.plugin;

public interface Plugin {
}
