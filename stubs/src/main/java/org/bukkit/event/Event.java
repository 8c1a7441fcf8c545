/* Stand-in for Bukkit's Event (part of the Bukkit server stand-in). */
package org.bukkit.event;

/**
 * Bukkit's Event also requires getHandlers(); this asks nothing of subclasses.
 */
public abstract class Event {
}
