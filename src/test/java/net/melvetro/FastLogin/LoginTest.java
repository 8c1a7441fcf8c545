/*
 * Starts the proxy with a database, a cache file or a proxy list prepared for each case, sends
 * joins, and checks where players land, the rows in Users, the cache file and the plugin's log.
 * Names passed to StandIn.proxy go to accounts.txt; those names are expected to be reported
 * PREMIUM when nothing else answers first. Some tests wait on timed work such as the per-minute
 * cache count-down or switching to another connection in proxy.yml.
 */
package net.melvetro.FastLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logins in the stand-in proxy: Mojang look-ups, rows, cache, routing, proxy rotation. */
class LoginTest {

	@TempDir
	Path dir;

	private String log() throws Exception {
		// The current log file of the plugin's data folder, read anew at each call.
		return Files.readString(dir.resolve("plugins/FastLogin/logs/lates.yml"));
	}

	/** A cache file with these entries, written before the first start. */
	private void writeCache(String... entries) throws Exception {
		Files.createDirectories(dir.resolve("plugins/FastLogin/caching"));
		// Example: writeCache("Gone:false:false:1", "Kept:true:false:5") writes inCaching: 2 and
		// both entries under CachingList; it has to run before the proxy starts so the plugin
		// reads it at startup.
		Files.writeString(dir.resolve("plugins/FastLogin/caching/cache.yml"), "Configuration:\n  Enable: true\n  Debug: true\n"
			+ "  Users:\n    inCaching: " + entries.length + "\n    maxCaching: 32\nCachingList:\n- " + String.join("\n- ", entries) + "\n");
	}

	@Test
	void aListedAndAnUnlistedNameJoinAndAreRoutedAndStored() throws Exception {
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_login"), "Notch")) {
			proxy.send("join Notch");
			proxy.await("FL [PREMIUM] Notch");
			proxy.await("[Notch] connected to Lobby002");
			proxy.await("[Notch] LOGIN You were logged as a premium user.");
			proxy.await("[Notch] LOGIN ");
			proxy.send("join Steve");
			proxy.await("FL [CRACKED] Steve");
			proxy.await("[Steve] connected to AuthLobby002");
			proxy.await("[Steve] LOGIN You were logged as a cracked user.");
			proxy.await(" You were logged as cracked user because it's your first login.");
			proxy.await("[Steve] The next time you will be logged as premium.");

			// The UUID a Minecraft server gives a player in offline mode: the name-based UUID of
			// "OfflinePlayer:" plus the name.
			UUID offline = UUID.nameUUIDFromBytes("OfflinePlayer:Notch".getBytes(StandardCharsets.UTF_8));
			assertEquals(offline + "|true|false", StandIn.row("SELECT UUID, isPremium, premiumLogin FROM fl_login.Users WHERE Username = 'Notch' AND loginDate IS NOT NULL"));
			// Steve's row keeps the text progress as its UUID, with both flags false.
			assertEquals("progress|false|false", StandIn.row("SELECT UUID, isPremium, premiumLogin FROM fl_login.Users WHERE Username = 'Steve'"));
			assertTrue(StandIn.cache(dir).contains("- Notch:true:false:300"));
			assertTrue(StandIn.cache(dir).contains("- Steve:false:false:300"));

			// a second join of a known name is answered from the cache
			proxy.send("leave Notch");
			proxy.send("join Notch");
			proxy.await("[Notch] connected to Lobby");
			assertTrue(log().contains("The player \"Notch\" exists in the cache"));
		}
	}

	@Test
	void whilePremiumLoginIsNotRequiredAPremiumNameReachesTheLobbyOnlyWithPremiumLoginOn() throws Exception {
		String config = StandIn.config("fl_toggle", "Login:", "  Premium:", "    isRequired: false");
		try (StandIn proxy = StandIn.proxy(dir, config, "Notch")) {
			proxy.send("join Notch");
			proxy.await("[Notch] connected to AuthLobby002");
			proxy.send("fl premium set Notch true");
			proxy.await("[Notch] disconnected:");
			assertEquals("true", StandIn.row("SELECT premiumLogin FROM fl_toggle.Users WHERE Username = 'Notch'"));
			proxy.send("join Notch");
			proxy.await("[Notch] connected to Lobby002");
		}
	}

	@Test
	void serverListsAreTakenInTurnAndTheProxyMovesOnWhenItsLookUpsRunDown() throws Exception {
		// the last entry, taken first, is dead: the one before it is tried 5 seconds later
		Files.createDirectories(dir.resolve("plugins/FastLogin"));
		// The last entry names port 9, where the connection fails, so the plugin starts with 8118.
		Files.writeString(dir.resolve("plugins/FastLogin/proxy.yml"), "Proxys:\n- 127.0.0.1:8080\n- 127.0.0.1:8118\n- 127.0.0.1:9\n");
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_rotation"))) {
			proxy.await("Attempt [127.0.0.1], the connection could not be continued");
			proxy.await("Used proxy 127.0.0.1:8118");
			// Nine cracked joins in a row use up look-ups through 8118, after which the plugin has
			// to switch to 8080.
			for (int i = 1; i <= 9; i++) {
				proxy.send("join Cracked" + i);
				proxy.await("FL [CRACKED] Cracked" + i);
			}
			proxy.await("proxy 8118: CONNECT api.mojang.com:443");
			proxy.await("[Cracked1] connected to AuthLobby002");
			proxy.await("[Cracked2] connected to AuthLobby");
			proxy.await("[Cracked3] connected to AuthLobby002");
			// The switch may come some seconds after the joins, so this wait is set to 5 seconds.
			proxy.await("Used proxy 127.0.0.1:8080", 5);
			Thread.sleep(1000); // the log line is written after the console line
			assertTrue(log().contains("FastLogin - Establishing a new connection"));
		}
	}

	@Test
	void aPlayerIsRefusedWhileNoProxyConnectionIsSet() throws Exception {
		// With the Mojang proxy connection disabled, every join is refused with the
		// internal-connection message.
		String config = StandIn.config("fl_noproxy", "Functions:", "  Proxy:", "    Enable: false");
		try (StandIn proxy = StandIn.proxy(dir, config)) {
			proxy.await("Secure connection Canceled");
			proxy.send("join Steve");
			proxy.await("An internal connection with mojang was not established.");
			// end waits for the process to exit, so the output checked next is complete.
			proxy.end("end");
			assertTrue(proxy.output().contains("[Steve] disconnected: FastLogin"));
			assertFalse(proxy.output().contains("[Steve] connected to"));
		}
	}

	@Test
	void theCacheIsReadBeforeTheDatabaseAndTheDatabaseBeforeMojang() throws Exception {
		// Each name is answered by a different source: Cached is premium in the cache but cracked
		// in the database, so PREMIUM shows the cache is read first; Stored is an account but
		// cracked in the database, so CRACKED shows the database comes before the look-up; Listed
		// is premium only in the database.
		writeCache("Cached:true:false:300");
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_order"), "Stored")) {
			StandIn.sql("INSERT INTO fl_order.Users (Username, isPremium) VALUES ('Cached', 'false'), ('Stored', 'false'), ('Listed', 'true')");
			proxy.send("join Cached");
			proxy.await("FL [PREMIUM] Cached");
			proxy.send("join Stored");
			proxy.await("FL [CRACKED] Stored");
			proxy.send("join Listed");
			proxy.await("FL [PREMIUM] Listed");
		}
	}

	@Test
	void everyMinuteEachCacheEntryCountsDownAndIsRemovedAtZero() throws Exception {
		// Gone starts at 1 and Kept at 5; one count-down leaves Gone at 0, so it is removed, and
		// Kept at 4.
		writeCache("Gone:false:false:1", "Kept:true:false:5");
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_cache"))) {
			// One minute plus margin, so at least one count-down has run.
			proxy.await("Some data has been removed from the cache", 75);
			Thread.sleep(1000); // the file is saved once the whole list has counted down
			proxy.end("end");
		}
		assertFalse(StandIn.cache(dir).contains("Gone"));
		assertTrue(StandIn.cache(dir).contains("- Kept:true:false:4"));
		// The count of cached entries drops from 2 to 1 once Gone is removed.
		assertTrue(StandIn.cache(dir).contains("inCaching: 1"));
	}
}
