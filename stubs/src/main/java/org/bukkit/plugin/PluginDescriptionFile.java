/* Stand-in for Bukkit's PluginDescriptionFile (part of the Bukkit server stand-in): name, version and main of plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * Missing keys become the text "null", where Bukkit rejects a plugin.yml without name, version
     * or main.
     */
    public static PluginDescriptionFile load(InputStream pluginYml) {
        Map<String, Object> yml = new Yaml().load(pluginYml);
        return new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
}
