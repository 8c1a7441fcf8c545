package net.melvetro.FastLogin;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives a stand-in (the proxy through stubs/proxy.sh, the Bukkit server through stubs/bukkit.sh) as
 * a person would: console lines in, printed lines out. Also reads MariaDB as the plugin's user.
 */
class StandIn implements AutoCloseable {

	final Process process;
	final List<String> lines = new ArrayList<String>();
	private final PrintWriter in;
	private int since = 0;

	StandIn(String... command) throws IOException {
		// stderr is merged so await and output see errors as well.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		in = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				}
			} catch (IOException e) {
			}
		});
		// As a daemon, the reader never keeps the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
	}

	/** The stand-in proxy on data folder dir; its config.yml, if given, is written first. */
	static StandIn proxy(Path dir, String configYml, String... accounts) throws IOException {
		Files.createDirectories(dir.resolve("plugins/FastLogin"));
		if (configYml != null) {
			Files.writeString(dir.resolve("plugins/FastLogin/config.yml"), configYml);
		}
		// accounts.txt is rewritten on every start, even with no names, so no list from an earlier
		// start remains.
		Files.write(dir.resolve("accounts.txt"), List.of(accounts));
		StandIn proxy = new StandIn("bash", "stubs/proxy.sh", dir.toString());
		// Returning only after the start line keeps sent lines from racing the plugin's start.
		proxy.await("Thank you for using my plugin!");
		return proxy;
	}

	/** A config.yml that points the plugin at its own database, dropped first, with more settings after. */
	static String config(String database, String... settings) throws SQLException {
		// Each caller gets a fresh database, so rows from earlier runs never show up.
		sql("DROP DATABASE IF EXISTS `" + database + "`");
		// For example, config("fl_toggle", "Login:", "  Premium:", "    isRequired: false") gives
		// the Database line followed by those three lines.
		return "MySQL:\n  Database: " + database + "\n" + String.join("\n", settings) + "\n";
	}

	/** The plugin's cache file in data folder dir. */
	static String cache(Path dir) throws IOException {
		return Files.readString(dir.resolve("plugins/FastLogin/caching/cache.yml"));
	}

	void send(String line) {
		in.println(line);
	}

	/** From now on, await looks only at lines printed after this call. */
	void mark() {
		synchronized (lines) {
			since = lines.size();
		}
	}

	/** Waits until a printed line (since the last mark) holds text, and returns the first such line. */
	String await(String text) {
		return await(text, 20);
	}

	String await(String text, int seconds) {
		// The deadline is fixed up front, so waking for non-matching lines does not extend the
		// wait.
		long end = System.currentTimeMillis() + seconds * 1000L;
		synchronized (lines) {
			while (true) {
				// Lines are rescanned on every pass and never used up, so the same text matches
				// the same line again until mark moves on.
				for (String line : lines.subList(since, lines.size())) {
					if (line.contains(text)) {
						return line;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					// The failure message lists every line, including those before the mark.
					fail("no line with \"" + text + "\" in:\n" + String.join("\n", lines));
				}
				try {
					// wait releases the lock so the reader can add lines; its notifyAll ends the
					// wait early.
					lines.wait(left);
				} catch (InterruptedException e) {
					fail(e);
				}
			}
		}
	}

	/** Every line printed so far. */
	String output() {
		synchronized (lines) {
			return String.join("\n", lines);
		}
	}

	/** Sends the stop line and waits for the stand-in to end. */
	void end(String line) throws InterruptedException {
		send(line);
		if (!process.waitFor(20, TimeUnit.SECONDS)) {
			fail("still running after " + line);
		}
	}

	@Override
	public void close() throws InterruptedException {
		// destroy, a wait of up to 20 seconds, and then destroyForcibly, which has no effect on a
		// process that has already ended.
		process.destroy();
		process.waitFor(20, TimeUnit.SECONDS);
		process.destroyForcibly().waitFor();
	}

	static Connection db() throws SQLException {
		// The URL names no database, so queries must qualify tables, as in fl_login.Users.
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/", "complements", "complements");
	}

	static void sql(String sql, String... params) throws SQLException {
		try (Connection con = db(); PreparedStatement statement = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			statement.execute();
		}
	}

	/** The first row of a query, its columns joined with "|", or null. */
	static String row(String sql, String... params) throws SQLException {
		try (Connection con = db(); PreparedStatement statement = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			ResultSet result = statement.executeQuery();
			if (!result.next()) {
				return null;
			}
			List<String> columns = new ArrayList<String>();
			for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
				// A SQL NULL column joins as "null"; for example, "progress|false|false".
				columns.add(result.getString(i));
			}
			return String.join("|", columns);
		}
	}
}
