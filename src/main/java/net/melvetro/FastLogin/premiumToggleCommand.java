/*
 * Lets a player switch their own premium login mode on or off with a single command. The toggle is
 * offered only while the configuration does not require premium login. The player must also pass
 * the permission, server-blacklist and cooldown checks, and must own a premium account. The
 * current mode is read from the database, and its negation is written to both the database and
 * cachingData. The player may then be kicked and is told the stored result. Console senders only
 * receive the playerOnly message.
 */
package net.melvetro.FastLogin;

import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.melvetro.FastLogin.DBSystem.MySQL_Query;
import net.melvetro.FastLogin.security.cacheOrMojangConsult;
import net.melvetro.FastLogin.security.cachingData;
import net.melvetro.FastLogin.utils.cooldownSystem;
import net.melvetro.FastLogin.utils.stringManager;

public class premiumToggleCommand extends Command {

    public static List<String> notAvailableInThisServer;
    public static List<String> CountdownMessage;
    public static List<String> correctUsage;
    public static List<String> noPermission;
    public static List<String> playerOnly;
    public static List<String> isRequired;
    public static List<String> premiumLoginEnable;
    public static List<String> premiumLoginDisable;
    public static List<String> kickOnPremiumConditionChange;
    public static List<String> loginAsPremium;
    /**
     * Aliases for the toggle command, compared case-sensitively because cmd keeps the registration
     * name unchanged.
     */
    public static List<String> togglePremiumMode;
    public static List<String> togglePremiumMode_perms;
    public static List<String> togglePremiumMode_Blacklist;

    private String cmd;

    public premiumToggleCommand(String name) {
        super(name);
        this.cmd = name;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof ProxiedPlayer){
            ProxiedPlayer player = (ProxiedPlayer) sender;

            // Both conditions are needed: when premium login is required, the toggle is refused
            // for everyone and the isRequired message is shown instead.
            if(togglePremiumMode.contains(cmd) && !configManager.config.getBoolean("Login.Premium.isRequired")) {
                if (hasPermission(player, togglePremiumMode_perms)) {
                    if (!togglePremiumMode_Blacklist.contains(player.getServer().getInfo().getName())) {
                        // Presence in countDownPr, separate from the main command's map, blocks
                        // the toggle while a cooldown is active.
                        if (!cooldownSystem.countDownPr.containsKey(player)) {
                            // Accounts that are not premium according to the cache or Mojang
                            // lookup cannot switch modes and receive the isRequired message.
                            if (isPremium(player)) {
                                if (args.length == 0) {
                                    // The cooldown is recorded before the toggle runs, so it
                                    // applies even if a later step fails.
                                    if(!player.hasPermission("fastlogin.admin.cooldown.bypass")) {cooldownSystem.countDownPr.put(player, configManager.config.getInt("Plugin.Commands.togglePremiumMode.Cooldown"));}

                                    // Read, negate and write: a stored false becomes true in both
                                    // the database and the cache, and calling the command again
                                    // flips it back.
                                    Boolean premiumMode = MySQL_Query.getPremiumMode(player.getName());

                                    MySQL_Query.updatePremiumMode(player.getName(), !premiumMode);
                                    cachingData.updatePremiumMode(player.getName(), !premiumMode);

                                    // Kick
                                    String kickMessage = "";
                                    // Kick lines are joined exactly as in the main command, with
                                    // {new-Line} turned into a line break and no other separator.
                                    if(configManager.config.getBoolean("Functions.kickOnPremiumConditionChange")) {
                                        for (String message : kickOnPremiumConditionChange) {
                                            if (kickMessage.equalsIgnoreCase("")) {
                                                kickMessage = message.replace("{new-Line}", "\n");
                                            } else {
                                                kickMessage = kickMessage + message.replace("{new-Line}", "\n");
                                            }
                                        }
                                        // The player being kicked here is the sender, since the
                                        // toggle always targets their own account.
                                        player.disconnect(stringManager.colorBungee(kickMessage));
                                    }

                                    // The database is read again here instead of using
                                    // !premiumMode, so the message reflects the value actually
                                    // stored.
                                    if (MySQL_Query.getPremiumMode(player.getName())) {
                                        sendMessageList(player,premiumLoginEnable,"{new-Line}:\n");
                                    } else {
                                        sendMessageList(player,premiumLoginDisable,"{new-Line}:\n");
                                    }
                                } else {
                                    // Extra arguments are rejected and the usage template is
                                    // filled with this command's name.
                                    sendMessageList(player,correctUsage,"{new-Line}:\n#{COMMAND}:"+cmd+"#{premiumARG}:remove#&7<&5set&7/&5get&7>:remove#        :remove#&7<&fPlayer&7>:remove#[&atrue&7/&cfalse&7]:remove");
                                }
                            } else {
                                sendMessageList(player, isRequired,"{new-Line}:\n");
                            }
                        } else {
                            // Only the {SECONDS} pair is passed, taken from the remaining value in
                            // countDownPr.
                            sendMessageList(player, CountdownMessage,"{SECONDS}:"+cooldownSystem.countDownPr.get(player));
                        }
                    } else {
                        sendMessageList(player, notAvailableInThisServer,"{new-Line}:\n");
                    }
                } else {
                    sendMessageList(player,noPermission,"{new-Line}:\n");
                }
            } else if(configManager.config.getBoolean("Login.Premium.isRequired")) {
                sendMessageList(player, isRequired,"{new-Line}:\n");
            }
        } else {
            if(togglePremiumMode.contains(cmd)){
                sendMessageList(sender, playerOnly,"{new-Line}:\n");
            }
        }
    }

    /**
     * Returns true when the player holds any listed node, and false for an empty list.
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
     * Checks the sender's own username with the cache or Mojang lookup.
     */
    private Boolean isPremium(ProxiedPlayer player){
        Boolean value = false;

        if(cacheOrMojangConsult.usernameIsPremium(player.getName())){
            value = true;
        }

        return value;
    }

    // Sending methods

    private void sendMessageList(ProxiedPlayer player, List<String> hasList,String replacement){
        for(String message : stringManager.fastListReplace(hasList,replacement)){
            player.sendMessage(stringManager.colorBungee(message));
        }
    }

    private void sendMessageList(CommandSender sender, List<String> hasList, String replacement){
        for(String message : stringManager.fastListReplace(hasList,replacement)){
            sender.sendMessage(stringManager.colorBungee(message));
        }
    }

}
