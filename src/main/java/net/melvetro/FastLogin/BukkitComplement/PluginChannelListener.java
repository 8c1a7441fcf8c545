/*
 * Bridges this server and the BungeeCord proxy over plugin messages. Incoming auth messages carry
 * a player name that is handed to the login queue. Join and AuthMe login events are reported back
 * to the proxy as sequences of UTF strings, built by sendToBungeeCord and sent through that
 * player's own connection.
 */
package net.melvetro.FastLogin.BukkitComplement;

import fr.xephi.authme.api.v3.AuthMeApi;
import fr.xephi.authme.events.LoginEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginChannelListener implements PluginMessageListener, Listener{

	//Receive plugin messages from BungeeCord
	@Override
	public synchronized void onPluginMessageReceived(String channel, Player player, byte[] message) {

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));

		try {

			// Fields are read in order: subchannel, then action, then player name. Any other
			// subchannel or action is ignored, and a payload that is too short ends in an
			// IOException that is only printed.
			String subchannel = in.readUTF();

			if(subchannel.equalsIgnoreCase("SrL-FastLogin-auth")){

				String action = in.readUTF();

				if(action.equalsIgnoreCase("authPlayer")){

					String playerName = in.readUTF();

					loginQueue.addToQueue(playerName);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//Receive plugin messages from BungeeCord

	//Send plugin messages to BungeeCord
	public static void sendToBungeeCord(Player p, List<String> msgs){

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try {
			for(String msg : msgs){
				// writeUTF prefixes each string with a two-byte length, which matches readUTF on
				// the receiving side.
				out.writeUTF(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If a write failed, the bytes written before the failure are still sent.
		p.sendPluginMessage(MClass.getPlugin(MClass.class), "BungeeCord", bytes.toByteArray());
	}
	//Send plugin messages to BungeeCord

	//On player join event
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();

		List<String> msgs = new ArrayList<String>();

		msgs.add("SrL-FastLogin-info");
		msgs.add("isRegistered");
		// The third field packs name and registration state as name@true or name@false.
		msgs.add(p.getName() + "@" + AuthMeApi.getInstance().isRegistered(p.getName()));

		sendToBungeeCord(p, msgs);

	}
	//On player join event

	//AuthMe Hook - hasLoggedEvent
	@EventHandler
	public void onLog(LoginEvent e){
		Player p = e.getPlayer();

		List<String> msgs = new ArrayList<String>();

		msgs.add("SrL-FastLogin-info");
		msgs.add("hasLoggedEvent");
		msgs.add(p.getName());

		sendToBungeeCord(p, msgs);
	}
	//AuthMe Hook - hasLoggedEvent
}
