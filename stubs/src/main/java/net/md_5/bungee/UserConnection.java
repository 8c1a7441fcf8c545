/*
 * Stand-in for the proxy's connected player (part of the BungeeCord stand-in): a ProxiedPlayer with
 * a name, permissions and the server it is on. Only the members the plugin calls are stood in for.
 */
package net.md_5.bungee;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

class UserConnection {

    final String name;
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    volatile boolean connected = true;
    private volatile Server server;
    final ProxiedPlayer player;

    UserConnection(String name, UUID uniqueId) {
        this.name = name;
        this.player = BungeeCord.answer(ProxiedPlayer.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getName": return name;
                case "getUniqueId": return uniqueId;
                case "sendMessage": BungeeCord.print("[" + name + "] " + BungeeCord.text(args[0])); return null;
                // Only the granted set is checked, and no PermissionCheckEvent is fired as the
                // real proxy fires one.
                case "hasPermission": return permissions.contains(args[0]);
                case "isConnected": return connected;
                case "getServer": return server;
                case "connect": connect((ServerInfo) args[0]); return null;
                case "disconnect": disconnect(BungeeCord.text(args[0])); return null;
                default: return BungeeCord.objectMethod(proxy, method, args, name);
            }
        });
    }

    /**
     * The server is switched at once, and no ServerConnectEvent is fired as the real proxy fires
     * one.
     */
    private void connect(ServerInfo info) {
        server = BungeeCord.answer(Server.class, (proxy, method, args) ->
            method.getName().equals("getInfo") ? info : BungeeCord.objectMethod(proxy, method, args, info.getName()));
        BungeeCord.print("[" + name + "] connected to " + info.getName());
    }

    /**
     * No PlayerDisconnectEvent is fired here, unlike the real proxy.
     */
    private void disconnect(String reason) {
        connected = false;
        BungeeCord.getInstance().players.remove(name, this);
        BungeeCord.print("[" + name + "] disconnected: " + reason);
    }
}
