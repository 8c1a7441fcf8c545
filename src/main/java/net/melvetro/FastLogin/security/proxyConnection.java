/*
 * Sends outgoing HTTP traffic through a rotating list of HTTP proxies from the proxy config and
 * publishes the current connection in public static fields. establishConnection tests the entry at
 * proxyIndex by connecting to a fixed HTTPS URL and reports the result. On failure it steps to the
 * previous entry and retries five seconds later through checkConnection. changeNewConnection polls
 * once a second and moves to the next entry once the maxIPUsed budget is 1 or less. The list is
 * walked from its last entry towards its first.
 */
package net.melvetro.FastLogin.security;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.utils.stringManager;

public class proxyConnection {

	/**
	 * changeNewConnection closes and clears these shared handles before trying the next entry.
	 */
	public static URLConnection urlConnection = null;
	public static HttpURLConnection httpURLConnection = null;
	public static Proxy proxy = null;
	/**
	 * Nothing in this class lowers it; the poller in changeNewConnection rotates only once it is 1
	 * or less, then sets it back to 10.
	 */
	public static int maxIPUsed = 10;
	private static List<String> proxyIPS = configManager.proxy.getStringList("Proxys");
	/**
	 * Starts at the last entry: with 3 entries the order is 2, 1, 0. An empty list gives -1, which
	 * goes straight to the fallback branch.
	 */
	private static Integer proxyIndex = proxyIPS.size() - 1;
	private static Boolean welcomeConnection = true;
    
	public static void establishConnection() {
		if (!configManager.config.getBoolean("Functions.Proxy.Enable")) {
			debugMessage("&5&lFastLogin &7> &7&LSecure connection &c&lCanceled&7.");
			logSystem.setLOG("Proxy/INFO", "FastLogin - Secure connection Canceled");
			return;
		}

		URL url = null;
		String addr = "";
		int port = 0;

		// Each entry must be host:port with an integer port. Otherwise split or parseInt throws an
		// exception that neither catch block handles.
		if (proxyIndex >= 0) {
			addr = proxyIPS.get(proxyIndex).split(":")[0];
			port = Integer.parseInt(proxyIPS.get(proxyIndex).split(":")[1]);
			try {
				url = new URL("https://google.cl/?gws_rd=ssl");
				long startTime = System.currentTimeMillis();
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr , port));
                urlConnection = url.openConnection(proxy);
                httpURLConnection = (HttpURLConnection) urlConnection;
                
                // Proxy credentials
                String user = "username";
                String password = "password";
                String basicAuth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
                httpURLConnection.setConnectTimeout(2000);
                httpURLConnection.setReadTimeout(1000);
                httpURLConnection.setRequestProperty ("Authorization", "Basic " + basicAuth);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty ("User-Agent", "Premium-Checker");
                // Opens the connection through the proxy, so a dead proxy fails here.
                httpURLConnection.connect();
                long endTime = System.currentTimeMillis();
                // Measures the time spent opening the connection through the proxy.
                long howlong = endTime - startTime;
                // Only the first success ever shows the banner. Any failure also clears the flag,
                // so after a failed first entry later successes go to debug output.
                if (welcomeConnection) {
                	welcomeConnection = false;
                	MClass.successMessage.add("@&5&lFastLogin &7> &7&LThe secure connection is &a&lESTABLISHED &7&lcorrectly &f" + howlong + "&7ms.@            &cThis proxy connection is used up to 10 requests,@            &cafter those 10 requests it is automatically changed to another IP's of the list,@            &cplease have at least 30 IP's.@@&5&lFastLogin &7> &a&lProxy connection &7: " + proxyIPS.get(proxyIndex));
					logSystem.setLOG("proxyConnection/INFO", "@FastLogin - The secure connection is ESTABLISHED correctly " + howlong + "ms.@            This proxy connection is used up to 10 requests,@            after those 10 requests it is automatically changed to another IP's of the list,@            please have at least 30 IP's.@@FastLogin - Proxy connection | " + proxyIPS.get(proxyIndex) + " |");
                } else {
                	debugMessage("&5&lFastLogin &7> FastLogin - The secure connection is ESTABLISHED correctly " + howlong + "ms.@            &3Used proxy &7" + proxyIPS.get(proxyIndex));
                	logSystem.setLOG("Proxy/INFO", "FastLogin - The secure connection is ESTABLISHED correctly " + howlong + "ms.");
                	logSystem.setLOG("Proxy/INFO", "FastLogin - Used proxy " + proxyIPS.get(proxyIndex));
                }
                
			} catch (final MalformedURLException e) {
				debugMessage("&5&lFastLogin &7> &4&lAttempt &7&l[&f&l" + proxyIPS.get(proxyIndex).split(":")[0] + "&7&l]&4&l, the connection could not be continued since the proxy" + "\n                             &7&l- &f&l" + proxyIPS.get(proxyIndex) + " &7&l- &4&ldoes not comply with one of the protocols &7&l(&3&lHTTP &7&lor &3&lHTTPS&7&l)&4&l.");
                logSystem.setLOG("Proxy/ERROR", "FastLogin - Attempt [" + proxyIPS.get(proxyIndex).split(":")[0] + "], the connection could not be continued since the proxy" + "\n                             - " + proxyIPS.get(proxyIndex) + " - does not comply with one of the protocols (HTTP or HTTPS).");
				// The retry is scheduled before the index moves but runs five seconds later, so it
				// tests the previous entry: index 4 fails and the retry tries 3.
				checkConnection();
				welcomeConnection = false;
				proxyIndex -= 1;
			} catch (IOException e) {
				debugMessage("&5&lFastLogin &7> &4&lAttempt &7&l[&f&l" + proxyIPS.get(proxyIndex).split(":")[0] + "&7&l]&4&l, the connection could not be continued since the proxy" + "\n                             &7&l- &f&l" + proxyIPS.get(proxyIndex) + " &7&l- &4&ldoes not comply with one of the protocols &7&l(&3&lHTTP &7&lor &3&lHTTPS&7&l)&4&l.");
				logSystem.setLOG("Proxy/ERROR", "FastLogin - Attempt [" + proxyIPS.get(proxyIndex).split(":")[0] + "], the connection could not be continued since the proxy" + "\n                             - " + proxyIPS.get(proxyIndex) + " - does not comply with one of the protocols (HTTP or HTTPS).");
				checkConnection();
				welcomeConnection = false;
				proxyIndex -= 1;
			}
		} else {
			// Once the list is used up, only an unconnected, proxy-less connection object is
			// created. proxy and httpURLConnection keep their earlier values.
			debugMessage("&5&lFastLogin &7>  &4&lThe full ip list was run, connection will be established again with previous ip.@                             &4&lIt is recommended to add more ip to the list.");
			logSystem.setLOG("Proxy/INFO", "FastLogin - The full ip list was run, connection will be established again with previous ip.@                             It is recommended to add more ip to the list.");
			try {
				url = new URL("https://google.cl");
				urlConnection = url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void checkConnection() {
		BungeeCord.getInstance().getScheduler().schedule(MClass.plugin, new Runnable() {
            public void run() {
            	proxyConnection.establishConnection();
            }
        }, 5L, TimeUnit.SECONDS);
	}
	
	public static void changeNewConnection() {
		// Registers a task that repeats every second after a one-second delay; each call registers
		// another one.
		new BungeeScheduler().schedule(MClass.plugin, new Runnable() {
			public void run() {
				if (maxIPUsed > 1) {
					return;
				}
				// The connection opened through the previous proxy is closed before it is dropped.
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
				urlConnection = null;
				httpURLConnection = null;
				proxy = null;
				// If the new entry fails, establishConnection steps down once more and schedules
				// its own retry.
				proxyIndex -= 1;
				establishConnection();
				logSystem.setLOG("proxyConnection/INFO", "FastLogin - Establishing a new connection");
				maxIPUsed = 10;
			}
		}, 1L, 1L, TimeUnit.SECONDS);
	}
	
	/**
	 * Sends one message per '@'-separated part, after colour translation, and only while proxy
	 * debug is on.
	 */
	private static void debugMessage(String Message) {
		if (!configManager.config.getBoolean("Functions.Proxy.Debug")) {
			return;
		}
		if (Message.contains("@")) {
			for (String part : Message.split("@")) {
				MClass.sender.sendMessage(stringManager.colorBungee(part));
			}
		} else {
			MClass.sender.sendMessage(stringManager.colorBungee(Message));
		}
	}
}
