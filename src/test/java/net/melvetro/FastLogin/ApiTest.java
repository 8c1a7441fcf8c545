/*
 * Builds a small outside proxy plugin from Java source during the test, packs it as
 * plugins/ApiTest.jar next to FastLogin, then starts the proxy on that folder and asks
 * FastLoginAPI about three names through the plugin's api command. The jar must be in place before
 * StandIn.proxy starts the proxy, so installApiPlugin always runs first. Each answer is printed as
 * "api <name> <toggle> <account>" and awaited as console text.
 */
package net.melvetro.FastLogin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FastLoginAPI, asked by another proxy plugin as the README's example does. */
class ApiTest {

	/**
	 * A fresh folder for each test, holding the plugin source, its compiled classes and the
	 * proxy's data folder with plugins/.
	 */
	@TempDir
	Path dir;

	/**
	 * Compiled at run time, so a change to FastLoginAPI's method names or to
	 * MClass.plugin.premiumVerify breaks this test at compile time of this string, not of the test
	 * class.
	 */
	private static final String PLUGIN = "package apitest;\n"
		+ "import net.md_5.bungee.api.CommandSender;\n"
		+ "import net.md_5.bungee.api.plugin.Command;\n"
		+ "import net.md_5.bungee.api.plugin.Plugin;\n"
		+ "import net.melvetro.FastLogin.apis.FastLoginAPI;\n"
		+ "public class ApiPlugin extends Plugin {\n"
		+ "  public void onEnable() {\n"
		+ "    getProxy().getPluginManager().registerCommand(this, new Command(\"api\") {\n"
		+ "      public void execute(CommandSender sender, String[] args) {\n"
		+ "        FastLoginAPI api = net.melvetro.FastLogin.MClass.plugin.premiumVerify;\n"
		+ "        Boolean toggle = api.getToggleMode(args[0]);\n"
		+ "        Boolean account = api.verifiPlayerAccount(args[0]);\n"
		+ "        sender.sendMessage(\"api \" + args[0] + \" \" + toggle + \" \" + account);\n"
		+ "      }\n"
		+ "    });\n"
		+ "  }\n"
		+ "}\n";

	/** Compiles the plugin above against the plugin jar and the proxy API, into plugins/ApiTest.jar. */
	private void installApiPlugin() throws Exception {
		Path source = dir.resolve("src/apitest/ApiPlugin.java");
		Files.createDirectories(source.getParent());
		Files.writeString(source, PLUGIN);
		// The class path starts with the built plugin jar and adds each jar in stubs/target/lib,
		// all relative to the working directory, so the test expects to run from the project root
		// after both builds.
		StringBuilder classPath = new StringBuilder("plugin/target/FastLogin.jar");
		for (File lib : new File("stubs/target/lib").listFiles()) {
			classPath.append(File.pathSeparator).append(lib.getPath());
		}
		Path classes = Files.createDirectories(dir.resolve("classes"));
		// The compiler's return code is not checked; a failed compile shows up later as an api
		// command that never answers.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath.toString(), "-d", classes.toString(), source.toString());
		Files.createDirectories(dir.resolve("plugins"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("plugins/ApiTest.jar")))) {
			jar.putNextEntry(new JarEntry("bungee.yml"));
			// depends makes the proxy load ApiTest after FastLogin, so MClass.plugin is set when
			// the command runs.
			jar.write("name: ApiTest\nmain: apitest.ApiPlugin\ndepends: [FastLogin]\n".getBytes());
			// Copies every class in apitest, which also picks up the anonymous Command subclass
			// javac writes as its own file.
			for (File compiled : classes.resolve("apitest").toFile().listFiles()) {
				jar.putNextEntry(new JarEntry("apitest/" + compiled.getName()));
				jar.write(Files.readAllBytes(compiled.toPath()));
			}
		}
	}

	@Test
	void anotherPluginReadsTheToggleModeAndTheAccount() throws Exception {
		installApiPlugin();
		try (StandIn proxy = StandIn.proxy(dir, StandIn.config("fl_api"), "Notch")) {
			proxy.send("join Notch");
			proxy.send("join Steve");
			// The api queries are sent only after Steve's connection line appears, so the joins
			// have been handled first.
			proxy.await("[Steve] connected to");
			proxy.send("api Notch");
			proxy.await("api Notch true true");
			proxy.send("api Steve");
			proxy.await("api Steve false false");
			proxy.send("api Nobody");
			// A name that never joined still gets false as its toggle, but its account answer is
			// null, which string concatenation prints as "null".
			proxy.await("api Nobody false null");
		}
	}
}
