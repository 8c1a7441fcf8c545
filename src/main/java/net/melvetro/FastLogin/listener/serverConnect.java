package net.melvetro.FastLogin.listener;

import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.utils.sendingMessageCooldown;

/**
 * Chooses the first server for players joining the proxy. Premium auto-login players go to lobby
 * servers and everyone else to auth servers, rotating through each list.
 */
public class serverConnect implements Listener {

	/**
	 * definimos los arrays para los servidores de logins
	 */
	public static List<String> serverLobbyList;
	/**
	 * Both lists must be filled before this listener is constructed, because the index fields
	 * below read their sizes at construction time.
	 */
	public static List<String> serverAuthList;

	/**
	 * Indices del servidor que se usara, al cambiar el numero se cambia el
	 * servidor de destino
	 */
	private int LobbyServerUsed = serverLobbyList.size() - 1;
	/**
	 * Both indices start at the last entry and move down after each join. With 3 servers the order
	 * is 2, 1, 0, 2, 1, and so on.
	 */
	private int AuthServerUsed = serverAuthList.size() - 1;

	@EventHandler(priority = EventPriority.HIGHEST)
	public void ServerConnectListener(ServerConnectEvent e) {

		/**
		 * si el tipo de conexion es un servidor lobby:
		 * 
		 * Creamos un listener para decidir a que servidor dirigir al jugador.
		 * 
		 * - el primer jugador recibe el "server-name"
		 * - el segundo jugador recibe el "server-name2"
		 * - el tercer jugador recibe el "server-name3"
		 * 
		 * etc...
		 * 
		 */

		if (e.getReason().equals(ServerConnectEvent.Reason.JOIN_PROXY)) {

			/*
			 * Si el usuario es premium entonces lo llevaremos a un servidor "servers-list:
			 * (-)
			 */
			if (cacheOrMojangConsult.usernameIsPremium(e.getPlayer().getName())) {

				// Si el loguin premium es requerido, entonces no nos preocupamos con mirar si
				// el user tiene (toggleMode "si" o "no").
				if (configManager.config.getBoolean("Login.Premium.isRequired")) {

					/*
					 * cambio del servidor de entrada en caso de no necesitar el estar logeado para
					 * jugar.
					 */
					
					e.setTarget(BungeeCord.getInstance().getServerInfo(serverLobbyList.get(LobbyServerUsed)));
					sendingMessageCooldown.sendPlayingMessage(e.getPlayer(), true);
					sendingMessageCooldown.sendPlayingWelcomeMessage();
					// This advances the lobby index, so the next premium join goes to another
					// lobby server.
					undownServerDefault(true);
					
				} else {

					/*
					 * Si el jugador tiene activada la opcion premium, entonces lo enviaremos a un
					 * servidor de "lobby". en caso de no tenerlo activado enviaremos al servidor de
					 * "auth".
					 */

					if (MySQL_Query.getPremiumMode(e.getPlayer().getName())) {

						// se manda al servidor de lobby, ya que utilizara AutoLogin.
						
						e.setTarget(BungeeCord.getInstance().getServerInfo(serverLobbyList.get(LobbyServerUsed)));
						sendingMessageCooldown.sendPlayingMessage(e.getPlayer(), true);
						sendingMessageCooldown.sendPlayingWelcomeMessage();
						undownServerDefault(true);

					} else {
						// se manda al servidor de login, ya que no utilizara Autologin.

						e.setTarget(BungeeCord.getInstance().getServerInfo(serverAuthList.get(AuthServerUsed)));
						sendingMessageCooldown.sendPlayingMessage(e.getPlayer(), false);
						sendingMessageCooldown.sendPlayingWelcomeMessage();
						// Only the auth index moves here. The lobby rotation is unaffected.
						undownServerDefault(false);

					}

				}

			} else {

				// Names that are not premium always go to an auth server, whatever their stored
				// toggle says.
				e.setTarget(BungeeCord.getInstance().getServerInfo(serverAuthList.get(AuthServerUsed)));
				sendingMessageCooldown.sendPlayingMessage(e.getPlayer(), false);
				sendingMessageCooldown.sendPlayingWelcomeMessage();
				undownServerDefault(false);

			}

		}

	}

	/**
	 * Solo el proxy habla al Bukkit addon por el canal "Return": el mensaje que manda el
	 * propio cliente de un jugador por ese canal no llega al servidor.
	 */
	@EventHandler
	public void onPluginMessage(PluginMessageEvent e) {
		if (e.getTag().equals("Return") && e.getSender() instanceof ProxiedPlayer) {
			e.setCancelled(true);
		}
	}

	/**
	 * Creamos un metodo para bajar los AuthServer y LobbyServer default
	 * 
	 * llevando un controlador en estos mismos para no enviar al jugador a un
	 * "server null" o error.
	 */
	private synchronized void undownServerDefault(Boolean premium) {

		// Si se uso el servidor lobby se baja su indice, de lo contrario se baja el
		// del AuthServer (Servidor de Logueo;). El indice nunca queda negativo, ni por un momento.
		if (premium) {

			// At 0 the index is first reset to the list size and then decremented. With 3 servers,
			// 0 becomes 3 and then 2, wrapping to the last entry.
			if (LobbyServerUsed <= 0) {

				LobbyServerUsed = serverLobbyList.size();
			}
			LobbyServerUsed--;

		} else {

			// The same wrap is applied to the auth list, independently of the lobby index.
			if (AuthServerUsed <= 0) {

				AuthServerUsed = serverAuthList.size();
			}
			AuthServerUsed--;
		}
	}
}
