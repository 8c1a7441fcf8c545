/*
 * Opens a JDBC connection to a MySQL server using config values. It first connects without naming
 * a database so it can create the configured schema if it is absent. It then connects to that
 * schema, keeps the connection in a static field and creates the main table. Failures add an error
 * message and a log entry, and they stop the proxy when stopProxyIfNoDatabase is set. connect must
 * run before getCon or getStatement return anything usable.
 */
package net.melvetro.FastLogin.DBSystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import net.md_5.bungee.BungeeCord;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;
import net.melvetro.FastLogin.security.logSystem;
import net.melvetro.FastLogin.utils.stringManager;

public class MySQL_Connection
{
  /**
   * The shared connection. It stays null until connect succeeds, and every query in the plugin
   * reaches it through getCon.
   */
  private static Connection con;
  /**
   * Used only to run CREATE DATABASE, and closed right after.
   */
  private static Connection tempcon;
  /**
   * Holds the login settings passed to both connections. Because it is static, a second connect
   * call overwrites the same keys.
   */
  private static Properties properties = new Properties();

  /**
   * Read once when the class loads. It names the schema in both the CREATE DATABASE statement and
   * the main URL.
   */
  public static String Database = configManager.config.getString("MySQL.Database");

  public static Connection getCon() {
    return con;
  }
  

  public static void connect()
  {
    String Host = String.valueOf(configManager.config.getString("MySQL.Host"));
    int Port = configManager.config.getInt("MySQL.Port");
    Boolean useSSL = configManager.config.getBoolean("MySQL.dbOptions.useSSL");

    String tempAddress = "jdbc:mysql://" + Host + ":" + Port + "?autoReconnect=true&useSSL=" + useSSL;
    String Address = "jdbc:mysql://" + Host + ":" + Port + "/" + Database + "?autoReconnect=true&useSSL=" + useSSL;

    properties.setProperty("user", String.valueOf(configManager.config.getString("MySQL.Username")));
    properties.setProperty("password", String.valueOf(configManager.config.getString("MySQL.Password")));
    properties.setProperty("MaxPooledStatements", "10");
    try
    {
      // A missing driver class lands in the ClassNotFoundException handler below.
      Class.forName("com.mysql.jdbc.Driver");
      tempcon = DriverManager.getConnection(tempAddress, properties);
      try {
        // IF NOT EXISTS makes repeated startups harmless when the schema is already there.
        tempcon.createStatement().execute("CREATE DATABASE IF NOT EXISTS `" + Database + "`;");
      } finally {
        // The finally block releases the temporary connection even when CREATE DATABASE throws.
        tempcon.close();
      }


      // The timing covers only the connect to the schema, not the schema creation.
      long startTime = System.currentTimeMillis();


      con = DriverManager.getConnection(Address, properties);


      long endTime = System.currentTimeMillis();
      long howlong = endTime - startTime;
      MClass.successMessage.add("&5FastLogin &6- &aThe connection to MySQL was established correctly &6- &f" + howlong + "&7ms...");
      logSystem.setLOG("MySQLConnection/INFO", "FastLogin - The connection to MySQL was established correctly - " + howlong + "ms...");


      // This must come after con is assigned, because MySQLTableCreate reads it through getCon.
      MySQLTableCreate();
    } catch (ClassNotFoundException e) {
      MClass.errorMessage.add("&5&lFastLogin &6- &c&lCould not establish connection with the MySQL class, make sure to have MySQL installed on your server.");
      logSystem.setLOG("MySQLConnection/ERROR", "FastLogin - Could not establish connection with the MySQL class, make sure to have MySQL installed on your server.");
      // When the option is false, startup carries on with con still null.
      if (configManager.config.getBoolean("MySQL.dbOptions.stopProxyIfNoDatabase")) {
        BungeeCord.getInstance().stop("§5§lFastLogin \n §c§lCould not establish connection with the MySQL class, make sure to have MySQL installed on your server.");
      }
    } catch (SQLException e) {
      MClass.errorMessage.add("&5&lFastLogin &6- &c&lFailed the connection to mysql, check the log file in \"FastLogin/logs/lates.yml\".");
      logSystem.setLOG("MySQLConnection/ERROR", "FastLogin - Could not establish connection with the MySQL class, make sure to have MySQL installed on your server.");
      logSystem.setLOG("MySQLConnection/ERROR", e.getMessage());
      if (configManager.config.getBoolean("MySQL.dbOptions.stopProxyIfNoDatabase")) {
        BungeeCord.getInstance().stop("§5§lFastLogin \n §c§lFailed the connection to mysql, check the log file in \"FastLogin/logs/lates.yml\".");
      }
    }
  }


  /**
   * Hands out a new Statement on the shared connection, which the caller must close. On
   * SQLException it prints the trace and returns null.
   */
  public static Statement getStatement()
  {
    try {
      return getCon().createStatement();
    } catch (SQLException e) {
      e.printStackTrace(); }
    return null;
  }



  private static void MySQLTableCreate()
  {
    try
    {
      // Skips table creation when no connection was made.
      if (getCon() != null) {
        Statement statement = getStatement();
        // Both branches execute the same stringManager.sqlCreateMainTable statement, so the
        // outcome is the same either way.
        if (configManager.config.getString("").equalsIgnoreCase("MariaDB")) {
          statement.execute(
              stringManager.sqlCreateMainTable);
        }
        else {
          statement.execute(
              stringManager.sqlCreateMainTable);
        }
        logSystem.setLOG("MySQLConnection/INFO", "FastLogin - The table has been created or loaded correctly.");
        
        // Closes the statement that ran the CREATE.
        statement.close();
      }
    } catch (SQLException e) {
      // SQL failures here are only logged; no message is added to MClass.errorMessage.
      logSystem.setLOG("MySQLCreateTable/ERROR", "FastLogin - Could not establish connection with the MySQL class, make sure to have MySQL installed on your server.");
      logSystem.setLOG("MySQLCreateTable/ERROR", e.getMessage());
      if (configManager.config.getBoolean("MySQL.dbOptions.stopProxyIfNoDatabase")) {
        BungeeCord.getInstance().stop("§5§lFastLogin \n §c§lFailed the connection to mysql, check the log file in \"FastLogin/logs/lates.yml\".");
      }

    }
  }
}
