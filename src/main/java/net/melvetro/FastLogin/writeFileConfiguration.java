/*
 * Fills three stores held by configManager (config, lang and proxy) with default entries, each
 * through stringManager.insertINE with a dotted key path and a value. List values are built by
 * stringManager.fastList from one string in which '@' sits between the items. setup is the only
 * non-private entry point, and it calls the three private writers. Besides defaults, writeConfig
 * also chooses the CREATE TABLE statement kept in stringManager.sqlCreateMainTable. It bases that
 * choice on the database type read back from config and the name held in
 * MySQL_Connection.Database.
 */
package net.melvetro.FastLogin;

import net.melvetro.FastLogin.DBSystem.MySQL_Connection;
import net.melvetro.FastLogin.utils.stringManager;

/**
 * Holds no fields of its own; every effect lands in configManager's stores or in
 * stringManager.sqlCreateMainTable.
 */
public class writeFileConfiguration {

   /**
    * Each writer passes a different configManager store to insertINE, and only writeConfig reads
    * back a value, which it wrote itself just before.
    */
   public static void setup() {
      writeConfig();
      writeLang();
      writeProxy();
   }

   /**
    * Writes the MySQL, Login, Plugin.Commands and Functions sections, and between the MySQL and
    * Login sections picks the table statement from the database type just written.
    */
   private static void writeConfig() {

      //MySQL
      stringManager.insertINE(configManager.config, "MySQL.Host", "localhost");
      // The port is passed as an int literal, while host, database and credentials are strings and
      // the dbOptions flags are booleans.
      stringManager.insertINE(configManager.config, "MySQL.Port", 3306);
      stringManager.insertINE(configManager.config, "MySQL.Database", "FastLogin");
      stringManager.insertINE(configManager.config, "MySQL.Username", "complements");
      stringManager.insertINE(configManager.config, "MySQL.Password", "complements");
      stringManager.insertINE(configManager.config, "MySQL.dbOptions.useSSL", false);
      stringManager.insertINE(configManager.config, "MySQL.dbOptions.stopProxyIfNoDatabase", true);
      // This default must be inserted before the read below, which branches on the same key.
      stringManager.insertINE(configManager.config, "MySQL.dbOptions.databaseUsed", "MariaDB");

      // The match ignores case, so "mariadb" or "MARIADB" take this branch too. A value that is
      // neither MariaDB nor MySQL runs no branch and leaves sqlCreateMainTable as it was.
      if (configManager.config.getString("MySQL.dbOptions.databaseUsed").equalsIgnoreCase("MariaDB")) {
         // MySQL_Connection.Database is read once, at this moment, and copied into the text; with
         // a name of FastLogin the statement begins CREATE TABLE IF NOT EXISTS
         // `FastLogin`.`Users`. IF NOT EXISTS lets the statement run again without error. The
         // flags are stored as the strings 'false' and 'true', which fit in VARCHAR(5).
         stringManager.sqlCreateMainTable =
            "CREATE TABLE IF NOT EXISTS `" + MySQL_Connection.Database + "`.`Users` " +
               "(`id` INT NOT NULL AUTO_INCREMENT," +
               "`Username` VARCHAR(16) NOT NULL," +
               "`UUID` VARCHAR(128) NOT NULL DEFAULT 'progress', " +
               "`isPremium` VARCHAR(5) NOT NULL DEFAULT 'false', " +
               "`premiumLogin` VARCHAR(5) NOT NULL DEFAULT 'false', " +
               "`loginDate` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
               "PRIMARY KEY (`id`)) ENGINE = InnoDB;";

      } else if (configManager.config.getString("MySQL.dbOptions.databaseUsed").equalsIgnoreCase("MySQL")) {
         // Same columns as the MariaDB statement except loginDate, which here has no DEFAULT. An
         // INSERT that leaves out loginDate therefore has no value to fall back on.
         stringManager.sqlCreateMainTable =
            "CREATE TABLE IF NOT EXISTS `" + MySQL_Connection.Database + "`.`Users` " +
               "(`id` INT NOT NULL AUTO_INCREMENT," +
               "`Username` VARCHAR(16) NOT NULL," +
               "`UUID` VARCHAR(128) NOT NULL DEFAULT 'progress', " +
               "`isPremium` VARCHAR(5) NOT NULL DEFAULT 'false', " +
               "`premiumLogin` VARCHAR(5) NOT NULL DEFAULT 'false', " +
               "`loginDate` DATETIME NOT NULL, " +
               "PRIMARY KEY (`id`)) ENGINE = InnoDB;";
      }


      // Premium login is required by default; the server lists below each hold two names, split at
      // '@'.
      stringManager.insertINE(configManager.config, "Login.Premium.isRequired", true);
      stringManager.insertINE(configManager.config, "Login.Premium.defaultServer",
         stringManager.fastList("Lobby@Lobby002"));

      stringManager.insertINE(configManager.config, "Login.Cracked.defaultServer",
         stringManager.fastList("AuthLobby@AuthLobby002"));


      // togglePremiumMode defaults to a cooldown of 30 and mainCommand to 0. Each command has
      // alias, permission and server blacklist lists.
      stringManager.insertINE(configManager.config, "Plugin.Commands.togglePremiumMode.Cooldown", 30);
      // "premium@pr" gives two aliases for the same command.
      stringManager.insertINE(configManager.config, "Plugin.Commands.togglePremiumMode.Commands",
         stringManager.fastList("premium@pr"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.togglePremiumMode.Permissions",
         stringManager.fastList("fastlogin.user.usage"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.togglePremiumMode.ServerBlacklist",
         stringManager.fastList("AuthLobby"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.Cooldown", 0);
      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.Commands",
         stringManager.fastList("fastlogin@fl"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.Permissions",
         stringManager.fastList("fastlogin.admin.maincommand"));

      // The blacklist holds the single word "none" rather than an empty list.
      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.ServerBlacklist",
         stringManager.fastList("none"));

      // Subcommand names nest under args, so each subcommand has its own alias list and its own
      // permission entries.
      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.args.premium.args",
         stringManager.fastList("premium@pr@p"));

      // The premium subcommand has separate permissions for get and set, while reload below has
      // one list.
      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.args.premium.perms.get",
         stringManager.fastList("fastlogin.admin.get"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.args.premium.perms.set",
         stringManager.fastList("fastlogin.admin.set"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.args.reload.args",
         stringManager.fastList("reload@rel@r"));

      stringManager.insertINE(configManager.config, "Plugin.Commands.mainCommand.args.reload.perms",
         stringManager.fastList("fastlogin.admin.reload"));

      // Numeric and boolean switches for join messages, UUID use and kicking; the values stay as
      // Java int and boolean literals.
      stringManager.insertINE(configManager.config, "Functions.joinMessagesDelayMs", 500);
      stringManager.insertINE(configManager.config, "Functions.DoNotUsePremiumUUID", true);
      stringManager.insertINE(configManager.config, "Functions.kickOnPremiumConditionChange", true);

      // Log settings, including the time zone ID and the date and time pattern strings, are stored
      // as given.
      stringManager.insertINE(configManager.config, "Functions.Logs.Enable", true);
      stringManager.insertINE(configManager.config, "Functions.Logs.Compress", true);
      stringManager.insertINE(configManager.config, "Functions.Logs.removeOldsLogs", true);
      stringManager.insertINE(configManager.config, "Functions.Logs.TimeZone", "America/Buenos_Aires");
      stringManager.insertINE(configManager.config, "Functions.Logs.DateFormat", "yyy-MM-dd");
      stringManager.insertINE(configManager.config, "Functions.Logs.TimeFormat", "HH:mm:ss");

      // Both proxy switches default to true, and the addresses themselves go into the proxy store
      // in writeProxy.
      stringManager.insertINE(configManager.config, "Functions.Proxy.Enable", true);
      stringManager.insertINE(configManager.config, "Functions.Proxy.Debug", true);
   }

   /**
    * Every message is stored as a list, even one line long. Placeholders in braces such as
    * {SECONDS}, {COMMAND}, {PLAYER} and {new-Line} are kept literally in the stored text.
    */
   private static void writeLang() {

      stringManager.insertINE(configManager.lang, "Commands.notAvailableInThisServer",
         stringManager.fastList("&c&lERROR &7Command not available in this server."));

      // The {SECONDS} placeholder is the only variable part of the cooldown message.
      stringManager.insertINE(configManager.lang, "Commands.Cooldown",
         stringManager.fastList("&c&lERROR &7You must wait other &e{SECONDS} &7seconds to use this commands."));

      // The '@' marks split this string into five list items: a title line, a rule line, the
      // premium usage line, the reload usage line and a closing rule line.
      stringManager.insertINE(configManager.lang, "Commands.mainCommand.main",
         stringManager.fastList("&b&lFastLogin &fby &7AuthorOne &7recoded &fby &7RecoderOne.@&3&m------------------------------------------@&3/&5{COMMAND} {premiumARG} &7<&5set&7/&5get&7> &7<&fPlayer&7> ([&atrue&7/&cfalse&7]) &6- &eToggle premium mode for &7<&5Player&7>@&3/&5{COMMAND} {reloadARG} &6- &eReloads plugin's configuration and lenguage settings.@&3&m------------------------------------------"));

      // {COMMAND} and {premiumARG} both sit in the usage text, so a change to either the command
      // or the argument name shows up here.
      stringManager.insertINE(configManager.lang, "Commands.mainCommand.premium.correctUsage",
         stringManager.fastList("&c&lERROR &7Correct usage &3/&5{COMMAND} {premiumARG} &7<&5set&7/&5get&7> &7<&fPlayer&7> [&atrue&7/&cfalse&7]."));

      // get and set each have a true and a false variant under their own key, four messages in
      // all.
      stringManager.insertINE(configManager.lang, "Commands.mainCommand.premium.get.true",
         stringManager.fastList("&a&lPREMIUM &e{PLAYER} &fpremium mode is &aenabled&7."));

      stringManager.insertINE(configManager.lang, "Commands.mainCommand.premium.get.false",
         stringManager.fastList("&a&lPREMIUM &e{PLAYER} &fpremium mode is &cdisabled&7."));

      stringManager.insertINE(configManager.lang, "Commands.mainCommand.premium.set.true",
         stringManager.fastList("&a&lPREMIUM &r{PLAYER} &7premium mode set &a&ltrue"));

      stringManager.insertINE(configManager.lang, "Commands.mainCommand.premium.set.false",
         stringManager.fastList("&a&lPREMIUM &r{PLAYER} &7premium mode set &c&lfalse"));


      stringManager.insertINE(configManager.lang, "Commands.mainCommand.reload.start",
         stringManager.fastList("&a&lRELOAD &7Reloading configuration and lang variables..."));

      stringManager.insertINE(configManager.lang, "Commands.mainCommand.reload.end",
         stringManager.fastList("&a&lRELOAD Successfully reload."));


      // Shared error messages live under Error rather than under a single command.
      stringManager.insertINE(configManager.lang, "Error.NoPermission",
         stringManager.fastList("&c&lERROR &7You don't have permission."));

      stringManager.insertINE(configManager.lang, "Error.PlayerNotFound",
         stringManager.fastList("&c&lERROR &7Player &e{PLAYER} &7wasn't found in the database."));


      // Console messages differ only in the bracketed PREMIUM or CRACKED tag before {PLAYER}.
      stringManager.insertINE(configManager.lang, "Console.Login.Premium",
         stringManager.fastList("&9&lFL &7[&5PREMIUM&7] &e{PLAYER}"));

      stringManager.insertINE(configManager.lang, "Console.Login.Cracked",
         stringManager.fastList("&9&lFL &7[&cCRACKED&7] &e{PLAYER}"));

      stringManager.insertINE(configManager.lang, "Console.playerOnly",
         stringManager.fastList("&c&lFL &7Players only!"));


      // This message uses both {new-Line} and '@' in one string, so it holds two kinds of break,
      // kept exactly as written.
      stringManager.insertINE(configManager.lang, "Premium.firstLogin",
         stringManager.fastList("&9&lLOGIN {new-Line} &7You were logged as &ccracked &7user because it's your first login.@&7The next time you will be logged as premium.@&9(Stats or part of this session could not be saved)"));

      stringManager.insertINE(configManager.lang, "Premium.login.Premium",
         stringManager.fastList("&9&lLOGIN &7You were logged as a &apremium &7user."));

      stringManager.insertINE(configManager.lang, "Premium.login.Cracked",
         stringManager.fastList("&9&lLOGIN &7You were logged as a &ccracked &7user."));

      stringManager.insertINE(configManager.lang, "Premium.loginAsPremium.isRequired",
         stringManager.fastList("&c&lLOGIN {new-Line} &7Premium login is &crequired&7. {new-Line} &3If you think it was a mistake, contact an administrator."));

      // The sequence "@ @" yields an item made of a single space between the heading and the kick
      // text.
      stringManager.insertINE(configManager.lang, "Premium.kickOnPremiumConditionChange",
         stringManager.fastList("&5&lLOGIN{new-Line}&fby &7AuthorOne &7recoded &fby &7RecoderTwo.@ @ &bYou were kicked because your premium login status has been changed.@&3Don't worry! You can log again into the server as nothing happened."));

      // The Enable and Disable keys sit under loginAsPremium beside isRequired, so all three share
      // one parent path.
      stringManager.insertINE(configManager.lang, "Premium.loginAsPremium.Enable",
         stringManager.fastList("&a&lLOGIN &7You &aenabled &7fast login."));

      stringManager.insertINE(configManager.lang, "Premium.loginAsPremium.Disable",
         stringManager.fastList("&a&lLOGIN &7You &cdisabled &7fast login."));


      // The Cracked section repeats the wording of Premium.login.Cracked under a separate key.
      stringManager.insertINE(configManager.lang, "Cracked.login",
         stringManager.fastList("&9&lLOGIN &7You were logged as a &ccracked &7user."));

      stringManager.insertINE(configManager.lang, "Cracked.loginAsPremium",
         stringManager.fastList("&c&lLOGIN &7Feature only available for &cpremium accounts&7."));
   }

   /**
    * Writes one list under the key "Proxys", spelled as shown, into the proxy store. Each item
    * takes the form host:port, and several hosts appear twice with different ports.
    */
   private static void writeProxy() {
      stringManager.insertINE(configManager.proxy, "Proxys", stringManager.fastList(
         "203.0.113.1:80@203.0.113.2:80@203.0.113.3:8080@203.0.113.4:3128@203.0.113.5:8080" +
            "@203.0.113.6:3128@203.0.113.7:3128@203.0.113.8:8080@203.0.113.9:80@203.0.113.10:8080" +
            "@203.0.113.11:48678@203.0.113.12:80@203.0.113.13:80@203.0.113.14:80@203.0.113.15:80@203.0.113.16:8080" +
            "@203.0.113.17:80@203.0.113.18:8080@203.0.113.19:60814@203.0.113.20:3128@203.0.113.21:80@203.0.113.22:3128" +
            "@203.0.113.23:8080@203.0.113.24:3128@203.0.113.25:8080@203.0.113.26:3128@203.0.113.27:8118" +
            "@203.0.113.28:8080@203.0.113.29:80@203.0.113.7:8080@203.0.113.23:3128@203.0.113.30:8080" +
            "@203.0.113.31:8080@203.0.113.32:80@203.0.113.33:8080@203.0.113.34:8080@203.0.113.35:3128" +
            "@203.0.113.24:8080@203.0.113.36:8123@203.0.113.30:3128@203.0.113.25:3128@203.0.113.37:46101" +
            "@203.0.113.38:8080@203.0.113.39:80@203.0.113.40:8080@203.0.113.41:8080@203.0.113.42:53281" +
            "@203.0.113.43:8080@203.0.113.44:53281@203.0.113.45:3128@203.0.113.46:3128@203.0.113.47:8080" +
            "@203.0.113.48:25@203.0.113.49:46633@203.0.113.50:3128@203.0.113.51:80@203.0.113.34:3128" +
            "@203.0.113.26:8080@203.0.113.52:80@203.0.113.53:21213@203.0.113.54:80@203.0.113.55:8118" +
            "@203.0.113.56:80@203.0.113.57:80"
         ));

   }
}
