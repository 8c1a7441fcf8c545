/*
 * Drives the fl/fastlogin and premium/pr commands through the proxy console and as players,
 * checking the answers, the database row, the cache file and kicks. Settings are changed by
 * editing config.yml or lang.yml in the data folder and running fl reload. Permissions are granted
 * one by one with the perm console command, so each refusal and each allowed call can be seen in
 * turn.
 */
package net.melvetro.FastLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fl/fastlogin and premium/pr commands, from the console and as players. */
class CommandsTest {

	@TempDir
	Path dir;

	/** Replaces text in one of the plugin's files, as an admin would before fl reload. */
	private void edit(String file, String from, String to) throws Exception {
		Path path = dir.resolve("plugins/FastLogin/" + file);
		String text = Files.readString(path);
		// The file text is shown on failure, so a changed default makes the test fail instead of
		// silently editing nothing; replace changes every occurrence of from.
		assertTrue(text.contains(from), text);
		Files.writeString(path, text.replace(from, to));
	}

	/** The seconds a cooldown line names. */
	private int seconds(String line) {
		// Example: a line ending "ERROR You must wait other 27 seconds to use this commands."
		// gives 27; a line without that phrase makes parseInt throw.
		return Integer.parseInt(line.replaceAll(".*wait other (\\d+) seconds.*", "$1"));
	}

	@Test
	void theConsoleGetsSetsAndReloads() throws Exception {
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_cmd_console"), "Notch")) {
			proxy.send("join Notch");
			proxy.send("join Steve");
			proxy.await("[Steve] connected to AuthLobby002");
			proxy.send("fl");
			proxy.await("/fastlogin premium <set/get> <Player> ([true/false]) - Toggle premium mode for <Player>");
			proxy.await("/fastlogin reload - Reloads plugin's configuration and lenguage settings.");

			proxy.send("fl premium get Notch");
			proxy.await("PREMIUM Notch premium mode is disabled.");
			// p works as a short form of premium.
			proxy.send("fl p get Nobody");
			proxy.await("ERROR Player Nobody wasn't found in the database.");
			// an '_' in a name is a letter, not a wildcard matching the row of AbXc
			StandIn.sql("INSERT INTO fl_cmd_console.Users (Username, premiumLogin) VALUES ('AbXc', 'true'), ('Ab_c', 'false')");
			proxy.send("fl premium get Ab_c");
			proxy.await("PREMIUM Ab_c premium mode is disabled.");

			proxy.send("fl premium set Notch true");
			proxy.await("PREMIUM Notch premium mode set true");
			proxy.await("You were kicked because your premium login status has been changed.");
			// The kick reason carries the LOGIN prefix of the kick message.
			assertTrue(proxy.await("[Notch] disconnected:").contains("LOGIN"));
			assertEquals("true", StandIn.row("SELECT premiumLogin FROM fl_cmd_console.Users WHERE Username = 'Notch'"));
			// The cache entry is rewritten with the new premium login value, here
			// Notch:true:true:300.
			assertTrue(StandIn.cache(dir).contains("- Notch:true:true:300"));
			proxy.send("fl premium get Notch");
			proxy.await("PREMIUM Notch premium mode is enabled.");

			// Steve is not among the accounts, so setting premium mode for him is refused.
			proxy.send("fl premium set Steve true");
			proxy.await("LOGIN Feature only available for premium accounts.");
			proxy.send("fl premium set Notch maybe");
			proxy.await("ERROR Correct usage /fastlogin premium <set/get> <Player> [true/false].");

			// The apostrophe is doubled because lang.yml quotes the text in single quotes, where
			// YAML writes an apostrophe as two.
			edit("lang.yml", "wasn''t found in the database.", "is unknown here.");
			proxy.send("fl reload");
			proxy.await("RELOAD Reloading configuration and lang variables...");
			proxy.await("RELOAD Successfully reload.");
			proxy.send("fl premium get Nobody");
			proxy.await("ERROR Player Nobody is unknown here.");
		}
	}

	@Test
	void aPlayerNeedsThePermissionsAnAllowedServerAndNoCooldown() throws Exception {
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_cmd_player"), "Notch")) {
			proxy.send("join Notch");
			proxy.send("join Admin");
			proxy.await("[Admin] connected to AuthLobby002");
			proxy.send("as Admin fl");
			proxy.await("[Admin] ERROR You don't have permission.");

			proxy.send("perm Admin fastlogin.admin.maincommand");
			// Without the mark, the next await would match the permission refusal already printed
			// for the bare fl call.
			proxy.mark();
			proxy.send("as Admin fl premium set Notch true");
			proxy.await("[Admin] ERROR You don't have permission.");
			proxy.send("perm Admin fastlogin.admin.set");
			proxy.send("as Admin fl premium set Notch true");
			proxy.await("[Admin] PREMIUM Notch premium mode set true");
			proxy.await("[Notch] disconnected:");
			// An action other than set or get gets the usage error.
			proxy.send("as Admin fl premium put Notch true");
			proxy.await("[Admin] ERROR Correct usage /fastlogin premium <set/get> <Player> [true/false].");
			proxy.send("as Admin fl premium get Notch");
			proxy.await("[Admin] ERROR You don't have permission.");
			proxy.send("perm Admin fastlogin.admin.get");
			proxy.send("as Admin fl premium get Notch");
			proxy.await("[Admin] PREMIUM Notch premium mode is enabled.");

			// with a cooldown, the next call within it is refused, counting down each second
			edit("config.yml", "mainCommand:\n      Cooldown: 0", "mainCommand:\n      Cooldown: 30");
			proxy.send("perm Admin fastlogin.admin.reload");
			Thread.sleep(1500);
			proxy.send("as Admin fl reload");
			proxy.await("[Admin] RELOAD Successfully reload.");
			proxy.send("as Admin fl");
			// The first refusal right after reload should name about 30 seconds; the mark before
			// the second call keeps await from matching this first line again.
			int first = seconds(proxy.await("[Admin] ERROR You must wait other"));
			Thread.sleep(2500);
			proxy.mark();
			proxy.send("as Admin fl");
			int left = first - seconds(proxy.await("[Admin] ERROR You must wait other"));
			// Example: 29 seconds, then 27 after the 2.5 s sleep, gives left 2; 2 or 3 is allowed
			// for where the second ticks fall.
			assertTrue(first >= 29 && left >= 2 && left <= 3, first + " then " + left + " less");

			// the bypass permission skips the cooldown a premium get starts, not the others
			proxy.send("join Mod");
			proxy.send("perm Mod fastlogin.admin.maincommand");
			proxy.send("perm Mod fastlogin.admin.get");
			proxy.send("perm Mod fastlogin.admin.cooldown.bypass");
			// With the bypass permission, two premium gets in a row are both answered instead of
			// the second being refused.
			proxy.send("as Mod fl premium get Notch");
			proxy.await("[Mod] PREMIUM Notch premium mode is enabled.");
			proxy.send("as Mod fl premium get Nobody");
			proxy.await("[Mod] ERROR Player Nobody wasn't found in the database.");

			// on a blacklisted server, nothing runs
			edit("config.yml", "ServerBlacklist:\n      - none", "ServerBlacklist:\n      - AuthLobby");
			proxy.send("fl reload");
			proxy.await("Successfully reload.");
			proxy.send("as Mod fl");
			proxy.await("[Mod] ERROR Command not available in this server.");

			// the toggle, while premium login is required, and from the console
			proxy.send("as Mod pr");
			proxy.await("Premium login is required.");
			// From the console, pr answers that it is for players only.
			proxy.send("pr");
			proxy.await("FL Players only!");
		}
	}

	@Test
	void aPremiumPlayerTogglesItsOwnPremiumLogin() throws Exception {
		// Extra settings are appended after the MySQL block, here turning off the premium login
		// requirement so players can switch it themselves.
		String config = StandIn.config("fl_cmd_toggle", "Login:", "  Premium:", "    isRequired: false");
		try (StandIn proxy = StandIn.proxy(dir, config, "Notch")) {
			proxy.send("join Notch");
			proxy.await("[Notch] connected to AuthLobby002");
			proxy.send("as Notch premium");
			proxy.await("[Notch] ERROR You don't have permission.");
			proxy.send("perm Notch fastlogin.user.usage");
			proxy.send("as Notch premium");
			// kickOnPremiumConditionChange is on by default, so the toggle kicks Notch before
			// confirming.
			proxy.await("You were kicked because your premium login status has been changed.");
			proxy.await("[Notch] LOGIN You enabled fast login.");
			assertEquals("true", StandIn.row("SELECT premiumLogin FROM fl_cmd_toggle.Users WHERE Username = 'Notch'"));
			assertTrue(StandIn.cache(dir).contains("- Notch:true:true:300"));

			// With kicking turned off, the next toggle only answers and writes the row.
			edit("config.yml", "kickOnPremiumConditionChange: true", "kickOnPremiumConditionChange: false");
			proxy.send("fl reload");
			proxy.await("Successfully reload.");
			proxy.send("join Notch");
			proxy.await("[Notch] connected to Lobby002");
			// The permission is granted again before the toggle after Notch rejoins.
			proxy.send("perm Notch fastlogin.user.usage");
			proxy.send("as Notch pr");
			proxy.await("[Notch] LOGIN You disabled fast login.");
			assertEquals("false", StandIn.row("SELECT premiumLogin FROM fl_cmd_toggle.Users WHERE Username = 'Notch'"));
			proxy.send("as Notch pr");
			// The user command's cooldown refuses a second toggle right after the first with 30
			// seconds left.
			proxy.await("[Notch] ERROR You must wait other 30 seconds to use this commands.");

			// a player on a blacklisted server, and a cracked player
			proxy.send("join Steve");
			proxy.await("[Steve] connected to AuthLobby");
			proxy.send("join Alex");
			proxy.await("[Alex] connected to AuthLobby002");
			proxy.send("perm Steve fastlogin.user.usage");
			proxy.send("perm Alex fastlogin.user.usage");
			proxy.send("as Steve pr");
			proxy.await("[Steve] ERROR Command not available in this server.");
			proxy.send("as Alex pr");
			proxy.await("[Alex] LOGIN ");
			proxy.await("Premium login is required.");
			// Alex, who is not among the accounts, gets the LOGIN answer and the premium-required
			// message but is not kicked.
			assertFalse(proxy.output().contains("[Alex] disconnected"));
		}
	}
}
