/*
 * Runs the Bukkit server script through StandIn, types console commands such as join, register,
 * login and proxy, and checks the lines the addon prints or sends towards the proxy. Most tests
 * start the server with or without AuthMe through Java options. One test starts the proxy instead,
 * to check that a player cannot push a message onto the addon's channel through it.
 */
package net.melvetro.FastLogin;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Bukkit addon in the stand-in Bukkit server, with and without the AuthMe stand-in; the proxy's guard of its channel. */
class BukkitTest {

	private static StandIn server(String... javaOptions) throws Exception {
		// Example: server("-Dauthme=off") gives the command bash stubs/bukkit.sh -Dauthme=off;
		// server() gives just the script.
		String[] command = new String[javaOptions.length + 2];
		command[0] = "bash";
		command[1] = "stubs/bukkit.sh";
		System.arraycopy(javaOptions, 0, command, 2, javaOptions.length);
		return new StandIn(command);
	}

	@Test
	void withAuthMeTheBannerNamesIt() throws Exception {
		try (StandIn server = server()) {
			server.await("FastLogin 1.0 by ExampleDev");
			server.await("Auth System               AuthMe");
		}
	}

	@Test
	void withoutAuthMeTheAddonIsDisabled() throws Exception {
		try (StandIn server = server("-Dauthme=off")) {
			server.await("Can't load plugin because you don't have any of the supported authentication plugins.");
			server.await("If a plugin should be supported, please PM me via Spigot/ExampleDev");
			server.await("Disabling FastLogin v1.0");
			server.send("join Alice");
			// end waits for the server to exit, so the output is complete before it is checked for
			// any message to the proxy after the join.
			server.end("stop");
			assertFalse(server.output().contains("-> proxy"));
		}
	}

	@Test
	void aJoiningPlayerIsReportedAsAuthMeKnowsTheName() throws Exception {
		try (StandIn server = server()) {
			server.send("register Alice");
			server.send("join Alice");
			server.send("join Bob");
			// isRegistered carries name@true or name@false, here true for Alice, who was
			// registered first, and false for Bob.
			server.await("[Alice] -> proxy BungeeCord: SrL-FastLogin-info | isRegistered | Alice@true");
			server.await("[Bob] -> proxy BungeeCord: SrL-FastLogin-info | isRegistered | Bob@false");
		}
	}

	@Test
	void theProxyLogsInAnOnlinePlayerAtOnceAndAnotherWhenItJoins() throws Exception {
		try (StandIn server = server()) {
			server.send("join Alice");
			// Alice is online, so the auth request logs her in at once; Carl is not yet online, so
			// his login only happens after the join that follows, as loginQueue holds his name
			// until then.
			server.send("proxy Alice SrL-FastLogin-auth authPlayer Alice");
			server.await("[AuthMe] Alice logged in");
			server.send("proxy Alice SrL-FastLogin-auth authPlayer Carl");
			server.send("join Carl");
			server.await("[AuthMe] Carl logged in");
			// A forced login is also reported back to the proxy as hasLoggedEvent.
			server.await("[Carl] -> proxy BungeeCord: SrL-FastLogin-info | hasLoggedEvent | Carl");
		}
	}

	@Test
	void aPlayersOwnMessageOnTheAddonsChannelStopsAtTheProxy(@TempDir Path dir) throws Exception {
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_channel"))) {
			proxy.send("join Alice");
			proxy.await("[Alice] connected to");
			proxy.send("msg Alice Return SrL-FastLogin-auth authPlayer Alice");
			// The chat message goes after the channel message, so once its line is seen the
			// earlier one has had its turn, and its absence then means it was dropped.
			proxy.send("msg Alice Chat hello");
			proxy.await("[Alice] -> server Chat: hello");
			assertFalse(proxy.output().contains("-> server Return"));
		}
	}

	@Test
	void aTypedLoginIsReportedToTheProxy() throws Exception {
		try (StandIn server = server()) {
			server.send("join Bob");
			server.send("login Bob");
			server.await("[Bob] -> proxy BungeeCord: SrL-FastLogin-info | hasLoggedEvent | Bob");
		}
	}
}
