/* Stand-in for a Bukkit player (part of the Bukkit server stand-in): prints the plugin messages it sends to the proxy. */
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class Player {

    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Bukkit throws unless source registered this outgoing channel; here nothing is checked.
     */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        List<String> fields = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try {
            while (in.available() > 0) {
                fields.add(in.readUTF());
            }
        } catch (IOException ex) {
            fields.add("(unreadable)");
        }
        System.out.println("[" + name + "] -> proxy " + channel + ": " + String.join(" | ", fields));
    }
}
