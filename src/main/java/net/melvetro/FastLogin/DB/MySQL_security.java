package net.melvetro.FastLogin.DB;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.DBSystem.MySQL_Connection;
import net.melvetro.FastLogin.sendMessagesQueue;
import net.melvetro.FastLogin.utils.stringManager;

public class MySQL_security {

	/**
	 * This is a boolean to check if the plugin has any problems with your MySQL
	 * database.
	 */
	public static boolean weHaveAProblem = false;

	/**
	 * This method will execute a SQL query every 20 seconds (after a first delay
	 * of 30 seconds), selecting all rows from `Users` table only to checkup. If
	 * the query fails, the problem handling is started.
	 */
	public static void exec() {

		BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {

				// While the flag is set the health check does nothing, so only the reconnect task
				// below touches the connection until it clears the flag.
				if (!weHaveAProblem) {
					Statement stmt = null;
					try {
						stmt = MySQL_Connection.getCon().createStatement();
					} catch (SQLException e) {
						e.printStackTrace();
						weHaveAProblem();
					}
					if (stmt != null) {
						try {
							ResultSet rs = stmt.executeQuery("select * from Users;");
							if (rs == null) {
								weHaveAProblem();
							}
							// Reached even when rs is null, where the close call throws a
							// NullPointerException.
							rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
							weHaveAProblem();
						}
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, 30, 20, TimeUnit.SECONDS);

	}

	/**
	 * This method will close the connection with the MySQL server and will block
	 * players from trying to connect.
	 */
	public static void weHaveAProblem() {

		// Set before closing the connection so the periodic check skips its next run instead of
		// reporting the same failure again.
		weHaveAProblem = true;

		sendMessagesQueue.addToQueue("CONSOLE",
				stringManager.fastList("&9&lFL &4&lPROBLEMS! &eMySQL seems to be failing. Is it connected!?@"
						+ "&ePlugin will try to re-connect every 10 seconds.@"
						+ "&cPlayers won't be able to connect if problem persists."));

		try {
			MySQL_Connection.getCon().close();
		} catch (SQLException e1) {
		}

		// A separate scheduler instance lets the retry task be cancelled below without cancelling
		// the periodic check.
		BungeeScheduler bs = new BungeeScheduler();
		bs.schedule(MClass.plugin, new Runnable() {
			@Override
			public void run() {

				sendMessagesQueue.addToQueue("CONSOLE",
						stringManager.fastList("&9&lFL &6&lINFO &eTrying to re-connect to MySQL Database..."));

					MySQL_Connection.connect();
					sendMessagesQueue.addToQueue("CONSOLE",
							stringManager.fastList("&9&lFL &a&lSUCCESS &eSuccessfully connected to database, players can now connect."));
					// Cleared once connect returns; connect itself reports a failure.
					weHaveAProblem = false;
					// Cancels every task this plugin registered on bs, which is only this retry
					// task, so retries stop after the first successful reconnect.
					bs.cancel(MClass.plugin);

			}
		}, 10, 10, TimeUnit.SECONDS);

	}

}
