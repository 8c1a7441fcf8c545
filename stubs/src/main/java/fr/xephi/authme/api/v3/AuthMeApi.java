/*
 * Stand-in for AuthMe's API, which no registry here serves: the accounts registered in this run, and
 * logins, each printed and followed by AuthMe's LoginEvent. getInstance() is null while the AuthMe
 * stand-in plugin is not loaded (-Dauthme=off).
 */
package fr.xephi.authme.api.v3;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import fr.xephi.authme.events.LoginEvent;

/**
 * Unlike AuthMe's registerPlayer(name, password), this takes no password and returns nothing.
 */
public class AuthMeApi {

    private static final AuthMeApi instance = new AuthMeApi();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();

    public static AuthMeApi getInstance() {
        return Bukkit.getPluginManager().getPlugin("AuthMe") == null ? null : instance;
    }

    public boolean isRegistered(String playerName) {
        return registered.contains(playerName.toLowerCase());
    }

    public void registerPlayer(String playerName) {
        registered.add(playerName.toLowerCase());
        System.out.println("[AuthMe] " + playerName + " registered");
    }

    public void forceLogin(Player player) {
        System.out.println("[AuthMe] " + player.getName() + " logged in");
        Bukkit.getPluginManager().callEvent(new LoginEvent(player));
    }
}
