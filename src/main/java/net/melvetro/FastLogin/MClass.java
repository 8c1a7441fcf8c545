/*
 * Starts the plugin on the BungeeCord proxy: onEnable stores the instance in a static field, loads
 * the YAML files through configManager, then runs the caching, logging, database, cooldown and
 * proxy-connection setup calls in a fixed order. changeCachingArrayList registers one command
 * object per configured alias. It also copies message and command lists out of the loaded
 * configuration into static fields of the listener and command classes. welcomeMessage builds a
 * summary of five boolean settings and schedules a console banner four seconds later, which also
 * prints whatever has been put into successMessage and errorMessage by then.
 */
package net.melvetro.FastLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Plugin;
import net.melvetro.FastLogin.DBSystem.MySQL_Connection;
import net.melvetro.FastLogin.apis.FastLoginAPI;
import net.melvetro.FastLogin.listener.Login;
import net.melvetro.FastLogin.listener.postLogin;
import net.melvetro.FastLogin.listener.preLogin;
import net.melvetro.FastLogin.listener.serverConnect;
import net.melvetro.FastLogin.security.cachingData;
import net.melvetro.FastLogin.security.logSystem;
import net.melvetro.FastLogin.security.proxyConnection;
import net.melvetro.FastLogin.utils.cooldownSystem;
import net.melvetro.FastLogin.utils.sendingMessageCooldown;
import net.melvetro.FastLogin.utils.stringManager;

/**
 * Plugin entry point loaded by the proxy; its state is kept in static fields so other classes
 * reach it through MClass.plugin and the lists below.
 */
public class MClass extends Plugin {
		
    public FastLoginAPI premiumVerify;
    /**
     * Set at the start of onEnable; configManager reads it during its own static initialisation,
     * so it must be non-null before configManager is first used.
     */
    public static MClass plugin;
    /**
     * Resolved once when this class is loaded; every console line written in this file goes
     * through it.
     */
    public static CommandSender sender = BungeeCord.getInstance().getConsole();
	public static Boolean useSQLite = false;
	/**
	 * Label-to-value pairs for the startup banner. Being a HashMap, the banner lines come out in
	 * hash order, not in the order they are put in.
	 */
	private static Map<String, String> list = new HashMap<String, String>();
	/**
	 * Printed after the banner; an entry containing @ is split there and each piece is sent as its
	 * own console line.
	 */
	public static List<String> successMessage = new ArrayList<String>();
	/**
	 * Printed after successMessage, one entry per line, with no splitting.
	 */
	public static List<String> errorMessage = new ArrayList<String>();
	
    @SuppressWarnings("deprecation")
	public void onEnable() {
    	// Must come first: configManager's static field mainFolder calls
    	// MClass.plugin.getDataFolder() when that class is first loaded, which happens on the next
    	// line, and a null plugin there would make its initialiser fail.
    	plugin = this;
    	
    	// changeCachingArrayList and welcomeMessage read configManager.config and
    	// configManager.lang, so this has to run before them.
    	configManager.setup();
		cachingData.setup();
		cachingData.initializeCacheDB();
		writeFileConfiguration.setup();
		logSystem.setup();
		MySQL_Connection.connect();
		cooldownSystem.startCooldownSystem();
		premiumVerify = new FastLoginAPI();
		// Runs before the listeners are registered, so the static message lists they use are
		// already filled when the first event can reach them.
		changeCachingArrayList();
		
		getProxy().getPluginManager().registerListener(this, new preLogin());  
		getProxy().getPluginManager().registerListener(this, new postLogin());
		getProxy().getPluginManager().registerListener(this, new serverConnect());
		getProxy().getPluginManager().registerListener(this, new Login());

		// Only fills the map and schedules the banner; it returns without waiting for the output.
		welcomeMessage();

		proxyConnection.establishConnection();
		proxyConnection.changeNewConnection();
		
        // Written last, after every setup call above has returned.
        logSystem.setLOG("MClass/INFO", "Plugin startup.");
    }
    
    
	/**
	 * Called once from onEnable. Registers one command object per alias listed under each command
	 * key, then assigns lang.yml message lists and config.yml command, permission and blacklist
	 * lists to static fields. configManager.reloadCaching repeats the same assignments on reload,
	 * so a key changed here needs the same change there.
	 */
	private void changeCachingArrayList() {
		
		for(String cmd : configManager.config.getStringList("Plugin.Commands.togglePremiumMode.Commands")) {
			BungeeCord.getInstance().getPluginManager().registerCommand(plugin, new premiumToggleCommand(cmd));
		}
		
		for(String cmd : configManager.config.getStringList("Plugin.Commands.mainCommand.Commands")) {
			BungeeCord.getInstance().getPluginManager().registerCommand(plugin, new mainCommand(cmd));
		}
		
		Login.loginPremium = configManager.lang.getStringList("Console.Login.Premium");
		Login.loginCracked = configManager.lang.getStringList("Console.Login.Cracked");
		
		sendingMessageCooldown.loginPremiumSendPlayer = configManager.lang.getStringList("Premium.login.Premium");
		sendingMessageCooldown.loginCrackedSendPlayer = configManager.lang.getStringList("Premium.login.Cracked");
		sendingMessageCooldown.firstLogin = configManager.lang.getStringList("Premium.firstLogin");
		
		premiumToggleCommand.notAvailableInThisServer = configManager.lang.getStringList("Commands.notAvailableInThisServer");
		premiumToggleCommand.CountdownMessage = configManager.lang.getStringList("Commands.Cooldown");
		premiumToggleCommand.premiumLoginEnable = configManager.lang.getStringList("Premium.loginAsPremium.Enable");
		premiumToggleCommand.premiumLoginDisable = configManager.lang.getStringList("Premium.loginAsPremium.Disable");
		premiumToggleCommand.correctUsage =  configManager.lang.getStringList("Commands.mainCommand.premium.correctUsage");
		premiumToggleCommand.noPermission = configManager.lang.getStringList("Error.NoPermission");
		premiumToggleCommand.playerOnly = configManager.lang.getStringList("Console.playerOnly");
		premiumToggleCommand.isRequired = configManager.lang.getStringList("Premium.loginAsPremium.isRequired");
		premiumToggleCommand.kickOnPremiumConditionChange = configManager.lang.getStringList("Premium.kickOnPremiumConditionChange");
		premiumToggleCommand.loginAsPremium = configManager.lang.getStringList("Cracked.loginAsPremium");

		// Command names and permissions are lowercased by stringManager.convertToLowerCase; the
		// server blacklist below is kept as written.
		premiumToggleCommand.togglePremiumMode = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.togglePremiumMode.Commands"));
		premiumToggleCommand.togglePremiumMode_perms = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.togglePremiumMode.Permissions"));
		premiumToggleCommand.togglePremiumMode_Blacklist = configManager.config.getStringList("Plugin.Commands.togglePremiumMode.ServerBlacklist");
		
		mainCommand.notAvailableInThisServer = configManager.lang.getStringList("Commands.notAvailableInThisServer");
		mainCommand.CountdownMessage = configManager.lang.getStringList("Commands.Cooldown");
		mainCommand.correctUsage =  configManager.lang.getStringList("Commands.mainCommand.premium.correctUsage");
		mainCommand.mainCommand_main = configManager.lang.getStringList("Commands.mainCommand.main");
		mainCommand.mainCommand_premium_get_true =  configManager.lang.getStringList("Commands.mainCommand.premium.get.true");
		mainCommand.mainCommand_premium_get_false =  configManager.lang.getStringList("Commands.mainCommand.premium.get.false");
		mainCommand.mainCommand_premium_set_true =  configManager.lang.getStringList("Commands.mainCommand.premium.set.true");
		mainCommand.mainCommand_premium_set_false =  configManager.lang.getStringList("Commands.mainCommand.premium.set.false");
		mainCommand.mainCommand_reload_start =  configManager.lang.getStringList("Commands.mainCommand.reload.start");
		mainCommand.mainCommand_reload_end =  configManager.lang.getStringList("Commands.mainCommand.reload.end");
		mainCommand.noPermission = configManager.lang.getStringList("Error.NoPermission");
		mainCommand.PlayerNotFound = configManager.lang.getStringList("Error.PlayerNotFound");
		mainCommand.playerOnly = configManager.lang.getStringList("Console.Login.playerOnly");
		mainCommand.isRequired = configManager.lang.getStringList("Premium.loginAsPremium.isRequired");
		mainCommand.kickOnPremiumConditionChange = configManager.lang.getStringList("Premium.kickOnPremiumConditionChange");
		mainCommand.crackedLogin = configManager.lang.getStringList("Cracked.login");
		mainCommand.loginAsPremium = configManager.lang.getStringList("Cracked.loginAsPremium");

		mainCommand.mainCommand = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.Commands"));
		mainCommand.mainCommand_perms = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.Permissions"));
		mainCommand.mainCommand_Blacklist = configManager.config.getStringList("Plugin.Commands.mainCommand.ServerBlacklist");
		
		mainCommand.mainCommand_premium = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.args.premium.args"));
		mainCommand.mainCommand_perms_premium_get = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.args.premium.perms.get"));
		mainCommand.mainCommand_perms_premium_set = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.args.premium.perms.set"));
		
		mainCommand.mainCommand_reload = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.args.reload.args"));
		mainCommand.mainCommand_perms_reload = stringManager.convertToLowerCase(configManager.config.getStringList("Plugin.Commands.mainCommand.args.reload.perms"));
		
		// Server lists for the serverConnect listener, one for premium logins and one for cracked
		// logins, both from config.yml.
		serverConnect.serverLobbyList = configManager.config.getStringList("Login.Premium.defaultServer");
		serverConnect.serverAuthList = configManager.config.getStringList("Login.Cracked.defaultServer");
	}
	
	/**
	 * Each of the five config booleans is turned into display text by stringManager.replaceBoolean
	 * before being stored as a banner value.
	 */
	private void welcomeMessage() {
		
		list.put("&3Premium login required", stringManager.replaceBoolean(configManager.config.getBoolean("Login.Premium.isRequired")));
		list.put("&3Stop the server without MySQL", stringManager.replaceBoolean(configManager.config.getBoolean("MySQL.dbOptions.stopProxyIfNoDatabase")));
		list.put("&3Do not use premium UUID", stringManager.replaceBoolean(configManager.config.getBoolean("Functions.DoNotUsePremiumUUID")));
		list.put("&3System of logs", stringManager.replaceBoolean(configManager.config.getBoolean("Functions.Logs.Enable")));
		list.put("&3System of Proxy", stringManager.replaceBoolean(configManager.config.getBoolean("Functions.Proxy.Enable")));
		
        // Runs once, four seconds after scheduling, so lines added to successMessage and
        // errorMessage before then are included in the output.
        BungeeCord.getInstance().getScheduler().schedule(plugin, new Runnable() {
			@Override
			public void run() {
				
			    sender.sendMessage(stringManager.colorBungee(" "));
		        sender.sendMessage(stringManager.colorBungee("&b&lFastLogin "+plugin.getDescription().getVersion()+" &fby &7devAlpha &fand &7recoded &fby &7devBeta"));
		        sender.sendMessage(stringManager.colorBungee("&6&l======================================"));
		        
		        for(String s : list.keySet()) {
		        	
					// Lengths are counted on the raw strings, colour codes such as &3 included.
					// Example: a 16-character key with a 4-character value gives 40 - 20 = 20
					// spaces; a pair of 40 characters or more gets no space at all.
					int spacesCount = 40;
					String spaces = "";
					
					// pad so that key and value together fill 40 characters
					spacesCount -= s.length() + list.get(s).length();
					
					while(spacesCount > 0) {
						spaces = spaces + " ";
						spacesCount--;
					}
		        	
		        	sender.sendMessage(stringManager.colorBungee(s+spaces+list.get(s)));
		        }
		        
		        sender.sendMessage(stringManager.colorBungee("&6&l======================================"));
		        sender.sendMessage(stringManager.colorBungee("&bThank you for using my plugin!"));
		        sender.sendMessage(stringManager.colorBungee(" "));
		        
		        // Splitting on @ lets one entry carry several lines: "a@b" prints "a" and then
		        // "b".
		        if(!successMessage.isEmpty()) {
		        	for(String result : successMessage) {
		        		if(result.contains("@")) {
		        			for(String resulSplit : result.split("@")) {
		        		        sender.sendMessage(stringManager.colorBungee(resulSplit));
		        			}
		        		}else {
				        sender.sendMessage(stringManager.colorBungee(result));
		        		}
		        	}
		        }
		        
		        if(!errorMessage.isEmpty()) {
		        	for(String result : errorMessage) {
				        sender.sendMessage(stringManager.colorBungee(result));
		        	}
		        }
			}
        }, 4, TimeUnit.SECONDS);
	}
	
    /**
     * Only sends one console message.
     */
    public void onDisable() {
        sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &3deactivated correctly."));
    }

}
