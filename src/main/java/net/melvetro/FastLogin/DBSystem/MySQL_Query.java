/*
 * Reads and writes rows of the Users table, keyed by username, through the connection held by
 * MySQL_Connection. The read methods ask cachingData first and query only when the cache returns
 * null. They return false when no row matches or a query fails. A failed query sends a message to
 * MClass.sender and writes a log entry instead of throwing. insertDB creates a row whose UUID is
 * 'progress', and updateUUID later replaces it with the player's UUID or 'Cracked'. Among the
 * writes, only updatePremiumMode touches the cache.
 */
package net.melvetro.FastLogin.DBSystem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.cachingData;
import net.melvetro.FastLogin.security.logSystem;
import net.melvetro.FastLogin.utils.stringManager;

public class MySQL_Query {

  /**
   * Only the presence of a row is used; the selected value is never read. The result is true as
   * soon as the name matches at least one row.
   */
  public static Boolean existInDatabase(String username)
  {
    synchronized (username) {
      try (PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("SELECT ? FROM `Users` WHERE `Username` = ?")) {
        statement.setString(1, username);
        statement.setString(2, username);
        ResultSet result = statement.executeQuery();
        if (result.next()) {
          return true;
        }
      } catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"existInDatabase\" class, Error with communication with MySQL@             " + e.getMessage());
        return false;
      }
      return false;
    }
  }


  /**
   * A cached value wins. Otherwise the result is the premiumLogin column of the first row that
   * matches.
   */
  public static Boolean getPremiumMode(String username)
  {
    if (cachingData.getPremiumMode(username) != null) {
      return cachingData.getPremiumMode(username);
    }
    synchronized (username) {
      try (PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("SELECT * FROM `Users` WHERE `Username` = ?")) {
        statement.setString(1, username);
        ResultSet result = statement.executeQuery();
        if (result.next()) {
          return result.getBoolean("premiumLogin");
        }
      } catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"getPremiumMode\" class, Error with communication with MySQL@            " + e.getMessage());
        return false;
      }
      return false;
    }
  }


  /**
   * Follows the same cache-then-query path as getPremiumMode, but reads the isPremium column.
   */
  public static Boolean isPremium(String username)
  {
    if (cachingData.playerIsPremium(username) != null) {
      return cachingData.playerIsPremium(username);
    }
    synchronized (username) {
      try (PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("SELECT * FROM `Users` WHERE `Username` = ?")) {
        statement.setString(1, username);
        ResultSet result = statement.executeQuery();
        if (result.next()) {
          return result.getBoolean("isPremium");
        }
      } catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"isPremium\" class, Error with communication with MySQL@            " + e.getMessage());
        return false;
      }
      return false;
    }
  }


  /**
   * Returns true while the row's UUID is still the 'progress' placeholder that insertDB writes,
   * compared without regard to case. When cachingData holds a premium flag for the name, that flag
   * is returned instead and the row is not read.
   */
  public static Boolean checkUUID(String username)
  {
    if (cachingData.playerIsPremium(username) != null) {
      return cachingData.playerIsPremium(username);
    }
    synchronized (username) {
      try (PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("SELECT * FROM `Users` WHERE `Username` = ?")) {
        statement.setString(1, username);
        ResultSet result = statement.executeQuery();
        if (result.next()) {
          return result.getString("UUID").equalsIgnoreCase("progress");
        }
      } catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"checkUUID\" class, Error with communication with MySQL@            " + e.getMessage());
        return false;
      }
      return false;
    }
  }

  /**
   * Only a missing name is inserted. The check and the insert are two separate statements, guarded
   * by the lock on the name's interned String, which every caller with the same name shares.
   */
  public static void insertDB(String username, Boolean isPremium)
  {
    synchronized (username.intern()) {
      if (!existInDatabase(username)) {
        try
        {
          // A new row starts with UUID 'progress' and premiumLogin 'false'. isPremium is stored as
          // text: TRUE becomes "true", and null becomes "null".
          String query = "INSERT INTO `Users` (`id`, `Username`, `UUID`, `isPremium`, `premiumLogin`, `loginDate`) ";
          query = query + "VALUES (NULL, ?, 'progress', ?, 'false', CURRENT_TIMESTAMP)";
          PreparedStatement statement = MySQL_Connection.getCon().prepareStatement(query);
          statement.setString(1, username);
          statement.setString(2, String.valueOf(isPremium));
          statement.executeUpdate();
          statement.close();
        } catch (SQLException e) {
          // A failed insert is reported and logged. The caller gets no sign of the failure.
          MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
          logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"insertDB\" class, Error with communication with MySQL@            " + e.getMessage());
        }
      }
    }
  }


  /**
   * Stores premiumSet as the text "true" or "false". The WHERE clause also skips rows whose uuid
   * equals that same text. For example, premiumSet true sets premiumLogin = 'true' where the name
   * matches and uuid != 'true'.
   */
  public static void updatePremiumMode(String username, Boolean premiumSet)
  {
    synchronized (username) {
      try (PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("UPDATE `Users` SET `premiumLogin` = ? WHERE `Users`.`Username` = ? " + "AND `uuid` != ?")) {
        statement.setString(1, String.valueOf(premiumSet));
        statement.setString(2, username);
        statement.setString(3, String.valueOf(premiumSet));
        statement.executeUpdate();
        // Reached only when the update did not throw, so a failed update leaves the cache
        // unchanged. The cache is still written when zero rows matched.
        cachingData.updatePremiumMode(username, premiumSet);
      }
      catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"updatePremiumMode\" class, Error with communication with MySQL@            " + e.getMessage());
      }
    }
  }


  /**
   * When checkUUID is true, UUID is set to uuid's string form, and a null uuid is written as
   * "null". Otherwise UUID becomes 'Cracked'. A row that has left 'progress' therefore turns
   * 'Cracked' on the next call unless the cache says premium.
   */
  public static void updateUUID(String username, UUID uuid)
  {
    synchronized (username) {
      try {
        if (checkUUID(username)) {
          PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("UPDATE `Users` SET `UUID` = ? WHERE `Users`.`Username` = ?");
          statement.setString(1, String.valueOf(uuid));
          statement.setString(2, username);
          statement.executeUpdate();
          statement.close();
        } else {
          PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("UPDATE `Users` SET `UUID` = 'Cracked' WHERE `Users`.`Username` = ?");
          statement.setString(1, username);
          statement.executeUpdate();
          statement.close();
        }
      } catch (SQLException e) {
        MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
        logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"updateUUID\" class, Error with communication with MySQL@            " + e.getMessage());
      }
    }
  }


  /**
   * Touches only rows that exist. The SQL depends on MySQL.dbOptions.databaseUsed: MySQL uses
   * CURRENT_TIMESTAMP and MariaDB uses NOW().
   */
  public static void updateDateTime(String username)
  {
    synchronized (username) {
      if (existInDatabase(username)) {
        try {
          if (configManager.config.getString("MySQL.dbOptions.databaseUsed").equalsIgnoreCase("MySQL")) {
            PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("UPDATE `Users` SET `loginDate` = CURRENT_TIMESTAMP WHERE `Users`.`Username` = ?");
            statement.setString(1, username);
            statement.executeUpdate();
            statement.close();
          }
          else if (configManager.config.getString("MySQL.dbOptions.databaseUsed").equalsIgnoreCase("MariaDB")) {
            PreparedStatement statement = MySQL_Connection.getCon().prepareStatement("UPDATE `Users` SET `loginDate` = NOW() WHERE `Users`.`Username` = ?");
            statement.setString(1, username);
            statement.executeUpdate();
            statement.close();
          }
        }
        catch (SQLException e) {
          MClass.sender.sendMessage(stringManager.colorBungee("&5&lFastLogin &6- &cError with communication with MySQL."));
          logSystem.setLOG("MySQL_Query/ERROR", "FastLogin - \"updateDateTime\" class, Error with communication with MySQL@            " + e.getMessage());
        }
      }
    }
  }
}
