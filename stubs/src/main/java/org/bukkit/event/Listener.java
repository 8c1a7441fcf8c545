/* Stand-in for Bukkit's Listener (part of the Bukkit server stand-in). */
package org.bukkit.event;

public interface Listener {
}
