/*
 * Stand-in for a Bukkit server, which no registry here serves: no world and no network, only the
 * members the addon calls. Its main loads the plugin jar named by its argument (plugin.yml's main
 * class), with a stand-in AuthMe plugin unless -Dauthme=off, then reads console lines from standard
 * input:
 *   join NAME                 a player joins (PlayerJoinEvent)
 *   proxy NAME FIELD...       a plugin message from the proxy on channel Return through NAME's connection
 *   register NAME             the AuthMe stand-in registers that account
 *   login NAME                that player logs in through AuthMe
 *   stop
 * It prints what the console is sent and each plugin message a player sends to the proxy.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

import fr.xephi.authme.api.v3.AuthMeApi;

public final class Bukkit {

    private static final PluginManager pluginManager = new PluginManager();
    private static final Messenger messenger = new Messenger();
    private static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final Map<String, Player> players = new ConcurrentHashMap<>();

    public static PluginManager getPluginManager() { return pluginManager; }
    public static Messenger getMessenger() { return messenger; }
    public static ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Case-sensitive here; Bukkit's getPlayerExact ignores case.
     */
    public static Player getPlayerExact(String name) { return players.get(name); }

    public static void main(String[] args) throws Exception {
        if (!"off".equals(System.getProperty("authme"))) {
            pluginManager.enable(new JavaPlugin() { }, new PluginDescriptionFile("AuthMe", "stand-in", null));
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Bukkit.class.getClassLoader());
        PluginDescriptionFile description = PluginDescriptionFile.load(loader.getResourceAsStream("plugin.yml"));
        pluginManager.enable((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(), description);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" ");
            if (words[0].equals("join") && words.length == 2) {
                players.put(words[1], new Player(words[1]));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            } else if (words[0].equals("proxy") && words.length > 2 && players.containsKey(words[1])) {
                messenger.receive("Return", players.get(words[1]), fields(words));
            } else if (words[0].equals("register") && words.length == 2 && AuthMeApi.getInstance() != null) {
                AuthMeApi.getInstance().registerPlayer(words[1]);
            } else if (words[0].equals("login") && words.length == 2 && AuthMeApi.getInstance() != null && players.containsKey(words[1])) {
                AuthMeApi.getInstance().forceLogin(players.get(words[1]));
            } else if (!line.trim().isEmpty()) {
                System.out.println("Unknown command: " + line);
            }
        }
        // Plugins are not disabled before exit, unlike a Bukkit server, which calls each plugin's
        // onDisable when it stops.
        System.out.println("Server stopped.");
        System.exit(0);
    }

    /** The message's fields after "proxy NAME", each written with writeUTF. */
    private static byte[] fields(String[] words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 2; i < words.length; i++) {
            out.writeUTF(words[i]);
        }
        return bytes.toByteArray();
    }
}
