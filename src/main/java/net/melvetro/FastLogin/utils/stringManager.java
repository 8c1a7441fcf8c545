/*
 * Static helpers for turning &-coded text into chat components, rewriting lists of message lines
 * and adding default values to a BungeeCord Configuration. Defaults are written only for missing
 * paths, and each write saves the file through configManager.
 */
package net.melvetro.FastLogin.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.config.Configuration;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.logSystem;

public class stringManager {
	public static String sqlCreateMainTable = "";
	
	// #### Bungee Color for message ####
	public static BaseComponent[] colorBungee(String s) {
		// Turns & codes such as &a into the section-sign form, which fromLegacyText then splits
		// into styled components.
		s = ChatColor.translateAlternateColorCodes('&', s);
		return TextComponent.fromLegacyText(s);
	}
	
	public static String colorBukkit(String s) {
		s = ChatColor.translateAlternateColorCodes('&', s);
		return s;
	}

	// #### Fast color Replace ####
	public static String replaceBoolean(Boolean bool) {
		if (bool) {
			return "&atrue";
		}
		else {
			return "&cfalse";
		}
	}
	// #### Fast String replace for the List part ####
	public static List<String> fastListReplace (List<String> list, String strReplase) {
		List<String> repl = new ArrayList<String>();
		if (list != null) {
			for (String listPart : list) {
				String newStr = listPart;
				for (String replPart : strReplase.split("#")) {
					// #### Remove part of the List ####
					if (replPart.split(":")[1].equalsIgnoreCase("remove")) {
						newStr = newStr.replace(replPart.split(":")[0], "");
						
					} else {
						// #### Replace a part of the list ####
						newStr = newStr.replace(replPart.split(":")[0], replPart.split(":")[1]);
					}
				}
				repl.add(newStr);
			}
		} else {
			repl.add("&4&lA value has been obtained (NULL), this means that between values are poorly established, contact the developer.");
			
			// LOG
			logSystem.setLOG("stringManager/ERROR", "FastLogin - A value has been obtained (NULL), this means that between values are poorly established, contact the developer.");
			logSystem.setLOG("stringManager/ERROR", "            List -> " + list);
		}
		return repl;
	}
	
	// #### TO-LOWER-CASE for list ####
	public static List<String> convertToLowerCase(List<String> inList) {
		return inList.stream().map(String::toLowerCase).collect(Collectors.toList());
	}
	
	// #### Config manipulation ####
	public static void insertINE(Configuration cs, String path, String value) {
		// Existing values are never overwritten, and nothing is saved when the path already
		// exists.
		if (!cs.contains(path)) {
			cs.set(path, value);
			configManager.saveConfig();
		}
	}
	
	public static void insertINE(Configuration cs, String path, Boolean value) {
		if (!cs.contains(path)) {
			cs.set(path, value);
			configManager.saveConfig();
		}
	}
	
	public static void insertINE(Configuration cs, String path, Integer value) {
		if (!cs.contains(path)) {
			cs.set(path, value);
			configManager.saveConfig();
		}
	}
	
	public static void insertINE(Configuration cs, String path, List<String> value) {
		if (!cs.contains(path)) {
			cs.set(path, value);
			configManager.saveConfig();
		}
	}
	
	/**
	 * Splits on @, so "a@b" gives [a, b]; String.split drops trailing empty parts.
	 */
	public static List<String> fastList(String value) {
		return Stream.of(value.split("@")).collect(Collectors.toList());
	}
}
