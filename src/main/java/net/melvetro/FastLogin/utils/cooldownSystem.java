package net.melvetro.FastLogin.utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;

/**
 * Per-player countdowns in seconds, one map for each kind of cooldown; the task started below
 * lowers every value by 1 each second.
 */
public class cooldownSystem {
	public static HashMap<ProxiedPlayer, Integer> countDownFl = new HashMap<>();
	public static HashMap<ProxiedPlayer, Integer> countDownPr = new HashMap<>();
	
	//###### Start the system ######
	public static void startCooldownSystem() {
		// First run after 1 second, then every second.
		new BungeeScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {
				if(!countDownFl.isEmpty()) {
					for(ProxiedPlayer keySet : countDownFl.keySet()) {
						
						// #### <= 1 ####
						if(countDownFl.get(keySet) <= 1) {
							countDownFl.remove(keySet);
							// Leaves the loop right after a removal, since going on would iterate
							// a map just changed; entries not yet reached keep their value until
							// the next tick.
							break;
						}
						
						// #### Remove 1 ####
						Integer RemoveCounter = countDownFl.get(keySet);
						RemoveCounter = RemoveCounter - 1;
						
						countDownFl.replace(keySet, countDownFl.get(keySet), RemoveCounter);
					}
				}
				
				
				
				if(!countDownPr.isEmpty()) {
					for(ProxiedPlayer keySet : countDownPr.keySet()) {
						
						// #### <= 1 ####
						if(countDownPr.get(keySet) <= 1) {
							countDownPr.remove(keySet);
							break;
						}
						
						// #### Remove 1 ####
						Integer RemoveCounter = countDownPr.get(keySet);
						RemoveCounter = RemoveCounter - 1;
						
						countDownPr.replace(keySet, countDownPr.get(keySet), RemoveCounter);
					}
				}
			}
		}, 1L, 1L, TimeUnit.SECONDS);
	}
}
