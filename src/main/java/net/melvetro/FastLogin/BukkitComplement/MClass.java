/*
 * Bukkit-side entry point. On enable it stores itself in the static plugin field, registers the
 * login queue and channel listener for events, and opens the outgoing BungeeCord and incoming
 * Return channels. It then requires AuthMe: without it the plugin disables itself, and with it the
 * startup banner is printed. The static helpers write colour-translated text to the console.
 */
package net.melvetro.FastLogin.BukkitComplement;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class MClass extends JavaPlugin{

	//Plugin and ChannelListener instances
	public static MClass plugin;
	public static PluginChannelListener pcl;
	//Plugin and ChannelListener instances

	//On plugin enable
	@Override
	public void onEnable()
	{
		// Assigned first so the static field is already filled when the listeners are registered.
		plugin = this;

		getServer().getPluginManager().registerEvents(new loginQueue(), this);
		getServer().getPluginManager().registerEvents(new PluginChannelListener(), this);

		Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		// The instance that receives Return messages is also kept in the static pcl field.
		Bukkit.getMessenger().registerIncomingPluginChannel(this, "Return", pcl = new PluginChannelListener());

		//Detect login system
		String detectedSystem = "none";
		if(Bukkit.getPluginManager().getPlugin("AuthMe")==null){
			
			getCS().sendMessage(col("&cCan't load plugin because you don't have any of the supported authentication plugins."));
			getCS().sendMessage(col("&cIf a plugin should be supported, please PM me via Spigot/&6ExampleDev"));
			Bukkit.getPluginManager().disablePlugin(this);
			return;
			
		}else{
			detectedSystem="AuthMe";
		}
		//Detect login system

		//Welcome message
		welcomeMessage(detectedSystem);
	}
	//On plugin enable

	//Welcome message
	public void welcomeMessage(String detectedSystem){
		getCS().sendMessage(col(" "));
		getCS().sendMessage(col("&b&lFastLogin " + plugin.getDescription().getVersion() + " &fby &7ExampleDev"));
		getCS().sendMessage(col("&2&lBukkit Addon"));
		getCS().sendMessage(col("&6&l================================"));
		String key = "&aAuth System";
		int padding = 28;
		// The label has 13 characters, so 15 spaces follow and pad it to 28, lining up the
		// detected system in a column.
		padding=padding-key.length();
		for(int i = 0; i < padding; i++){
			key=key+" ";
		}
		key=key+col("&c")+detectedSystem;

		getCS().sendMessage(col(key));
		getCS().sendMessage(col("&6&l================================"));
		getCS().sendMessage(col("&bThank you for using my plugin!"));
		getCS().sendMessage(col(" "));
	}
	
	//Welcome message

	//Console sender
	public static ConsoleCommandSender getCS(){ return Bukkit.getConsoleSender(); }
	//Console sender
	
	//Colorize
	public static String col(String preColor){
		// Each & followed by a valid colour or format code becomes a section-sign code, and any
		// other & stays as it is.
		return ChatColor.translateAlternateColorCodes('&', preColor);
	}
	//Colorize
}
