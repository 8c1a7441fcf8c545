/*
 * Stand-in for the proxy's connection handler (part of the BungeeCord stand-in): the PendingConnection
 * of a joining player, with the private uniqueId field that plugins set by reflection.
 */
package net.md_5.bungee.connection;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.connection.PendingConnection;

public class InitialHandler implements PendingConnection {

    private final String name;
    private UUID uniqueId;
    private boolean onlineMode = false;
    private boolean connected = true;

    public InitialHandler(String name) {
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uniqueId; }
    /**
     * Unlike the real handler, setUniqueId and setOnlineMode accept calls at any time, with no
     * check of the login state or, for the UUID, of online mode.
     */
    @Override public void setUniqueId(UUID uuid) { this.uniqueId = uuid; }
    @Override public String getUUID() { return uniqueId == null ? null : uniqueId.toString().replace("-", ""); }
    @Override public boolean isOnlineMode() { return onlineMode; }
    @Override public void setOnlineMode(boolean onlineMode) { this.onlineMode = onlineMode; }
    @Override public boolean isConnected() { return connected; }

    @Override public void disconnect(String reason) {
        if (connected) {
            connected = false;
            System.out.println("[" + name + "] disconnected: " + ChatColor.stripColor(reason));
        }
    }
    @Override public void disconnect(BaseComponent... reason) { disconnect(BaseComponent.toLegacyText(reason)); }
    @Override public void disconnect(BaseComponent reason) { disconnect(reason.toLegacyText()); }

    @Override public int getVersion() { throw new UnsupportedOperationException(); }
    @Override public InetSocketAddress getVirtualHost() { throw new UnsupportedOperationException(); }
    @Override public ListenerInfo getListener() { throw new UnsupportedOperationException(); }
    @Override public boolean isLegacy() { throw new UnsupportedOperationException(); }
    @Override public InetSocketAddress getAddress() { throw new UnsupportedOperationException(); }
    @Override public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
