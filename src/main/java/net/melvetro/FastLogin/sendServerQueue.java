package net.melvetro.FastLogin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Sends a player to a server once that player is online, checked every second.
 */
public class sendServerQueue {

	private static Map<String, String> queue = new HashMap<String, String>();

	public static void addToQueue(String player, String server) {
		synchronized (queue) {
			// The first queued player starts the task that moves them all.
			if (queue.isEmpty()) {
				scheduleQueue();
			}
			// A second call for the same player replaces the earlier server, so only the latest
			// one is used.
			queue.put(player, server);
		}
	}

	private static void scheduleQueue() {
		BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {
				synchronized (queue) {
					// The loop removes from queue, so it walks a copy of the keys.
					for (String name : new HashMap<String, String>(queue).keySet()) {
						ProxiedPlayer player = BungeeCord.getInstance().getPlayer(name);
						if (player != null) {
							// remove both returns the server name and clears the entry, so a
							// player is moved once.
							player.connect(BungeeCord.getInstance().getServerInfo(queue.remove(name)));
						}
					}
					// A player still offline keeps the task rescheduling every second.
					if (!queue.isEmpty()) {
						scheduleQueue();
					}
				}
			}
		}, 1, TimeUnit.SECONDS);
	}
}
