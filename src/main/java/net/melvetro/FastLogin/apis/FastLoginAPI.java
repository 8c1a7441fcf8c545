package net.melvetro.FastLogin.apis;

import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.security.logSystem;

/**
 * Queries other plugins can call to ask how FastLogin treats a player by name.
 */
public class FastLoginAPI {
	/* 
	 * When this method runs, Is returned true or false,
	 * First ensure that the user is premium or not.
	 * true = Premium
	 * false = Not Pemrium / Not defined
	 */
	public Boolean getToggleMode(String Playername){

		String logCategory = "premiumLoginAPI/INFO";
		/*
		 * Veamos si el usuario es premium o no segun el cache de la api de mojang.
		 * Si es 'si' devolveremos un True
		 * si es 'no' devolveremos un False
		 */
		if (configManager.config.getBoolean("Login.Premium.isRequired")) {
			
			logSystem.setLOG(logCategory, "FastLogin - no information was obtained since the premium logueo is required@if the user is premium it is returned true.");
			
			// When premium login is required, the stored toggle is ignored and the answer comes
			// from the cache, then the database, then Mojang.
			if (cacheOrMojangConsult.usernameIsPremium(Playername)) {
				
				return true;
			} else {
				
				return false;
			}
			
		} else {
			/*
			 * Veamos si el usuario es premium o no segun la base de datos de FastLogin...
			 * Si es 'si' devolveremos un True
			 * si es 'no' devolveremos un False
			 */
					
			logSystem.setLOG(logCategory, "FastLogin - " + Playername + " user data has been requested");
			
			// When premium login is optional, the player's stored premium toggle decides.
			return MySQL_Query.getPremiumMode(Playername);
		}

	}
	 
	/* 
	 * When this method runs, it returns true or false,
	 * if it returns false is because that user is registered in the database
	 * and its use of the premium account has been disabled.
	 * true = Account premium
	 * false = premium account disabled
	 * Null = lines with the name given not existing.
	 */
	public Boolean verifiPlayerAccount(String Playername) throws NullPointerException {
		// The existence check comes first, so a name with no row gives null instead of a lookup
		// result.
		if (MySQL_Query.existInDatabase(Playername)) {
			
			return MySQL_Query.isPremium(Playername);

		} else {
			
			return null;
		}
	}
}
