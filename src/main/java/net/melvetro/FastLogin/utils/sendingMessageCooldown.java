/*
 * Sends configured chat lines to players after the delay in Functions.joinMessagesDelayMs, through
 * one-shot proxy scheduler tasks. The three static lists must be assigned before either method
 * runs. playerIsNew holds names of players still owed the first-login text, and only its keys are
 * read.
 */
package net.melvetro.FastLogin.utils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;

public class sendingMessageCooldown {
	public static HashMap<String, Boolean> playerIsNew = new HashMap<String, Boolean>();

	public static List<String> firstLogin;
	public static List<String> loginPremiumSendPlayer;
	public static List<String> loginCrackedSendPlayer;
	
	/**
	 * The premium or cracked list is chosen when the task fires, and each line's & colour codes
	 * are translated. A null premium flag fails on unboxing.
	 */
	public static void sendPlayingMessage(final ProxiedPlayer player, final Boolean premium) {
		new BungeeScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {
				if(premium) {
					for (String message : loginPremiumSendPlayer) {
						player.sendMessage(stringManager.colorBungee(message));
					}
				} else {
					for (String message : loginCrackedSendPlayer) {
						player.sendMessage(stringManager.colorBungee(message));
					}
				}
				
			}
		}, configManager.config.getLong("Functions.joinMessagesDelayMs"), TimeUnit.MILLISECONDS);	
	}
	
	public static void sendPlayingWelcomeMessage() {
		if (!playerIsNew.isEmpty()) {
			new BungeeScheduler().schedule(MClass.plugin, new Runnable() {
				@Override
				public void run() {
					for (String playerName : playerIsNew.keySet()) {
						// Names with no player on the proxy are skipped and stay in the map.
						if (BungeeCord.getInstance().getPlayer(playerName) == null) continue;
						ProxiedPlayer player = BungeeCord.getInstance().getPlayer(playerName);
						// A found but disconnected player ends the run without removal, so its
						// entry stays.
						if (player.isConnected()) {
							for (String message : firstLogin) {
								String text = "";
								// Each line is sent as its own message, with {new-Line} turned
								// into a line break.
								if (message.contains("{new-Line}")) {
									if (text.equalsIgnoreCase("")) {
										text = message.replace("{new-Line}", "\n");
									} else {
										text = text + message.replace("{new-Line}", "\n");
									}
									
								} else {
									text = message.replace("{new-Line}", "\n");
								}
								player.sendMessage(stringManager.colorBungee(text));
							}
							// Removing here, once every line is sent, while iterating the key set
							// is followed straight away by break, so iteration does not continue
							// over the changed map.
							playerIsNew.remove(player.getName());
						}
						// Only the first online entry is handled per run
						break;
					}
				}
			}, configManager.config.getLong("Functions.joinMessagesDelayMs"), TimeUnit.MILLISECONDS);
		}
		
	}

}
