package net.melvetro.FastLogin.listener;

import com.google.common.base.Charsets;

import java.lang.reflect.Field;
import java.util.UUID;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.security.cachingData;
import net.melvetro.FastLogin.security.logSystem;
import net.melvetro.FastLogin.security.proxyConnection;
import net.melvetro.FastLogin.utils.sendingMessageCooldown;
import net.melvetro.FastLogin.utils.stringManager;

public class preLogin implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPreLogin(PreLoginEvent e) {
		// Sin conexion interna con mojang se desconecta al jugador y se registra el error
		if (proxyConnection.httpURLConnection == null) {
			// The player is refused before any database, cache or online-mode changes below.
			e.getConnection()
					.disconnect(stringManager.colorBungee("&5&lFastLogin\n &4&lAn internal connection with mojang was not "
							+ "established.\nwhen using the protocols (Proxy),\n"
							+ "Read your terminal for more information or contact an administrator."));
			logSystem.setLOG("preLogin/ERROR", "An internal connection with mojang was not established.@"
					+ "when using the protocols (Proxy),@Read your terminal for more information or contact an administrator.@");
			return;
		}

		/**
		 * Creamos las variables para evitar errores, ademas declaramos las que las
		 * variales con los datos son compartidas
		 */
		final PendingConnection con = e.getConnection();
		final String username = con.getName();
		
		synchronized(con) {
		
			// This is looked up once and reused for the insert, the online-mode choice and the
			// cache entry, so all three see the same answer.
			final Boolean isPremium = cacheOrMojangConsult.usernameIsPremium(username);
	
			/**
			 * Insertamos el usuario en la database
			 */
			if (!MySQL_Query.existInDatabase(username) && !MClass.useSQLite) {
				// UsernameIsPremium true/false
				MySQL_Query.insertDB(username, isPremium);
				// Ya que el usuario es nuevo lo colocamos en el list, para que se muestre el
				// mensaje de bienvenida.
				sendingMessageCooldown.playerIsNew.put(con.getName(), true);
			}
	
			/**
			 * Si el usuario usuario "isPremium" (mojang.com), entonces activamos el online-mode true
			 */
			if (configManager.config.getBoolean("Login.Premium.isRequired") && isPremium) {
				/*
				 * Si el jugador es premium, y el login premium es requerido, activamos el
				 * onlinemode.
				 */
				if (!con.isOnlineMode()) {
	
					// Online mode makes the proxy authenticate this name with Mojang.
					con.setOnlineMode(true);
				}
			}
			// When premium login is optional, the player's own stored toggle decides online mode,
			// whatever the Mojang lookup said.
			if (!configManager.config.getBoolean("Login.Premium.isRequired")) {
				/*
				 * si el jugador tiene activado su login premium, entonces activamos el online
				 * mode.
				 */
				if (MySQL_Query.getPremiumMode(username)) {
	
					con.setOnlineMode(true);
				}
			}
			
			/*
			 * Guardamos al jugador en la cachingData
			 */
			cachingData.addIfNotExist(username, isPremium, MySQL_Query.getPremiumMode(username));
	
			/*
			 * Si esta activado "Functions.DoNotUsePremiumUUID", se reemplaza el UUID
			 * premium por el UUID offline generado a partir del nombre.
			 */
			if (configManager.config.getBoolean("Functions.DoNotUsePremiumUUID")) {
	
				try {
					// This is a version 3 UUID built from an MD5 of "OfflinePlayer:" plus the name
					// in UTF-8. It is the same UUID a cracked login would get, so the player keeps
					// one identity.
					UUID offlineUuid = UUID
							.nameUUIDFromBytes(("OfflinePlayer:" + con.getName()).getBytes(Charsets.UTF_8));
					// The UUID is written straight into InitialHandler's field. This only works
					// while con is an InitialHandler and the field keeps the name uniqueId.
					Field uniqueIdField = InitialHandler.class.getDeclaredField("uniqueId");
					uniqueIdField.setAccessible(true);
					uniqueIdField.set(con, offlineUuid);
	
				} catch (NoSuchFieldException | IllegalAccessException ex) {
					// If the field is missing or inaccessible, only a trace is printed. The login
					// goes on with the UUID the proxy already holds.
					ex.printStackTrace();
				}
			}
		}
	}
}
