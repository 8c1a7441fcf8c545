/*
 * Keeps a log under a logs folder in the plugin's data folder, where setLOG appends timestamped
 * lines to a latest file. setup first either moves the previous latest file to a dated, numbered
 * name (zipped in the background when configured) or deletes it, then makes sure a latest file
 * exists. setup must run before setLOG, because the latest file is only assigned there. setup and
 * renameFile call each other through the shared statics renameSuccess and ghostFileNumber.
 * renameSuccess is never reset to false, so rotation happens at most once per load of the class.
 */
package net.melvetro.FastLogin.security;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.md_5.bungee.scheduler.BungeeScheduler;
import net.melvetro.FastLogin.MClass;
import net.melvetro.FastLogin.configManager;

public class logSystem {

	/**
	 * ghostYAML and ghostZIP name the candidate target for the current ghostFileNumber; a number
	 * is usable only when both files are absent.
	 */
	private static File logFolder, logYAML, ghostYAML;
	private static File ghostZIP = null;
	private static File mainFolder = MClass.plugin.getDataFolder();
	private static Integer ghostFileNumber = 1;
	/**
	 * While false and a latest file exists, setup hands over to renameFile; once true, setup only
	 * makes sure the latest file exists.
	 */
	private static Boolean renameSuccess = false;
	private static Boolean removeOldLogs = false;

	public static void setup() {
		if (!configManager.config.getBoolean("Functions.Logs.Enable", true)) {
			return;
		}
		if (configManager.config.getBoolean("Functions.Logs.removeOldsLogs")) {
			renameSuccess = true;
			// Only then does the check further down delete an existing latest file.
			removeOldLogs = true;
		}
		logFolder = new File(mainFolder + "/logs");

		if (!mainFolder.exists())
			mainFolder.mkdirs();

		if (!logFolder.exists())
			logFolder.mkdirs();

		logYAML = new File(logFolder, "lates.yml");
		// With counter 2 the candidates are D-2.yml and D-2.zip, D being today's date in the
		// configured format.
		ghostYAML = new File(logFolder,
						getDate() + "-" + ghostFileNumber + ".yml");
		ghostZIP = new File(logFolder,
									getDate() + "-" + ghostFileNumber + ".zip");
		if (!renameSuccess && logYAML.exists()) {
			renameFile();
		} else if (!logYAML.exists()) {
			try {
				logYAML.createNewFile();
				MClass.successMessage.add("&5&lFastLogin &6- &fCreating the new log file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This runs after the rename, so it only removes a latest file still present, that is the
		// previous one when removeOldsLogs is set.
		if (logYAML.exists() && removeOldLogs) {
			logYAML.delete();
		}
		if (renameSuccess && !logYAML.exists()) {
			try {
				logYAML.createNewFile();
				MClass.successMessage.add("&5&lFastLogin &6- &fCreating the new log file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setLOG(String category, String value) {
		if (!configManager.config.getBoolean("Functions.Logs.Enable", true)) {
			return;
		}
		try {
			BufferedWriter buffer = new BufferedWriter(new FileWriter(logYAML, true));
			if (value.contains("@")) {
				for (String resultSplit : value.split("@")) {
					buffer.write("'[" + getTimer() + "] [" + category + "]': " + resultSplit);
					buffer.newLine();
					buffer.flush();
				}
			} else {
				buffer.write("'[" + getTimer() + "] [" + category + "]': " + value);
				buffer.newLine();
				buffer.flush();
			}
			buffer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private static void renameFile() {
			if ((!renameSuccess)) {
				// If D-1.yml or D-1.zip exists, the counter goes to 2 and setup retries with D-2.
				if (!ghostYAML.exists() && !ghostZIP.exists()) {
					renameSuccess = true;
					// Only a moved file is zipped; on failure the latest file stays in use.
					if (logYAML.renameTo(new File(logFolder, getDate() + "-" + ghostFileNumber + ".yml"))
							&& configManager.config.getBoolean("Functions.Logs.Compress")) {
						zipFile();
					}
					// With renameSuccess now true, this call creates a fresh latest file when the
					// move left none.
					setup();
					return;
				}
				ghostFileNumber += 1;
				ghostYAML = new File(logFolder,
								getDate() + "-" + ghostFileNumber + ".yml");
				ghostZIP = new File(logFolder,
										getDate() + "-" + ghostFileNumber + ".zip");
				setup();
			}
	}
	
	private static void zipFile() {
		// Writes D-N.zip on a scheduler thread, holding the moved file under its own name and
		// copying 1 KB at a time, then deletes the .yml.
		new BungeeScheduler().runAsync(MClass.plugin, new Runnable() {
			public void run() {
				ZipEntry zipEntry = null;
				// The streams also close when reading or writing fails.
				try (FileOutputStream fileOutputStream = new FileOutputStream(
							logFolder.getAbsoluteFile() + "/" + getDate() + "-" + ghostFileNumber + ".zip");
					ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
					FileInputStream fileInputStream = new FileInputStream(ghostYAML.getAbsolutePath())) {
					zipEntry = new ZipEntry(ghostYAML.getName());
					zipOutputStream.putNextEntry(zipEntry);
					byte[] buf = new byte[1024];
					int bytesRead;
					while ((bytesRead = fileInputStream.read(buf)) > 0) {
						zipOutputStream.write(buf, 0, bytesRead);
					}
					zipOutputStream.closeEntry();
					zipOutputStream.close();
					fileOutputStream.close();
					fileInputStream.close();
					ghostYAML.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An unknown zone ID makes TimeZone.getTimeZone fall back to GMT; getDate below behaves the
	 * same with the date pattern.
	 */
	private static String getTimer() {
		DateFormat date = new SimpleDateFormat(configManager.config.getString("Functions.Logs.TimeFormat"));
		date.setTimeZone(TimeZone.getTimeZone(configManager.config.getString("Functions.Logs.TimeZone")));
		return date.format(new Date());
	}

	private static String getDate() {
		DateFormat date = new SimpleDateFormat(configManager.config.getString("Functions.Logs.DateFormat"));
		date.setTimeZone(TimeZone.getTimeZone(configManager.config.getString("Functions.Logs.TimeZone")));
		return date.format(new Date());
	}
	
}
