package net.melvetro.FastLogin.BukkitComplement;

import fr.xephi.authme.api.v3.AuthMeApi;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class loginQueue implements Listener{

	//Players the proxy asked to log in before they joined
	private static List<String> queue = new ArrayList<String>();
	//Players the proxy asked to log in before they joined

	//Log the player in through AuthMe now, or once they join
	public static void addToQueue(String playerName){
		Player p = Bukkit.getPlayerExact(playerName);

		// An online player is logged in at once; a name not online waits in the queue until onJoin
		// sees it.
		if(p != null){
			AuthMeApi.getInstance().forceLogin(p);
		}else{
			queue.add(playerName);
		}
	}
	//Log the player in through AuthMe now, or once they join

	//On player join event
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();

		// remove is true only for a queued name, matched by exact, case-sensitive equals, and
		// takes it out so a later join is not forced in again.
		if(queue.remove(p.getName())){
			AuthMeApi.getInstance().forceLogin(p);
		}
	}
	//On player join event
}
