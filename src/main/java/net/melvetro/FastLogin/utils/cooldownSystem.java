/*
 * Counts down per-player cooldowns once a second on the proxy scheduler, using two separate maps
 * that other code fills with a number of seconds. startCooldownSystem must be called for any
 * ticking to happen, and each tick lowers entries by one and drops one that has reached 1 or less.
 */
package net.melvetro.FastLogin.utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;

public class cooldownSystem {
	public static HashMap<ProxiedPlayer, Integer> countDownFl = new HashMap<>();
	public static HashMap<ProxiedPlayer, Integer> countDownPr = new HashMap<>();
	
	//###### Start the system ######
	public static void startCooldownSystem() {
		new BungeeScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {
				if(!countDownFl.isEmpty()) {
					for(ProxiedPlayer player : countDownFl.keySet()) {
						
						// #### <= 1 ####
						if(countDownFl.get(player) <= 1) {
							countDownFl.remove(player);
							break;
						}
						
						// #### Remove 1 ####
						countDownFl.replace(player, countDownFl.get(player), countDownFl.get(player) - 1);
					}
				}
				
				
				
				if(!countDownPr.isEmpty()) {
					for(ProxiedPlayer player : countDownPr.keySet()) {
						
						// #### <= 1 ####
						if(countDownPr.get(player) <= 1) {
							countDownPr.remove(player);
							break;
						}
						
						// #### Remove 1 ####
						countDownPr.replace(player, countDownPr.get(player), countDownPr.get(player) - 1);
					}
				}
			}
		}, 1L, 1L, TimeUnit.SECONDS);
	}
}
