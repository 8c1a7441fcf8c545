/*
 * After a player finishes logging in, records their login time in the database by name, holding
 * the player object's lock during the update.
 */
package net.melvetro.FastLogin.listener;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;

public class postLogin implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPostLogin(PostLoginEvent e) {
		
		final ProxiedPlayer player = e.getPlayer();
		
		synchronized(player) {
			MySQL_Query.updateDateTime(player.getName());
		}
	}
}
