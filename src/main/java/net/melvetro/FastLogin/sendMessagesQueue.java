package net.melvetro.FastLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.melvetro.FastLogin.utils.stringManager;

/**
 * Lines for the console go out at once; lines for a player wait until that player is online, checked
 * every second.
 */
public class sendMessagesQueue {

	/**
	 * targets and messages are parallel lists: entry i of one belongs to entry i of the other, and
	 * both are guarded by the lock on targets.
	 */
	private static List<String> targets = new ArrayList<String>();
	private static List<List<String>> messages = new ArrayList<List<String>>();

	public static void addToQueue(String target, List<String> lines) {
		if (target.equals("CONSOLE")) {
			for (String line : lines) {
				MClass.sender.sendMessage(stringManager.colorBungee(line));
			}
			return;
		}
		synchronized (targets) {
			// The first queued entry starts the task that delivers them all.
			if (targets.isEmpty()) {
				scheduleQueue();
			}
			targets.add(target);
			messages.add(lines);
		}
	}

	private static void scheduleQueue() {
		// This is a one-shot delay, not a repeat; run schedules the next pass itself.
		BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {
				synchronized (targets) {
					for (int i = 0; i < targets.size(); i++) {
						ProxiedPlayer player = BungeeCord.getInstance().getPlayer(targets.get(i));
						if (player != null) {
							for (String line : messages.get(i)) {
								player.sendMessage(stringManager.colorBungee(line));
							}
							targets.remove(i);
							messages.remove(i);
							// Step back after removing, or the entry that shifted into index i
							// would be skipped this pass.
							i--;
						}
					}
					// A target that never comes online keeps the task rescheduling every second.
					// Once the lists empty, the chain stops and the next addToQueue starts a new
					// one.
					if (!targets.isEmpty()) {
						scheduleQueue();
					}
				}
			}
		}, 1, TimeUnit.SECONDS);
	}
}
