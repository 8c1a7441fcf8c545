/*
 * Stand-in for the BungeeCord proxy, which no registry here serves: a plain proxy with no network,
 * built on the real API (net.md-5:bungeecord-api). Its main loads plugins/*.jar through the API's
 * PluginManager, then reads console lines from standard input:
 *   join NAME        a player connects (PreLoginEvent, LoginEvent, PostLoginEvent, ServerConnectEvent)
 *   perm NAME NODE   grants a permission to a connected player
 *   as NAME LINE     that player types /LINE
 *   leave NAME       that player disconnects
 *   msg NAME CHANNEL FIELD...  that player's client sends a plugin message (PluginMessageEvent); the
 *                    proxy passes it on to the player's server unless a plugin cancels it
 *   end              plugins disabled, the proxy stops
 *   any other line   a console command
 * It prints what the console is sent, "[NAME] text" for what a player is sent, colours stripped.
 * Settings (system properties): servers, the backend server names, comma-separated; mojang.accounts
 * and mojang.keystore start the Mojang profile stand-in (stubs.mojang.ProfileServer); proxies, the
 * comma-separated ports on which an HTTP proxy stand-in (stubs.proxy.HttpProxy) listens.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.scheduler.BungeeScheduler;
import stubs.mojang.ProfileServer;
import stubs.proxy.HttpProxy;

/**
 * Name lookups in this map are case-sensitive, unlike the real proxy, whose player map ignores
 * case.
 */
public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    final Map<String, UserConnection> players = new ConcurrentHashMap<>();
    private final CommandSender console = answer(CommandSender.class, (proxy, method, args) -> {
        switch (method.getName()) {
            case "getName": return "CONSOLE";
            case "sendMessage": print(text(args[0])); return null;
            case "hasPermission": return true;
            default: return objectMethod(proxy, method, args, "CONSOLE");
        }
    });

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("mojang.accounts") != null) {
            ProfileServer.start(new File(System.getProperty("mojang.accounts")), new File(System.getProperty("mojang.keystore")));
        }
        for (String port : System.getProperty("proxies", "").split(",")) {
            if (!port.isEmpty()) {
                HttpProxy.start(Integer.parseInt(port));
            }
        }
        BungeeCord bungee = new BungeeCord();
        ProxyServer.setInstance(bungee);
        for (String name : System.getProperty("servers", "Lobby,Lobby002,AuthLobby,AuthLobby002").split(",")) {
            bungee.servers.put(name, answer(ServerInfo.class, (proxy, method, a) ->
                method.getName().equals("getName") ? name : objectMethod(proxy, method, a, name)));
        }
        bungee.getPluginsFolder().mkdirs();
        bungee.pluginManager.detectPlugins(bungee.getPluginsFolder());
        bungee.pluginManager.loadPlugins();
        bungee.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("end")) {
            try {
                bungee.consoleLine(line.trim());
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        bungee.stop();
    }

    private void consoleLine(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("perm") && words.length == 3 && players.containsKey(words[1])) {
            players.get(words[1]).permissions.add(words[2]);
        } else if (words[0].equals("as") && words.length == 3 && players.containsKey(words[1])) {
            if (!pluginManager.dispatchCommand(players.get(words[1]).player, words[2])) {
                print("[" + words[1] + "] unknown command: " + words[2]);
            }
        } else if (words[0].equals("msg") && words.length == 3 && players.containsKey(words[1])) {
            pluginMessage(players.get(words[1]).player, words[2].split(" "));
        } else if (words[0].equals("leave") && words.length == 2) {
            players.remove(words[1]);
        } else if (!line.isEmpty() && !pluginManager.dispatchCommand(console, line)) {
            print("Unknown command: " + line);
        }
    }

    /** A player connects, through the events the real proxy calls, in its order. */
    private void join(String name) {
        InitialHandler connection = new InitialHandler(name);
        // Both login events are called synchronously and their done callbacks do nothing, so
        // joining goes on as soon as callEvent returns; the real proxy waits for every intent that
        // plugins register on these async events.
        PreLoginEvent preLogin = pluginManager.callEvent(new PreLoginEvent(connection, (result, error) -> { }));
        if (preLogin.isCancelled()) {
            connection.disconnect(preLogin.getReason());
        }
        if (!connection.isConnected()) {
            return;
        }
        LoginEvent login = pluginManager.callEvent(new LoginEvent(connection, (result, error) -> { }));
        if (login.isCancelled()) {
            connection.disconnect(login.getReason());
        }
        if (!connection.isConnected()) {
            return;
        }
        if (connection.getUniqueId() == null) {
            connection.setUniqueId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        UserConnection user = new UserConnection(name, connection.getUniqueId());
        players.put(name, user);
        pluginManager.callEvent(new PostLoginEvent(user.player));
        // The first configured server is always the join target, where the real proxy picks it
        // from the listener's priority list.
        ServerConnectEvent connect = pluginManager.callEvent(new ServerConnectEvent(user.player,
            servers.values().iterator().next(), ServerConnectEvent.Reason.JOIN_PROXY));
        if (!connect.isCancelled() && user.connected) {
            user.player.connect(connect.getTarget());
        }
    }

    @Override
    public void stop() {
        for (Plugin plugin : new ArrayList<>(pluginManager.getPlugins())) {
            plugin.onDisable();
            scheduler.cancel(plugin);
        }
        print("Proxy stopped.");
        System.exit(0);
    }

    /** A plugin message from a player's client: fields as the addon's DataInputStream reads them. */
    private void pluginMessage(ProxiedPlayer player, String[] channelAndFields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (int i = 1; i < channelAndFields.length; i++) {
                out.writeUTF(channelAndFields[i]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PluginMessageEvent event = pluginManager.callEvent(new PluginMessageEvent(player, player.getServer(), channelAndFields[0], bytes.toByteArray()));
        if (!event.isCancelled()) {
            print("[" + player.getName() + "] -> server " + channelAndFields[0] + ": "
                + String.join(" | ", Arrays.copyOfRange(channelAndFields, 1, channelAndFields.length)));
        }
    }

    @Override
    public void stop(String reason) {
        print("Stopping the proxy: " + text(reason));
        stop();
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** The plain text of a message argument: a String, a component or components. */
    static String text(Object message) {
        if (message instanceof BaseComponent[]) {
            return BaseComponent.toPlainText((BaseComponent[]) message);
        }
        if (message instanceof BaseComponent) {
            return ((BaseComponent) message).toPlainText();
        }
        return ChatColor.stripColor(String.valueOf(message));
    }

    static <T> T answer(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** Identity equality and hashing for the stand-in objects; any other method is not stood in for. */
    static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        switch (method.getName()) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return name;
            default: throw new UnsupportedOperationException(method.getName() + " is not stood in for");
        }
    }

    /**
     * These are fixed texts, where the real proxy reports "BungeeCord" and its build version.
     */
    @Override public String getName() { return "BungeeCord stand-in"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * Returns the key itself and ignores args, where the real proxy looks the key up in its
     * message bundle and formats it with the args.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() {
        Collection<ProxiedPlayer> online = new ArrayList<>();
        for (UserConnection user : players.values()) {
            online.add(user.player);
        }
        return online;
    }
    /**
     * Only an exact, case-sensitive name matches, unlike the real proxy.
     */
    @Override public ProxiedPlayer getPlayer(String name) {
        UserConnection user = players.get(name);
        return user == null ? null : user.player;
    }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    /**
     * Always empty, where the real proxy returns the disabled commands from its configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() {
        // every setting at its type's default: no command logging, no limits
        return answer(ProxyConfig.class, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
            : method.getReturnType() == int.class ? 0 : null);
    }

    /**
     * Each of these throws UnsupportedOperationException, where the real proxy does the work: it
     * looks players up by UUID, registers channels, broadcasts, counts players and builds server
     * entries.
     */
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
}
