/*
 * Decides, at proxy login time, how each player is authenticated and where they are sent.
 * onPreLogin looks the name up in the Users table. Unknown names are inserted and routed to the
 * cracked default server after a short delay. Known names are switched to online-mode
 * authentication when both their premium-login choice and stored premium flag are true, and
 * otherwise treated as cracked. Server transfers and chat lines are queued to sendServerQueue and
 * sendMessagesQueue rather than sent directly. onLogin can afterwards replace the connection's
 * UUID with the offline-mode one.
 */
package net.melvetro.FastLogin;

import com.google.common.base.Charsets;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.utils.stringManager;

public class PlayerLogin implements Listener{

	//New UUID proxy

	@EventHandler(priority=EventPriority.HIGHEST)
	public void onLogin(LoginEvent e)
	{
		PendingConnection con = e.getConnection();
		if (configManager.config.getBoolean("Plugin.Functions.DoNotUsePremiumUUID"))
			try
			{
				// nameUUIDFromBytes builds an MD5-based version 3 UUID from OfflinePlayer: plus
				// the name, so a given name always maps to the same UUID whether or not the
				// account is premium.
				UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + con.getName()).getBytes(Charsets.UTF_8));
				Field uniqueIdField = InitialHandler.class.getDeclaredField("uniqueId");
				uniqueIdField.setAccessible(true);
				// Writes InitialHandler's private uniqueId field through reflection; on failure
				// the stack trace is printed and the original UUID is kept.
				uniqueIdField.set(con, offlineUuid);
			}
			catch (NoSuchFieldException|IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
	}

	//New UUID proxy

	//LoginCore START
	//DB
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onPreLogin(PreLoginEvent e) {

		//Check if the player is already logged
		//Avoid duplicates on cracked servers.
		//If cracked server and player logged, stop the login
		for(ProxiedPlayer p2  : BungeeCord.getInstance().getPlayers()){
			if(p2.getName().equals(e.getConnection().getName())){
				// A name already online ends the handler without cancelling the event or changing
				// the connection.
				return;
			}
		}

		PendingConnection con = e.getConnection();

		//Check if player exists in login server
		if(DBConnection.containsPlayer(con.getName()) == false){

			//New player
			BungeeCord.getInstance().getScheduler().runAsync(MClass.plugin, new Runnable() {

				@Override
				public void run() {

					String name = con.getName();

					//SEND USER TO DEFAULT SERVER
					sendServerQueue.addToQueue(con.getName(), configManager.config.getString("Login.Cracked.defaultServer"));

					// Waits four seconds, then acts only if a player with this name is connected
					// by then.
					BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
						@Override
						public void run() {

							for(ProxiedPlayer p  : BungeeCord.getInstance().getPlayers()){
								if(p.getName().equals(name)){
									boolean premiumLogin;
									//PC
									if(configManager.config.getBoolean("Login.Premium.isRequired")){
										premiumLogin = MySQL_Query.isPremium(con.getName());
									}else{
										premiumLogin = MySQL_Query.getPremiumMode(con.getName());
									}

									//Insert player
									DBConnection.sendUpdate("insert ignore into Users "
											+ "(PlayerName, UUID, isPremium, premiumLogin) values ("
											+ "?, "
											+ "'" + "none" + "', "
											+ "'" + "none" + "', "
											+ "'" + "false" + "');"
											, con.getName());

									//REGISTER PLAYER
									DBConnection.sendUpdate("update Users set "
											+ "isPremium = ?"
											+ " where PlayerName = ?"
											, String.valueOf(cacheOrMojangConsult.usernameIsPremium(con.getName()))
											, con.getName());

									// Both updates go through the FIFO update queue, so the insert
									// ignore row exists before the isPremium update runs. The
									// premium check here is made again rather than read from the
									// database.
									if(cacheOrMojangConsult.usernameIsPremium(con.getName())){

										sendMessagesQueue.addToQueue(con.getName()
												, configManager.lang.getStringList("Messages.Premium.firstLogin"));

									}else{
										//LOGIN MESSAGE
										sendMessagesQueue.addToQueue(con.getName()
												, configManager.lang.getStringList("Messages.Cracked.login")
										);

									}
								}
							}
						}
					}
					, 4
					, TimeUnit.SECONDS);

				}
			});

		}else{

				//Player exists in the DB.
				boolean premiumLogin;

				//PC
				if(configManager.config.getBoolean("Login.Premium.isRequired")){
					// With premium required, the premium-login choice follows the stored premium
					// flag itself.
					premiumLogin = MySQL_Query.isPremium(con.getName());
				}else{
					//anti null fun
					if(String.valueOf(MySQL_Query.isPremium(con.getName())).equalsIgnoreCase("none")){
						return;
					}
					//anti null fun
					premiumLogin = MySQL_Query.getPremiumMode(con.getName());
				}

				//REGISTER PLAYER
				DBConnection.sendUpdate("update Users set "
						+ "isPremium = ?"
						+ " where PlayerName = ?"
						, String.valueOf(cacheOrMojangConsult.usernameIsPremium(con.getName()))
						, con.getName());

				// The isPremium update above is only queued, so this read may still see the
				// previous stored value. A player whose premium-login choice is true but whose
				// stored flag is false matches neither branch, so nothing is queued for them.
				if(premiumLogin && MySQL_Query.isPremium(con.getName())){
					// Online mode makes the proxy authenticate this connection against Mojang's
					// session servers.
					con.setOnlineMode(true);

					//SEND USER TO DEFAULT SERVER
					sendServerQueue.addToQueue(con.getName()
							, configManager.config.getString("Login.Premium.defaultServer"));

					//LOGIN MESSAGE
					sendMessagesQueue.addToQueue(con.getName()
							, configManager.lang.getStringList("Messages.Premium.login.Premium")
					);
					sendMessagesQueue.addToQueue("CONSOLE"
							, stringManager.fastListReplace(
									configManager.lang.getStringList("Messages.Console.Login.Premium")
									, "{PLAYER}:" + con.getName()
									)
					);
				}

				if(premiumLogin == false){

					//SEND USER TO DEFAULT SERVER
					sendServerQueue.addToQueue(con.getName()
							, configManager.config.getString("Login.Cracked.defaultServer"));

					// A premium account that chose cracked login gets the premium-cracked player
					// message, while the console line uses the Premium console text.
					if(MySQL_Query.isPremium(con.getName())){

						//LOGIN MESSAGE
						sendMessagesQueue.addToQueue(con.getName()
								, configManager.lang.getStringList("Messages.Premium.login.Cracked")
						);
						sendMessagesQueue.addToQueue("CONSOLE"
								, stringManager.fastListReplace(
										configManager.lang.getStringList("Messages.Console.Login.Premium")
										, "{PLAYER}:" + con.getName()
										)
						);
					}else{

						//LOGIN MESSAGE
						sendMessagesQueue.addToQueue(con.getName()
								, configManager.lang.getStringList("Messages.Cracked.login")
						);
						sendMessagesQueue.addToQueue("CONSOLE"
								, stringManager.fastListReplace(
										configManager.lang.getStringList("Messages.Console.Login.Cracked")
										, "{PLAYER}:" + con.getName()
										)
						);
					}
				}

		}
	}
	//LoginCore END
}
