/*
 * Runs the main proxy command, which shows help, reads or changes a player's stored premium mode,
 * and reloads the configuration. execute first splits in-game players from other senders. Players
 * must pass an any-of permission check, a per-server blacklist and a cooldown map before the first
 * argument picks the premium or reload branch. The console reaches the same branches with none of
 * those checks. A mode change writes the database through MySQL_Query and the in-memory copy
 * through cachingData, then may kick the affected player. Every message and alias comes from the
 * public static lists, which must be assigned before any command runs because they are used
 * without null checks.
 */
package net.melvetro.FastLogin;

import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.security.cachingData;
import net.melvetro.FastLogin.utils.cooldownSystem;
import net.melvetro.FastLogin.utils.stringManager;

/**
 * Each instance is registered under one name, and execute only acts when that name is one of the
 * configured aliases in the mainCommand list.
 */
public class mainCommand extends Command{

    /**
     * Message templates, one entry per output line, sent through sendMessageList with a
     * placeholder string built at each call site.
     */
    public static List<String> notAvailableInThisServer;
    public static List<String> CountdownMessage;
    public static List<String> correctUsage;
    public static List<String> mainCommand_main;
    public static List<String> mainCommand_premium_get_true;
    public static List<String> mainCommand_premium_get_false;
    public static List<String> mainCommand_premium_set_true;
    public static List<String> mainCommand_premium_set_false;
    public static List<String> mainCommand_reload_start;
    public static List<String> mainCommand_reload_end;
    public static List<String> noPermission;
    public static List<String> PlayerNotFound;
    public static List<String> playerOnly;
    public static List<String> isRequired;
    public static List<String> kickOnPremiumConditionChange;
    public static List<String> crackedLogin;
    public static List<String> loginAsPremium;
    /**
     * Aliases of the command. Entry 0 is used as the displayed command name in help and usage
     * text, so the list must not be empty.
     */
    public static List<String> mainCommand;
    /**
     * Permission nodes, where holding any one of them is enough (see hasPermission).
     */
    public static List<String> mainCommand_perms;
    /**
     * Backend server names on which players may not use the command; the console is never checked
     * against it.
     */
    public static List<String> mainCommand_Blacklist;
    /**
     * Accepted first-argument words for the premium subcommand, matched case-sensitively with
     * contains.
     */
    public static List<String> mainCommand_premium;
    public static List<String> mainCommand_perms_premium_get;
    public static List<String> mainCommand_perms_premium_set;
    public static List<String> mainCommand_reload;
    public static List<String> mainCommand_perms_reload;

    /**
     * Lowercased registration name, so an alias stored with capitals in mainCommand never matches:
     * a command registered as "FL" looks up "fl".
     */
    private String cmd;

    public mainCommand(String name) {
        super(name);
        this.cmd = name.toLowerCase();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            // When the name is not in the alias list, the method returns without sending anything.
            if (mainCommand.contains(cmd)) {
                if (hasPermission(player,mainCommand_perms)) {
                    // getServer() is the backend the player is currently connected to, so the
                    // blacklist applies per server rather than per player.
                    if (!mainCommand_Blacklist.contains(player.getServer().getInfo().getName())) {
                        // Any entry in countDownFl blocks the command, whatever its value, and the
                        // stored value is only shown as {SECONDS}.
                        if (!cooldownSystem.countDownFl.containsKey(player)) {
                            if (args.length == 0) {
                                // The placeholder argument is one string of token:value pairs
                                // joined by '#', here filling the help text with the first alias
                                // of each list.
                                sendMessageList(player,mainCommand_main,"{new-Line}:\n#{COMMAND}:"+mainCommand.get(0)+"#{premiumARG}:"+mainCommand_premium.get(0)+"#{reloadARG}:"+mainCommand_reload.get(0));
                            } else {
                                // Premium command
                                if (mainCommand_premium.contains(args[0])) {
                                    // Argument count selects the action: "/fl premium get Steve"
                                    // gives args ["premium","get","Steve"], so length 3 means get
                                    // and length 4 means set; any other count gets the usage text.
                                    if (args.length == 3) {
                                        if (args[1].equalsIgnoreCase("get")) {
                                            if (hasPermission(player,mainCommand_perms_premium_get)) {
                                                // The existence check comes first, so getPremiumMode
                                                // is only asked about names that have a database
                                                // row.
                                                if (MySQL_Query.existInDatabase(args[2])) {
                                                    if (MySQL_Query.getPremiumMode(args[2])) {
                                                        sendMessageList(sender,mainCommand_premium_get_true,"{new-Line}:\n#{PLAYER}:"+args[2]);

                                                        // In the get path a cooldown starts only after a
                                                        // true answer, and only for players without the
                                                        // bypass node; a false or unknown-player answer
                                                        // leaves the sender free to retry.
                                                        if(!player.hasPermission("fastlogin.admin.cooldown.bypass")) {cooldownSystem.countDownFl.put(player, configManager.config.getInt("Plugin.Commands.mainCommand.Cooldown"));}
                                                    } else {
                                                        sendMessageList(sender, mainCommand_premium_get_false, "{new-Line}:\n#{PLAYER}:" + args[2]);
                                                    }
                                                } else {
                                                    sendMessageList(sender,PlayerNotFound,"{new-Line}:\n#{PLAYER}:"+args[2]);
                                                }
                                            } else {
                                                sendMessageList(player, noPermission, "{new-Line}:\n");
                                            }
                                        } else {
                                            sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                                        }
                                    } else if (args.length == 4) {
                                        if (args[1].equalsIgnoreCase("set")) {
                                            if (hasPermission(player, mainCommand_perms_premium_set)) {
                                                String otherPlayer = args[2];
                                                if (MySQL_Query.existInDatabase(otherPlayer)) {
                                                    // The target's username must belong to a premium
                                                    // account according to the cache or Mojang lookup;
                                                    // otherwise the loginAsPremium message is sent and
                                                    // nothing is written.
                                                    if (isPremium(otherPlayer)) {
                                                        // Only the words true or false are accepted, in any
                                                        // letter case; Boolean.valueOf also ignores case, so
                                                        // "TRUE" parses as true.
                                                        if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false")) {
                                                            if (Boolean.valueOf(args[3])) {
                                                                // Database and cache receive the same parsed value
                                                                // one after the other, keeping the stored and cached
                                                                // mode in step; the two branches differ only in the
                                                                // confirmation message.
                                                                MySQL_Query.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));
                                                                cachingData.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));

                                                                sendMessageList(player, mainCommand_premium_set_true, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                                            } else {
                                                                MySQL_Query.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));
                                                                cachingData.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));

                                                                sendMessageList(player, mainCommand_premium_set_false, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                                            }

                                                            // A configured cooldown of 0 or less disables it.
                                                            // Unlike the get path, this does not check the
                                                            // bypass node.
                                                            if(configManager.config.getInt("Plugin.Commands.mainCommand.Cooldown") > 0){
                                                                cooldownSystem.countDownFl.put(player, configManager.config.getInt("Plugin.Commands.mainCommand.Cooldown"));
                                                            }

                                                            // Kick
                                                            String kickMessage = "";
                                                            // Kick lines are concatenated without a separator,
                                                            // with {new-Line} turned into a line break:
                                                            // ["&cMode{new-Line}", "changed"] becomes
                                                            // "&cMode\nchanged" before colouring.
                                                            if (configManager.config.getBoolean("Functions.kickOnPremiumConditionChange")) {
                                                                for (String message : kickOnPremiumConditionChange) {
                                                                    if (kickMessage.equalsIgnoreCase("")) {
                                                                        kickMessage = message.replace("{new-Line}", "\n");
                                                                    } else {
                                                                        kickMessage = kickMessage + message.replace("{new-Line}", "\n");
                                                                    }
                                                                }
                                                                // getPlayer looks the name up among connected
                                                                // players and gives null when the target is offline,
                                                                // so only online targets are kicked; the new mode
                                                                // applies at their next login either way.
                                                                if (BungeeCord.getInstance().getPlayer(otherPlayer) != null) {
                                                                    BungeeCord.getInstance().getPlayer(otherPlayer).disconnect(stringManager.colorBungee(kickMessage));
                                                                }
                                                            }
                                                        } else {
                                                            sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                                                        }
                                                    } else {
                                                        sendMessageList(player, loginAsPremium, "{new-Line}:\n");
                                                    }
                                                } else {
                                                    sendMessageList(player, PlayerNotFound, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                                }
                                            } else {
                                                sendMessageList(player, noPermission, "{new-Line}:\n");
                                            }
                                        } else {
                                            sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                                        }
                                    } else {
                                        sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                                    }
                                } else if (mainCommand_reload.contains(args[0])) {
                                    if (hasPermission(player, mainCommand_perms_reload)) {
                                        sendMessageList(player, mainCommand_reload_start, "{new-Line}:\n");

                                        // The start message is sent before the reload and the end
                                        // message after it, so the sender sees both even if the
                                        // reload changes the message lists.
                                        configManager.reloadConfig();

                                        sendMessageList(player, mainCommand_reload_end, "{new-Line}:\n");

                                        // Here the cooldown value is read after reloadConfig, so
                                        // it comes from the freshly loaded configuration.
                                        if(configManager.config.getInt("Plugin.Commands.mainCommand.Cooldown") > 0){
                                            cooldownSystem.countDownFl.put(player, configManager.config.getInt("Plugin.Commands.mainCommand.Cooldown"));
                                        }
                                    } else {
                                        sendMessageList(player, noPermission, "{new-Line}:\n");
                                    }
                                }
                            }
                        } else {
                            // The remaining value stored for this player fills {SECONDS}.
                            sendMessageList(player, CountdownMessage, "{new-Line}:\n#{SECONDS}:" + cooldownSystem.countDownFl.get(player));
                        }
                    } else {
                        sendMessageList(player, notAvailableInThisServer, "{new-Line}:\n");
                    }
                } else {
                    sendMessageList(player, noPermission, "{new-Line}:\n");
                }
            }
        } else {
            // The console path skips permission, blacklist and cooldown checks and never starts a
            // cooldown.
            CommandSender console = sender;

            if (mainCommand.contains(cmd)) {
                if (args.length == 0) {
                    sendMessageList(console, mainCommand_main, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0) + "#{reloadARG}:" + mainCommand_reload.get(0));
                } else {
                    // Premium command
                    if (mainCommand_premium.contains(args[0])) {
                        if (args.length == 3) {
                            // A three-argument call whose second word is not get produces no reply
                            // on this path.
                            if (args[1].equalsIgnoreCase("get")) {
                                if (MySQL_Query.existInDatabase(args[2])) {
                                    if (MySQL_Query.getPremiumMode(args[2])) {
                                        sendMessageList(sender,mainCommand_premium_get_true,"{new-Line}:\n#{PLAYER}:"+args[2]);
                                    } else {
                                        sendMessageList(sender, mainCommand_premium_get_false, "{new-Line}:\n#{PLAYER}:" + args[2]);
                                    }
                                } else {
                                    sendMessageList(sender,PlayerNotFound,"{new-Line}:\n#{PLAYER}:"+args[2]);
                                }
                            }
                        } else if (args.length == 4) {
                            if (args[1].equalsIgnoreCase("set")) {
                                String otherPlayer = args[2];
                                if (MySQL_Query.existInDatabase(otherPlayer)) {
                                    if (isPremium(otherPlayer)) {
                                        if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false")) {
                                            if (Boolean.valueOf(args[3])) {
                                                MySQL_Query.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));
                                                cachingData.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));

                                                sendMessageList(console, mainCommand_premium_set_true, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                            } else {
                                                MySQL_Query.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));
                                                cachingData.updatePremiumMode(otherPlayer, Boolean.valueOf(args[3]));

                                                sendMessageList(console, mainCommand_premium_set_false, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                            }

                                            // Kick
                                            String kickMessage = "";
                                            if (configManager.config.getBoolean("Functions.kickOnPremiumConditionChange")) {
                                                for (String message : kickOnPremiumConditionChange) {
                                                    if (kickMessage.equalsIgnoreCase("")) {
                                                        kickMessage = message.replace("{new-Line}", "\n");
                                                    } else {
                                                        kickMessage = kickMessage + message.replace("{new-Line}", "\n");
                                                    }
                                                }
                                                if (BungeeCord.getInstance().getPlayer(otherPlayer) != null) {
                                                    BungeeCord.getInstance().getPlayer(otherPlayer).disconnect(stringManager.colorBungee(kickMessage));
                                                }
                                            }
                                        } else {
                                            sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                                        }
                                    } else {
                                        sendMessageList(console, loginAsPremium, "{new-Line}:\n");
                                    }
                                } else {
                                    sendMessageList(console, PlayerNotFound, "{new-Line}:\n#{PLAYER}:" + otherPlayer);
                                }
                            } else {
                                sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                            }
                        } else {
                            sendMessageList(sender, correctUsage, "{new-Line}:\n#{COMMAND}:" + mainCommand.get(0) + "#{premiumARG}:" + mainCommand_premium.get(0));
                        }
                    } else if (mainCommand_reload.contains(args[0])) {
                        sendMessageList(console, mainCommand_reload_start, "{new-Line}:\n");

                        configManager.reloadConfig();

                        sendMessageList(console, mainCommand_reload_end, "{new-Line}:\n");
                    }
                }
            }
        }
    }


    /**
     * Any-of check: it returns true if at least one listed node is held, keeps scanning after a
     * match, and returns false for an empty list.
     */
    private Boolean hasPermission(ProxiedPlayer player,List<String> hasPerms){
        boolean value = false;

        for(String permissions : hasPerms){
            if(player.hasPermission(permissions)){
                value = true;
            }
        }

        return value;
    }

    /**
     * Wraps the cache-or-Mojang lookup so that only a true result counts as premium.
     */
    private Boolean isPremium(String player){
        Boolean value = false;

        if(cacheOrMojangConsult.usernameIsPremium(player)){
            value = true;
        }

        return value;
    }

    // Sending methods

    private void sendMessageList(ProxiedPlayer player, List<String> hasList, String replacement){
        // fastListReplace applies the placeholder string to the template lines, and each resulting
        // line is coloured and sent as a separate message.
        for(String message : stringManager.fastListReplace(hasList,replacement)){
            player.sendMessage(stringManager.colorBungee(message));
        }
    }

    /**
     * Java picks between the two overloads by the argument's declared type, so calls passing
     * sender use this one and calls passing player use the one above; both send the same output.
     */
    private void sendMessageList(CommandSender sender, List<String> hasList, String replacement){
        for(String message : stringManager.fastListReplace(hasList,replacement)){
            sender.sendMessage(stringManager.colorBungee(message));
        }
    }
}
