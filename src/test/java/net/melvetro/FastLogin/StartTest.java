/*
 * Checks the proxy's start and stop: the default files and table written to an empty data folder,
 * the banner and commands, a start that fails on a bad MySQL password, and the archiving of the
 * previous log on a second start. Each test uses its own temporary data folder and reads the files
 * the plugin wrote after the proxy has exited.
 */
package net.melvetro.FastLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: files, database, commands and banner; a failed MySQL connection; the log archive. */
class StartTest {

	@TempDir
	Path dir;

	@Test
	void enablingOnAnEmptyFolderWritesTheFilesCreatesTheTableAndShowsTheBanner() throws Exception {
		// Dropping the default database makes the start create the Users table from nothing.
		StandIn.sql("DROP DATABASE IF EXISTS FastLogin");
		// A null config leaves the folder empty, so the plugin writes its own default config.yml.
		try (StandIn proxy = StandIn.proxy(dir, null)) {
			proxy.await("The connection to MySQL was established correctly");
			proxy.await("Proxy connection : 127.0.0.1:8118");
			assertTrue(proxy.output().contains("Premium login required          true"));
			assertTrue(proxy.output().contains("Stop the server without MySQL   true"));

			proxy.send("fastlogin");
			proxy.await("/fastlogin premium <set/get> <Player> ([true/false])");
			proxy.send("pr");
			proxy.await("FL Players only!");
			proxy.end("end");
			proxy.await("FastLogin - deactivated correctly.");
		}
		Path data = dir.resolve("plugins/FastLogin");
		String config = Files.readString(data.resolve("config.yml"));
		assertTrue(config.contains("Username: complements"), config);
		assertTrue(config.contains("- Lobby002"), config);
		assertTrue(Files.readString(data.resolve("lang.yml")).contains("'&9&lFL &7[&5PREMIUM&7] &e{PLAYER}'"));
		assertTrue(Files.readString(data.resolve("proxy.yml")).contains("- 127.0.0.1:8118"));
		assertTrue(Files.readString(data.resolve("caching/cache.yml")).contains("maxCaching: 32"));
		assertTrue(Files.readString(data.resolve("logs/lates.yml")).contains("The table has been created or loaded correctly."));
		// COUNT(*) always returns one row when the table exists; a missing table makes the query
		// throw instead.
		assertNotNull(StandIn.row("SELECT COUNT(*) FROM FastLogin.Users"));
	}

	@Test
	void aWrongMySQLPasswordStopsTheProxy() throws Exception {
		Files.createDirectories(dir.resolve("plugins/FastLogin"));
		Files.writeString(dir.resolve("plugins/FastLogin/config.yml"), "MySQL:\n  Password: wrong\n");
		// StandIn.proxy is not used here because it waits for the startup line, which never comes
		// when MySQL fails.
		try (StandIn proxy = new StandIn("bash", "stubs/proxy.sh", dir.toString())) {
			proxy.await("Failed the connection to mysql, check the log file");
			// The proxy stops by itself after the failed connection; waitFor returns false if it
			// is still running after 20 seconds.
			assertTrue(proxy.process.waitFor(20, TimeUnit.SECONDS));
			assertFalse(proxy.output().contains("Thank you for using my plugin!"));
		}
		assertTrue(Files.readString(dir.resolve("plugins/FastLogin/logs/lates.yml")).contains("[MySQLConnection/ERROR]"));
	}

	@Test
	void aSecondStartZipsThePreviousLogWhenOldLogsAreKept() throws Exception {
		// Old logs are kept and compressed, so the second start should archive the first start's
		// log rather than delete it.
		String config = StandIn.config("fl_start_logs", "Functions:", "  Logs:", "    removeOldsLogs: false", "    Compress: true");
		try (StandIn proxy = StandIn.proxy(dir, config)) {
			proxy.end("end");
		}
		assertTrue(Files.readString(dir.resolve("plugins/FastLogin/logs/lates.yml")).contains("Plugin startup."));
		// A null config keeps the config.yml from the first start, with its database and log
		// settings.
		try (StandIn proxy = StandIn.proxy(dir, null)) {
			proxy.end("end");
		}
		// yyy formats the full year, as yyyy would; the date is taken in the Buenos Aires zone to
		// match the archive name the plugin writes.
		SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("America/Buenos_Aires"));
		Path logs = dir.resolve("plugins/FastLogin/logs");
		// The archive is today's date with -1 appended, and only the zip of it may exist, holding
		// the old log under the .yml name.
		String archive = format.format(new Date()) + "-1";
		assertFalse(Files.exists(logs.resolve(archive + ".yml")));
		try (ZipFile zip = new ZipFile(logs.resolve(archive + ".zip").toFile())) {
			assertEquals(archive + ".yml", zip.entries().nextElement().getName());
		}
		// lates.yml is then the new start's log, again starting with the startup line.
		assertTrue(Files.readString(logs.resolve("lates.yml")).contains("Plugin startup."));
	}
}
