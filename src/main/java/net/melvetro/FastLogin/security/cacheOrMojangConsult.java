package net.melvetro.FastLogin.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import net.melvetro.FastLogin.DBSystem.MySQL_Query;

/**
 * Resolves whether a name is premium, checking the cache first, then the database, and only then
 * asking Mojang.
 */
public class cacheOrMojangConsult {

	/**
	 * Primera Consulta, veremos si el usuario existe en la cache o en la database,
	 * al comprobar que el usuario no existe, haremos una conexion a la
	 * URL-mojangAPI. si el usuario existe se le agrega a la cache sino tambien pero
	 * como false.
	 * 
	 */
	public static Boolean usernameIsPremium(String username) {

		// Null from the cache means caching is off or the name is not cached. Only then is the
		// database asked.
		if (cachingData.playerIsPremium(username) != null) {

			logSystem.setLOG("cacheOrMojangConsult/INFO", "FastLogin - The player \"" + username
					+ "\" exists in the cache, this data was used to establish its connection.");
			
			return cachingData.playerIsPremium(username);

		} else {
			if (MySQL_Query.existInDatabase(username)) {
				logSystem.setLOG("cacheOrMojangConsult/INFO", "FastLogin - The player \"" + username
						+ "\" exists in the Database, this data was used to establish its connection.");
				// A database hit does not add the name to the cache. Only a Mojang lookup does
				// that.
				return MySQL_Query.isPremium(username);

			} else {
				logSystem.setLOG("cacheOrMojangConsult/INFO", "FastLogin - The player \"" + username
						+ "\" does not exist in the cache file and in MySQL, Mojang will be consulted");

				return secondConsult(username);
			}
		}

	}

	private static Boolean secondConsult(String username) {
		try {
			// The name is URL-encoded so that its characters cannot change the request path.
			URL url = new URL("https://api.mojang.com/users/profiles/minecraft/" + URLEncoder.encode(username, "UTF-8"));
			URLConnection urlConnection;

			// Si hay un proxy configurado se usa para la consulta y se descuenta un uso.
			if (proxyConnection.proxy != null) {

				logSystem.setLOG("cacheOrMojangConsult/WARN", "FastLogin - There is connection with proxy, this connection is used for the query.");

				urlConnection = url.openConnection(proxyConnection.proxy);

				// Every query sent through the proxy uses up one of maxIPUsed.
				proxyConnection.maxIPUsed--;

			} else {
				logSystem.setLOG("cacheOrMojangConsult/WARN", "FastLogin - Are there errors with the connection in Proxy?@"
						+ "            The normal connection is used, this can lead to errors in the future.");

				urlConnection = url.openConnection();
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String inputLine = null;
			StringBuilder result = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {

				result.append(inputLine);
			}
			in.close();
			// Any non-empty body counts as premium and an empty body as not premium. The new cache
			// entry stores the FastLogin toggle as false.
			cachingData.addIfNotExist(username, !result.toString().equals(""), false);
			return !result.toString().equals("");
		} catch (NullPointerException e) {
			// Any failure, network errors included, counts as not premium and nothing is cached.
			return false;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		
	}
}
