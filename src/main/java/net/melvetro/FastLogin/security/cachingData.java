package net.melvetro.FastLogin.security;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.utils.stringManager;

/**
 * Keeps premium lookups in caching/cache.yml. Each CachingList entry is
 * "name:isPremium:FLEnable:time". The time drops by one every 60 seconds, so an entry added at 300
 * lasts about 300 minutes.
 */
public class cachingData {
	/**
	 * Lista con datos de:
	 * 
	 * - Nombre del usuario. - isPremium (Mojang.com) siempre no valla a cambiar, -
	 * tiempo de espera, cada vez que el usuario vuelva a consultar su
	 * disponibilidad en el sorviente (Cache), el metodor deducira que el limit a
	 * pasado, y procagara a validarlo con mojang, para actualizar el que este en el
	 * sorviente de cache.
	 * 
	 */

	public static Configuration requestsCache;

	private static File mainFolder;
	private static File cachingFolder;
	private static File cachingYAML;

	/**
	 * Cargamos el cache.yml y lo dejamos en null los valores que se vallan a
	 * guardar
	 */
	public static void setup() {
		// setup must run before any other method here, since they read requestsCache without a
		// null check.
		mainFolder = MClass.plugin.getDataFolder();
		cachingFolder = new File(mainFolder + "/caching");
		cachingYAML = new File(cachingFolder, "cache.yml");

		// creamos la carpeta y el archivo si no existen...
		if (!cachingFolder.exists()) {
			cachingFolder.mkdirs();
		}

		if (!cachingYAML.exists()) {
			try {
				cachingYAML.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			requestsCache = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(cachingFolder, "cache.yml"));

		} catch (IOException e) {

		}

	}

	public static void saveConfig() {

		// Saving is skipped until setup has set the file.
		if ((requestsCache != null) && (cachingYAML != null)) {
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(requestsCache,
						new File(cachingFolder, "cache.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void initializeCacheDB() {

		// Defaults are written only when the Configuration section is missing, so values already
		// in an existing file are kept.
		if (!(requestsCache.contains("Configuration"))) {
			stringManager.insertINE(requestsCache, "Configuration.Enable", true);
			stringManager.insertINE(requestsCache, "Configuration.Debug", true);

			stringManager.insertINE(requestsCache, "Configuration.Users.inCaching", 0);
			stringManager.insertINE(requestsCache, "Configuration.Users.maxCaching", 32);

			List<String> cachingList = new ArrayList<>();
			// This sample entry shows the field order. It is not counted in inCaching, and it ages
			// like any other entry, so it leaves after 1000 ticks.
			cachingList.add("Player:isPremium:FLEnable:1000");
			requestsCache.set("CachingList", cachingList);

			/**
			 * Guardamos las configuraciones Default de cache
			 */
			saveConfig();
		}

		// hacemos el auto update cacheRequest
		if (requestsCache.getBoolean("Configuration.Enable")) {

			// lanzamos el runnable
			new BungeeScheduler().runAsync(MClass.plugin, new Runnable() {

				// The async task only schedules the repeating one. Aging starts after 60 seconds
				// and then repeats every 60 seconds.
				@Override
				public void run() {

					/**
					 * usamos el bungee Scheduler para hacer la actualizacion cada 60 segundos, con
					 * forme este, manara mensajes dependiendo de como lo tengamos definido en el
					 * cache.yml.
					 */

					new BungeeScheduler().schedule(MClass.plugin, new Runnable() {

						@Override
						public void run() {

							// Logins and commands rewrite the same list and count under this same lock.
							synchronized (cachingData.class) {
								if (requestsCache.contains("CachingList")) {

									final List<String> actList = requestsCache.getStringList("CachingList");
									List<String> toRemove = new ArrayList<String>();
									List<String> toAdd = new ArrayList<String>();
									int i = 0;
								
									// Revisamos si hay algun usuario en el cache.
									if (!(actList.size() == 0)) {
										for (String result : requestsCache.getStringList("CachingList")) {

											/**
											 * Eliminamos los datos actuales, si la funcion del user se sigue cumpliendo,
											 * entonces Agregaremos el result con el time - 1 obteniendo un time
											 * actualizado.
											 */
											toRemove.add(actList.get(i));

											String Playername = null;
											String isPremium = null;
											String fastLogin = null;
											Integer time = null;

											// A malformed entry ends this tick with nothing
											// changed or saved, so the entries before it are not
											// aged either.
											try {

												Playername = result.split(":")[0];
												isPremium = result.split(":")[1];
												fastLogin = result.split(":")[2];
												time = Integer.parseInt(result.split(":")[3]);

											} catch (Exception e) {

												return;
											}

											// restamos 1 al time, y actualizamos.
											time = time - 1;

											String newResult = Playername + ":" + isPremium + ":" + fastLogin + ":" + time;

											// Si el tiempo no llego a 0, se vuelve a agregar la entrada actualizada,
											// de lo contrario la entrada se elimina del cache.
											if (time != 0) {

												toAdd.add(newResult);

											} else {

												// Only expiry lowers inCaching, and it never goes
												// below 0.
												Integer countDb = requestsCache.getInt("Configuration.Users.inCaching");

												if (!(countDb == 0)) {
													countDb--;
												}

												requestsCache.set("Configuration.Users.inCaching", countDb);

												if (requestsCache.getBoolean("Configuration.Debug")) {

													MClass.sender.sendMessage(stringManager.colorBungee(
															"&5FastLogin &6- &aSome data has been removed from the cache"));
												}

												logSystem.setLOG("cachingData/INFO",
														"FastLogin - Some data has been removed from the cache");

											}
											// i moves with the loop, so toRemove takes the same
											// element from actList.
											i = i + 1;
										}
									}

									// proceso para eliminar las listas que ya se utilizaron, y se sobreescribira.

									if (!toRemove.isEmpty()) {
										// Eliminamos las listas que guardaremos en las listAdd y listRemove
										actList.removeAll(toRemove);
									}

									// Old entries are removed before the aged copies are added.
									// removeAll drops every equal string, so duplicates all go and
									// only their aged copies come back.
									if (!toAdd.isEmpty()) {

										actList.addAll(toAdd);
									}

									// Sobreescribimos la lista

									requestsCache.set("CachingList", actList);

									// guardamos...

									saveConfig();

								}
							}
						}
					}, 60, 60, TimeUnit.SECONDS);

				}
			});
		}
	}

	/**
	 * Agregamos los datos si no existen dentro de la array cahchingList
	 */
	public static synchronized void addIfNotExist(String username, Boolean isPremium, Boolean fastLoginOn) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable")) {

			return;
		}
		// Revisar si el usuario existe en la array
		if (!existIncaching(username)) {

			// New names are added only while inCaching is below maxCaching. With the default of
			// 32, the 33rd new name is refused and only logged.
			Integer actCaching = requestsCache.getInt("Configuration.Users.inCaching");
			Integer maxCaching = requestsCache.getInt("Configuration.Users.maxCaching");

			// Revisar si el usuario puede y limit de caching superado
			if (actCaching >= maxCaching) {
				logSystem.setLOG("CachingData/WARN", "FastLogin &6- &ccan not save more data in the cache,@"
						+ "Try changing the maximum number of saves in the 'cache.yml' file.");
				if (requestsCache.getBoolean("Configuration.Debug")) {
					MClass.sender.sendMessage(stringManager
							.colorBungee("&5FastLogin &6- &ccan not save more data in the cache,\r"
									+ "&cTry changing the maximum number of saves in the 'cache.yml' file."));
				}

				return;

			}

			actCaching = actCaching + 1;

			// Agregar el usuario con un time de 300 y actualizar en el YAML.
			List<String> cachingList = requestsCache.getStringList("CachingList");

			// A new entry starts at 300 ticks, which is about 300 minutes at one tick per minute.
			final String newResult = username + ":" + isPremium + ":" + fastLoginOn + ":" + 300;

			cachingList.add(newResult);

			requestsCache.set("CachingList", cachingList);

			requestsCache.set("Configuration.Users.inCaching", actCaching);

			saveConfig();

		}
	}

	/**
	 * Replaces isPremium and the toggle of the named entry and keeps its remaining time. Entries
	 * stored as not premium keep their fields.
	 */
	public static synchronized void updateCaching(String username, Boolean isPremium, Boolean fastLoginOn) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable")) {

			return;
		}
		// Revisar si el usuario existe en la array
		if (!existIncaching(username)) {

			return;
		}

		final List<String> actList = requestsCache.getStringList("CachingList");
		List<String> toAdd = new ArrayList<>();
		List<String> toRemove = new ArrayList<>();

		for (String result : requestsCache.getStringList("CachingList")) {

			if (result.split(":")[0].equals(username)) {

				// Vamos a actualizar la entrada

				if (Boolean.valueOf(result.split(":")[1])) {
					// El usuario esta guardado como premium
					// Agregar, borrar.

					toAdd.add(username + ":" + isPremium + ":" + fastLoginOn + ":" + result.split(":")[3]);

					toRemove.add(result.split(":")[0] + ":" + result.split(":")[1] + ":" + result.split(":")[2] + ":"
							+ result.split(":")[3]);

				} else {

					MClass.sender.sendMessage(stringManager
							.colorBungee("&5&lFastLogin &6- &7"));

				}
			}
		}

		if (!toRemove.isEmpty()) {
			// Eliminamos las listas que guardaremos en las listAdd y listRemove
			actList.removeAll(toRemove);
		}

		if (!toAdd.isEmpty()) {

			actList.addAll(toAdd);
		}

		requestsCache.set("CachingList", actList);

		// guardamos...

		saveConfig();

	}

	/**
	 * Changes only the toggle of a cached premium entry, keeping isPremium and the remaining time.
	 * Entries that are not premium are left alone.
	 */
	public static synchronized void updatePremiumMode(String username, Boolean fastLoginOn) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable")) {

			return;
		}
		// Revisar si el usuario existe en la array
		if (!existIncaching(username)) {

			return;
		}

		final List<String> actList = requestsCache.getStringList("CachingList");
		List<String> toAdd = new ArrayList<>();
		List<String> toRemove = new ArrayList<>();

		for (String result : requestsCache.getStringList("CachingList")) {

			if (result.split(":")[0].equals(username) && Boolean.valueOf(result.split(":")[1])) {
				// Vamos a actualizar la entrada

				toAdd.add(username + ":" + result.split(":")[1] + ":" + fastLoginOn + ":" + result.split(":")[3]);

				toRemove.add(result.split(":")[0] + ":" + result.split(":")[1] + ":" + result.split(":")[2] + ":"
						+ result.split(":")[3]);

			}
		}

		if (!toRemove.isEmpty()) {
			// Eliminamos las listas que guardaremos en las listAdd y listRemove
			actList.removeAll(toRemove);
		}

		if (!toAdd.isEmpty()) {

			actList.addAll(toAdd);
		}

		requestsCache.set("CachingList", actList);

		// guardamos...

		saveConfig();

	}

	/**
	 * Null means caching is off or the name is not cached, which sends callers on to the database.
	 * The first matching entry wins.
	 */
	public static Boolean playerIsPremium(String username) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable")) {

			return null;
		}
		// Revisar si el usuario existe en la array
		if (!existIncaching(username)) {

			return null;
		}

		for (String result : requestsCache.getStringList("CachingList")) {
			String playername = result.split(":")[0];

			if (playername.equals(username)) {

				return Boolean.valueOf(result.split(":")[1]);

			}
		}
		return null;
	}

	/**
	 * The same lookup as playerIsPremium, but it returns the third field, the FastLogin toggle.
	 */
	public static Boolean getPremiumMode(String username) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable")) {

			return null;
		}
		// Revisar si el usuario existe en la array
		if (!existIncaching(username)) {

			return null;
		}

		for (String result : requestsCache.getStringList("CachingList")) {
			String Playername = result.split(":")[0];

			if (Playername.equals(username)) {

				return Boolean.valueOf(result.split(":")[2]);

			}
		}
		return null;
	}

	/**
	 * Here a missing Enable key counts as enabled, because this read uses true as its default.
	 */
	public static Boolean existIncaching(String username) {

		// Revisar si esta activado o no el caching
		if (!requestsCache.getBoolean("Configuration.Enable", true)) {

			return false;
		}

		for (String result : requestsCache.getStringList("CachingList")) {

			// Names must match exactly, including case.
			if (result.split(":")[0].equals(username)) {

				return true;

			}
		}
		return false;
	}
}
