/*
 * Handles the proxy's MySQL access: a one-time connection setup, a background queue that applies
 * write statements one at a time, and direct read helpers. Writers call sendUpdate from any
 * thread, and the statement and its parameters go into two parallel lists under a lock on updates.
 * A single repeating task started by startUpdatesQueue pops them in FIFO order. Reads bypass the
 * queue and run on the caller's thread, so a read may not yet see a write still waiting in the
 * queue.
 */
package net.melvetro.FastLogin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.melvetro.FastLogin.DB.MySQL_security;
import net.melvetro.FastLogin.DBSystem.MySQL_Connection;
import net.melvetro.FastLogin.security.logSystem;

public class DBConnection {

	public static boolean startConnection(){

		// Never set to false, so the method returns true whenever it returns.
		boolean allOk = true;
		
			MySQL_Connection.connect();
			MySQL_security.exec();
			MClass.plugin.getLogger().info("Successfully connected to MySQL Database.");

		//Start a runnable for the updates queue.
		BungeeCord.getInstance().getScheduler().schedule(
				MClass.plugin
				, new Runnable() {
					@Override
					public void run() {
						// Together with the direct call below, startUpdatesQueue runs twice, and
						// the started flag makes the later call return at once.
						startUpdatesQueue();
					}
				}, 500, TimeUnit.MILLISECONDS);
		//Start a runnable for the updates queue.

		//Start the updates queue
		startUpdatesQueue();
		//Start the updates queue

		return allOk;
	}

	//Update queue
	static List<String> updates = new ArrayList<String>();
	/**
	 * Holds the parameters for the statement at the same index in updates; both lists are only
	 * changed together while holding the updates lock.
	 */
	static List<String[]> updateParams = new ArrayList<String[]>();
	static boolean updatesQueueStarted = false;
	public static synchronized void startUpdatesQueue(){
		//One worker only: a second would run the same queue alongside it.
		if(updatesQueueStarted){
			return;
		}
		updatesQueueStarted = true;
		BungeeCord.getInstance().getScheduler().runAsync(
			MClass.plugin
				, new Runnable() {
				@Override
				public void run() {
					// Repeats every 100 ms after a 100 ms delay and takes at most one statement
					// per run, so the queue drains at about ten statements a second.
					BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
						@Override
						public void run() {

							try{
								String update = null;
								String[] params = null;
								synchronized(updates){
									if(updates.isEmpty()==false){
										update = updates.remove(0);
										params = updateParams.remove(0);
									}
								}
								if(update != null){

									long startTime = System.currentTimeMillis();
									Statement stmt = null;
									try {

										// An empty parameter array means the text runs as a plain
										// statement; otherwise each value is bound as a string,
										// the first value to placeholder 1.
										if(params.length == 0){
											stmt = MySQL_Connection.getCon().createStatement();
										}else{
											PreparedStatement pstmt = MySQL_Connection.getCon().prepareStatement(update);
											stmt = pstmt;
											for(int i = 0; i < params.length; i++){
												pstmt.setString(i + 1, params[i]);
											}
										}

									} catch (SQLException e) {
										logSystem.setLOG("DB_UPDATE/ERROR", "Update not sent to MySQL: " + e.getMessage() + "@" + update);
										// The entry is already removed from both lists, so a
										// statement that fails to prepare is dropped after
										// logging.
										return;
									}
									try {

										if(params.length == 0){
											stmt.executeUpdate(update);
										}else{
											((PreparedStatement) stmt).executeUpdate();
										}

									} catch (SQLException e) {
										logSystem.setLOG("DB_UPDATE/ERROR", "Update failed in MySQL: " + e.getMessage() + "@" + update);
									}
									try {

										stmt.close();

									} catch (SQLException e) {

									}
									long endTime = System.currentTimeMillis();
									long howlong = endTime - startTime;
									// Successful statements whose text contains logs, in any case,
									// are not logged.
									if(update.toLowerCase().contains("logs")==false){
										logSystem.setLOG("DB_UPDATE", "Update sent to MySQL. PING: " + howlong + "@" + update);
									}
								}
							}catch(Exception exep){
								logSystem.setLOG("DB_UPDATE/ERROR", "Update queue failed: " + exep);
							}

						}
					}, 100, 100, TimeUnit.MILLISECONDS);
				}
			});
	}

	public static void sendUpdate(String update){
		synchronized(updates){
			updates.add(update);
			updateParams.add(new String[0]);
		}
	}

	public static void sendUpdate(String update, String... params){
		synchronized(updates){
			updates.add(update);
			// A null varargs array is stored as empty, so the worker runs the text without
			// parameters.
			updateParams.add(params == null ? new String[0] : params);
		}
	}
	//Update queue

	//Query method
	public static ResultSet sendQuery(String query){

		long startTime = System.currentTimeMillis();

		// Stays null when statement creation or execution fails, and callers then receive null.
		ResultSet rs = null;
		Statement stmt = null;
		try {

			stmt = MySQL_Connection.getCon().createStatement();

		} catch (SQLException e) {
			logSystem.setLOG("DB_QUERY/ERROR", "Query not sent to MySQL: " + e.getMessage() + "@" + query);
			return null;
		}
		try {

			rs = stmt.executeQuery(query);
			//The statement closes with the result set its caller reads.
			stmt.closeOnCompletion();

		} catch (SQLException e) {
			logSystem.setLOG("DB_QUERY/ERROR", "Query failed in MySQL: " + e.getMessage() + "@" + query);
			try {
				stmt.close();
			} catch (SQLException e1) {
			}
		}

		long endTime = System.currentTimeMillis();
		long howlong = endTime - startTime;
		logSystem.setLOG("DB_QUERY", "Query sent to MySQL. PING: " + howlong + "@" + query);
		return rs;
	}
	//Query method

	public static boolean containsPlayer(String player){
		//CHECK IF USER IS IN LOGIN SERVER DB
		long startTime = System.currentTimeMillis();
		// Binding the name as a parameter keeps it out of the SQL text.
		String query = "select * from Users where PlayerName = ?;";
		boolean contains = false;
		try {
			PreparedStatement stmt = MySQL_Connection.getCon().prepareStatement(query);
			stmt.setString(1, player);
			ResultSet rs = stmt.executeQuery();
			if(rs.next()){
				contains = true;
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			logSystem.setLOG("DB_QUERY/ERROR", "Query failed in MySQL: " + e.getMessage() + "@" + query);
		}
		long howlong = System.currentTimeMillis() - startTime;
		logSystem.setLOG("DB_QUERY", "Query sent to MySQL. PING: " + howlong + "@" + query);
		// False both when no row matches and when the query throws.
		return contains;
	}
}
