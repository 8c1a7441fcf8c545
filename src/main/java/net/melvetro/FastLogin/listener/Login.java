/*
 * Prints and logs a login message for each player the proxy lets in, and records the UUID of
 * premium players who are authenticated in online mode. onLogin decides premium status through the
 * cache, database and Mojang lookup, then spamConsole sends the matching template lines.
 */
package net.melvetro.FastLogin.listener;

import java.util.List;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.security.logSystem;
import net.melvetro.FastLogin.utils.stringManager;

public class Login implements Listener {

	/**
	 * Message templates for premium and cracked logins; both lists must be assigned before the
	 * first login, since spamConsole iterates them directly.
	 */
	public static List<String> loginPremium;
	public static List<String> loginCracked;

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLogin(LoginEvent e) {
		// Generate the appropriate messages with its name
		// if it is premium send a premium message otherwise send another

		final PendingConnection con = e.getConnection();

		// The stored UUID is refreshed only when the name counts as premium and this connection is
		// in online mode, so an offline login never overwrites it.
		if (cacheOrMojangConsult.usernameIsPremium(con.getName()) && con.isOnlineMode()) {

			MySQL_Query.updateUUID(con.getName(), con.getUniqueId());
		}
		
		spamConsole(con.getName(), cacheOrMojangConsult.usernameIsPremium(con.getName()));
		

	}

	private void spamConsole(String username, Boolean premiumMode) {
		if (premiumMode) {

			for (String result : Login.loginPremium) {

				MClass.sender.sendMessage(stringManager.colorBungee(result.replace("{PLAYER}", username)));
				logSystem.setLOG("Login/INFO", "FastLogin - " + result.replace("{PLAYER}", username));
			}

		} else {

			for (String result : Login.loginCracked) {

				MClass.sender.sendMessage(stringManager.colorBungee(result.replace("{PLAYER}", username)));
				logSystem.setLOG("Login/INFO", "FastLogin - " + result.replace("{PLAYER}", username));
			}
		}
	}
}
