/*
 * Holds the three YAML configurations config.yml, lang.yml and proxy.yml from the plugin's data
 * folder in static fields shared by the whole plugin. setup creates the folder and any missing
 * file, then loads all three; saveConfig writes them back. reloadConfig reloads them and reassigns
 * the message, command and server lists that other classes keep in static fields. mainFolder is
 * computed from MClass.plugin when the class is first used, so MClass.plugin has to be set before
 * any method here is called.
 */
package net.melvetro.FastLogin;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.melvetro.FastLogin.listener.Login;
import net.melvetro.FastLogin.listener.serverConnect;
import net.melvetro.FastLogin.utils.sendingMessageCooldown;
import net.melvetro.FastLogin.utils.stringManager;

public class configManager {

	/**
	 * Null until setup loads them; a reload nulls them first, so a load that throws leaves the
	 * ones not yet assigned null instead of holding their previous contents.
	 */
	public static Configuration config;
	public static Configuration lang;
	public static Configuration proxy = null;

	static File configFile;
	static File langFile;
	static File proxyFile = null;
	/**
	 * Evaluated once at class initialisation; reading MClass.plugin while it is still null would
	 * throw here.
	 */
	static File mainFolder = MClass.plugin.getDataFolder();

	public static void setup() {

		// Only the configuration reset depends on this check; the file field on the following line
		// is cleared on every call.
		if (config != null && configFile != null)
			config = null;
		configFile = null;

		if (lang != null && langFile != null)
			lang = null;
		langFile = null;
		
		if (proxy != null && proxyFile != null)
			proxy = null;
		proxyFile = null;

		configFile = new File(mainFolder.getAbsoluteFile(), "config.yml");
		langFile = new File(mainFolder.getAbsoluteFile(), "lang.yml");
		proxyFile = new File(mainFolder.getAbsoluteFile(), "proxy.yml");

		// Creates the data folder and an empty file for each name that does not exist yet;
		// existing files are left untouched.
		mkdirsOrCreateNewFile(configFile);
		mkdirsOrCreateNewFile(langFile);
		mkdirsOrCreateNewFile(proxyFile);

		// All three loads share one try block: an IOException on config.yml skips lang.yml and
		// proxy.yml, and the error is only printed.
		try {
			config = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(mainFolder, "config.yml"));

			lang = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(mainFolder, "lang.yml"));
			
			proxy = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(mainFolder, "proxy.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each loaded configuration back to its file. Each save has its own try block, so a
	 * failure on one file is printed and the remaining files are still written.
	 */
	public static void saveConfig() {
		if (config != null && configFile != null)
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(config,
						new File(mainFolder, "config.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}

		if (lang != null && langFile != null)
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(lang, new File(mainFolder, "lang.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (proxy != null && proxyFile != null)
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(proxy, new File(mainFolder, "proxy.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * setup must run first, because reloadCaching reads the newly loaded config and lang objects.
	 */
	public static void reloadConfig() {
		setup();
		reloadCaching();
	}

	/**
	 * Creates the data folder if needed, then the named file only when it is absent; a
	 * createNewFile error is printed and setup still goes on to load the file.
	 */
	private static void mkdirsOrCreateNewFile(File name) {
		if (!mainFolder.exists())
			mainFolder.mkdirs();
		if (name.exists())
			return;
		try {
			name.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the same assignments as MClass.changeCachingArrayList, run on reload. Each call
	 * registers a new command object for every listed alias and replaces all the static message
	 * and list fields with lists from the reloaded files.
	 */
	private static void reloadCaching() {
		
		for(String cmd : configManager.config.getStringList("Plugin.Commands.togglePremiumMode.Commands")) {
			BungeeCord.getInstance().getPluginManager().registerCommand(MClass.plugin, new premiumToggleCommand(cmd));
		}
		
		for(String cmd : configManager.config.getStringList("Plugin.Commands.mainCommand.Commands")) {
			BungeeCord.getInstance().getPluginManager().registerCommand(MClass.plugin, new mainCommand(cmd));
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

		// Command and permission lists are lowercased; the server blacklist keeps its original
		// case.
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
		
		// Login server lists read by the serverConnect listener, the premium list first and the
		// cracked list second.
		serverConnect.serverLobbyList = configManager.config.getStringList("Login.Premium.defaultServer");
		serverConnect.serverAuthList = configManager.config.getStringList("Login.Cracked.defaultServer");
	}

}
