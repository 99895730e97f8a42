/*
 * Handles the /gradient command. It checks two colour arguments and an optional font-style, builds
 * a hex colour ramp with one colour per character across the remaining words, and sends the
 * coloured result with clickable action buttons. The result is stored on the player as
 * "gradient:data" metadata. A delayed task kept in "gradient:clear" erases it later. The buttons
 * send "/gradient:..." chat commands, which the preprocess event handler cancels and serves from
 * that metadata: sharing the text, renaming the player, renaming the held item or handing out a
 * name tag. A gradient command must succeed before any button has an effect.
 */
package net.jallelia.colorgradient.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.jallelia.colorgradient.ColorGradient;
import net.jallelia.colorgradient.utils.PluginHandler;
import net.jallelia.colorgradient.utils.StringUtils;
import net.jallelia.colorgradient.utils.TickParser;
import net.jallelia.colorgradient.utils.color.ColorSet;
import net.jallelia.colorgradient.utils.color.ColorUtils;
import net.jallelia.colorgradient.utils.language.Language;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The button commands are served by the preprocess handler, so they only act when this same object
 * also receives PlayerCommandPreprocessEvent.
 */
public class CommandListener implements CommandExecutor, TabCompleter, Listener {
    private final FileConfiguration config;
    private final Language language;
    private final ColorGradient plugin;
    private final String[] codeStyle = {"k", "l", "m", "n", "o"};

    /**
     * The config and the current language are read once here and reused by every later call on
     * this instance.
     */
    public CommandListener(ColorGradient plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        this.language = plugin.getLanguageManager().getCurrentLanguage();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every path of this method returns true, so Bukkit never prints the command's usage text,
        // even for refused or ignored input.
        if (!(sender instanceof Player)) {
            Bukkit.getLogger().severe("[ColorGradient] Only player can execute command.");
            return true;
        }
        Player player = (Player) sender;
        if (cmd.getName().equalsIgnoreCase("gradient")) {
            if (args.length == 0) {
                helpMessage(player);
                return true;
            }
            // With one argument only "reload" and "clear" act. Any other single word, or exactly
            // two arguments, ends the method with no reply.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (!StringUtils.hasPerm(player, "gradient.reload")) {
                        StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                        return true;
                    }
                    PluginHandler.get(plugin).reload();
                    StringUtils.message(player, language.get("reloadConfig", "&aReloaded config."));
                }
                if (args[0].equalsIgnoreCase("clear")) {
                    if (!StringUtils.hasPerm(player, "gradient.clear")) {
                        StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                        return true;
                    }
                    // Clearing only replies when the player has stored data. Without data the
                    // command does nothing visible.
                    if (player.hasMetadata("gradient:data")) {
                        player.removeMetadata("gradient:data", plugin);
                        StringUtils.messages(player, language.get("clearData", "&aCleared your gradient data!"));
                    }
                }
            }
            // Three or more arguments mean colour1, colour2, an optional style, then the words to
            // colour.
            if (args.length >= 3) {
                if (!StringUtils.hasPerm(player, "gradient.access")) {
                    StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                    return true;
                }
                String color1 = args[0];
                // A colour must be a legacy code such as "&c", matched against ChatColor values,
                // or a seven-character hex such as "#ff8800". An argument holding neither symbol
                // ends the command silently.
                if (color1.contains("&")) {
                    if (!checkColorCode(color1)) {
                        StringUtils.message(player, language.get("colorNotFound", "&cCould not found color with code &6%color-code%")
                                .replace("%color-code%", color1.replace("&", "")));
                        return true;
                    }
                } else if (color1.contains("#")) {
                    if (hexToRGB(color1) == null) {
                        StringUtils.message(player, language.get("invalidHexColor", "&cCould not parse hex color from &6%hex-color%")
                                .replace("%hex-color%", color1));
                        return true;
                    }
                } else {return true;}

                String color2 = args[1];
                if (color2.contains("&")) {
                    if (!checkColorCode(color2)) {
                        StringUtils.message(player, language.get("colorNotFound", "&cCould not found color with code &6%color-code%")
                                .replace("%color-code%", color2.replace("&", "")));
                        return true;
                    }
                } else if (color2.contains("#")) {
                    if (hexToRGB(color2) == null) {
                        StringUtils.message(player, language.get("invalidHexColor", "&cCould not parse hex color from &6%hex-color%")
                                                .replace("%hex-color%", color2));
                        return true;
                    }
                } else {return true;}

                String style = args[2];
                // A third argument starting with "&" is taken as a style. Removing every "&"
                // leaves its letters, e.g. "&l&o" becomes "lo", and each letter must be one of k
                // to o.
                if (style.startsWith("&")) {
                    List<String> errors = checkStyle(style.replaceAll("&", ""));

                    if (errors.size() > 0) {
                        // The bad letters are listed in gold separated by red commas, e.g. "&x§c,
                        // §6&z".
                        String list = errors.stream().map(key -> "&" + key)
                                        .collect(Collectors.joining("§c, §6"));
                        player.sendMessage(StringUtils.color(language.get("colorStyleNotFound",
                                "&cCould not found font-style with there code: &6%error-code%"))
                                .replace("%error-code%", list));
                        return true;
                    }

                }

                StringBuilder textBuilder = new StringBuilder();
                // Words start after the style when one was given. For "/gradient &c #00ff00 Hi",
                // args[2] is "Hi", which has no "&", so start is 2 and "Hi" becomes the text.
                int start = style.startsWith("&") ? 3 : 2;

                // Every word, the last included, gets a trailing space, so the text always ends
                // with one extra space. Later steps strip it.
                for (int i = start; i < args.length; i++)
                    textBuilder.append(args[i]).append(" ");

                String text = textBuilder.toString();
                // With a style but no words there is no text to colour, so nothing is done.
                if (text.isEmpty()) return true;
                // The length checked includes the spaces between words and the trailing one. With
                // the default of 30, "Hello" counts as 6.
                int maxLength = config.getInt("maxLength", 30);
                if (text.length() > maxLength) {
                    StringUtils.message(player, language.get("maxLength", "&cText length cannot greater than &b%max-length% &c(current &6%current-length%&c)")
                            .replaceAll("%max-length%", String.valueOf(maxLength))
                            .replaceAll("%current-length%", String.valueOf(text.length())));
                    return true;
                }

                // Code colours go through cloneColorSet for a new object, because hexColors moves
                // the first colour set step by step in place.
                ColorSet<Integer, Integer, Integer> colorSet1 = color1.startsWith("&") ? cloneColorSet(color1) : hexToRGB(color1);
                ColorSet<Integer, Integer, Integer> colorSet2 = color2.startsWith("&") ? cloneColorSet(color2) : hexToRGB(color2);

                // If either parse yields null, white is used for that end.
                if (colorSet1 == null) colorSet1 = ColorUtils.parseChatColor(ChatColor.WHITE);
                if (colorSet2 == null) colorSet2 = ColorUtils.parseChatColor(ChatColor.WHITE);

                List<String> converted = hexColors(text, colorSet1, colorSet2);
                // The style is passed on only when it was accepted as a style. Otherwise the third
                // word was already counted as text and no style is added.
                sendHexString(player, text, style.startsWith("&") ? style : "", converted);
            }
        }
        return true;
    }

    /**
     * Pairs each character of the text with the hex colour at the same index; hexColors returned
     * exactly one per character. It builds two strings. sb is the display form with real colour
     * codes. sbCode is a typed-code form such as "&#ff0000&lH", used for the clipboard and stored
     * for the buttons.
     */
    private void sendHexString(Player player, String text, String translatedStyle, List<String> converted) {
        // Splitting on the empty string gives one string per character, in order.
        String[] split = text.split("");
        StringBuilder sb = new StringBuilder();
        StringBuilder sbCode = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            sb.append(ChatColor.of(converted.get(i)))
                    .append(translatedStyle)
                    .append(split[i]);
            sbCode.append("&")
                  .append(converted.get(i))
                  .append(translatedStyle)
                  .append(split[i]);
        }

        // The last character, the trailing space added in onCommand, is dropped only for this chat
        // line. sb itself still ends with it, which is why the rename handlers later cut the final
        // character.
        StringUtils.message(player, language.get("gradientResult", "&7Gradient colored: %result%")
                .replace("%result%", sb.substring(0, sb.length() - 1)));

        sendButton(player, sbCode.toString(), sb.toString());
    }

    /**
     * Sends the action row, stores both strings on the player and restarts the timer that erases
     * them.
     */
    private void sendButton(Player player, String hexString, String sharedName) {
        TextComponent empty = new TextComponent("");

        // Each permitted button comes with a leading space component. Without the permission the
        // empty component adds nothing visible.
        TextComponent shareButton = player.hasPermission("gradient.share") ?
                new TextComponent(new BaseComponent[]{new TextComponent(" "),shareButton()}) : empty;

        TextComponent renameButton = player.hasPermission("gradient.rename") ?
                new TextComponent(new BaseComponent[]{new TextComponent(" "),renameButton()}) : empty;

        TextComponent renameItemButton = player.hasPermission("gradient.rename.item") ?
                new TextComponent(new BaseComponent[]{new TextComponent(" "), itemButton()}) : empty;

        TextComponent renameEntityButton = player.hasPermission("gradient.rename.entity") ?
                new TextComponent(new BaseComponent[]{new TextComponent(" "), entityButton()}) : empty;

        // Row order: label, share, a space, clipboard (shown to everyone), rename, item, entity.
        TextComponent output = new TextComponent(new BaseComponent[] {
                action(),shareButton,new TextComponent(" "),clipboardButton(hexString),
                renameButton, renameItemButton, renameEntityButton
        });

        player.spigot().sendMessage(output);
        // The previous result's clear task is cancelled first. Otherwise it could wipe this new
        // data before its full clearTime has passed.
        if (player.hasMetadata("gradient:clear")) {
            BukkitRunnable runnable = (BukkitRunnable)player.getMetadata("gradient:clear").get(0).value();
            if (runnable != null) runnable.cancel();
        }

        // The task removes both keys, so the buttons stop working once it has run.
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                if (player.hasMetadata("gradient:clear")) player.removeMetadata("gradient:clear", plugin);
                if (player.hasMetadata("gradient:data")) player.removeMetadata("gradient:data", plugin);
            }
        };
        // clearTime is read as seconds and multiplied by 20 ticks per second. The default of 30
        // gives 600 ticks. The task runs off the main server thread.
        runnable.runTaskLaterAsynchronously(plugin, plugin.getConfig().getLong("clearTime", 30) * 20);

        // Storing the task here lets the next gradient result find and cancel it.
        player.setMetadata("gradient:clear", new FixedMetadataValue(plugin, runnable));
        // The value is "<code string>\n<coloured string>". The share, rename and item handlers
        // split it on the newline, which the typed text cannot hold, and read parts 0 and 1.
        player.setMetadata("gradient:data", new FixedMetadataValue(plugin, hexString + "\n" + sharedName));
        // The same tick count is formatted for the warning, e.g. 600 ticks for the default.
        StringUtils.message(player, language.get("clearWarning", "&eYour gradient data will be cleared after &b%duration%")
                        .replace("%duration%", TickParser.shortFormat(20 * config.getLong("clearTime", 30))));
    }


    /**
     * The "&" codes are turned into "§" directly here instead of going through StringUtils.color.
     */
    private TextComponent action() {
        String action = language.get("gradientAction", "&7Actions:");
        return new TextComponent(action.replace("&", "§"));
    }

    private TextComponent shareButton() {
        String share = StringUtils.color(language.get("button.share.name", "&b&l[SHARE]"));
        String shareHover = language.get("button.share.hover", "&7Click to share this name for everyone.");

        TextComponent shareButton = new TextComponent(share);
        shareButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(StringUtils.color(shareHover)).create()));
        // The click makes the client send "/gradient:share" as a chat command, which
        // playerPreProcessCommand catches and cancels.
        shareButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/gradient:share"));
        return shareButton;
    }

    private TextComponent renameButton() {
        String rename = StringUtils.color(language.get("button.rename.name", "&a&l[RENAME]"));
        String renameHover = language.get("button.rename.hover", "&7Click to change as your nickname.");

        TextComponent renameButton = new TextComponent(rename);
        renameButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(StringUtils.color(renameHover)).create()));

        renameButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/gradient:rename"));
        return renameButton;
    }

    private TextComponent clipboardButton(String hexString) {
        String clipboard = StringUtils.color(language.get("button.clipboard.name", "&c&l[CLIPBOARD]"));
        String clipboardHover = language.get("button.clipboard.hover", "&7Click to copy to clipboard.");

        TextComponent clipboardButton = new TextComponent(clipboard);
        clipboardButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(StringUtils.color(clipboardHover)).create()));
        // The clipboard gets the typed-code form with "&#rrggbb" codes, not the rendered colours.
        clipboardButton.setClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, hexString));
        return clipboardButton;
    }

    private TextComponent itemButton() {
        String item = StringUtils.color(language.get("button.item.name", "&6&l[ITEM]"));
        String itemHover = language.get("button.item.hover", "&7Click to rename your item in hand.");

        TextComponent itemButton = new TextComponent(item);
        itemButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(StringUtils.color(itemHover)).create()));
        itemButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/gradient:renameitem"));
        return itemButton;
    }

    private TextComponent entityButton() {
        String entity = StringUtils.color(language.get("button.entity.name", "&d&l[ENTITY]"));
        String entityHover = language.get("button.entity.hover", "&7Rename entity that you right-click on.");

        TextComponent entityButton = new TextComponent(entity);
        entityButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(StringUtils.color(entityHover)).create()));
        // This button does not rename anything itself; its handler gives the player a name tag
        // carrying the gradient name.
        entityButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/gradient:renameentity"));
        return entityButton;
    }

    /**
     * Compares the argument, ignoring case, with each ChatColor turned back into "&" form.
     * untranslate only converts digits and a to f, so "&l" or "&r" never match and are rejected as
     * colours.
     */
    private boolean checkColorCode(String text) {
        for (ChatColor colors : ChatColor.values()) {
            String colorsDecode = untranslate(colors.toString());
            if (text.equalsIgnoreCase(colorsDecode))
                return true;
        }
        return false;
    }

    /**
     * Uses the same matching as checkColorCode and returns the matching constant, or null when
     * none matches. onCommand only calls it after checkColorCode succeeded.
     */
    private ChatColor getColor(String colorCode) {
        for (ChatColor colors : ChatColor.values()) {
            String colorsDecode = untranslate(colors.toString());
            if (colorCode.equalsIgnoreCase(colorsDecode))
                return colors;
        }
        return null;
    }

    /**
     * Builds a new ColorSet from the parsed values, so the stepping in hexColors works on this
     * fresh object.
     */
    private ColorSet<Integer, Integer, Integer> cloneColorSet(String color) {
        ColorSet<Integer, Integer, Integer> rgb1 = ColorUtils.parseChatColor(getColor(color));
        return new ColorSet<>(rgb1.getRed(), rgb1.getGreen(), rgb1.getBlue());
    }

    /**
     * Each channel's step is the absolute gap divided by the text length, truncated. For red 0 to
     * 255 over "Hi " (3 characters) the step is 85, giving 85, 170 and 255. The colour moves one
     * step before each character is formatted, so the first character already differs from the
     * start colour and the last lands on or just short of the end. Since step times length never
     * exceeds the gap, every value stays between the two ends. rgb1 is changed in place.
     */
    private List<String> hexColors(String text, ColorSet<Integer, Integer, Integer> rgb1, ColorSet<Integer, Integer, Integer> rgb2) {
        List<String> converted = new ArrayList<>();
        // The text is never empty here, because onCommand returns early on empty text.
        int distanceRed = ((rgb1.getRed() < rgb2.getRed()) ? (rgb2.getRed()-rgb1.getRed()) : (rgb1.getRed()-rgb2.getRed())) / text.length();
        int distanceBlue = ((rgb1.getBlue() < rgb2.getBlue()) ? (rgb2.getBlue()-rgb1.getBlue()) : (rgb1.getBlue()-rgb2.getBlue())) / text.length();
        int distanceGreen = ((rgb1.getGreen() < rgb2.getGreen()) ? (rgb2.getGreen()-rgb1.getGreen()) : (rgb1.getGreen()-rgb2.getGreen())) / text.length();


        for (int i=0; i < text.length(); i++) {
            // Comparing the current value with the target on each pass picks the direction.
            // Because the value never passes the target, the direction holds for the whole run.
            rgb1.setRed(rgb1.getRed() <= rgb2.getRed() ? (rgb1.getRed() + distanceRed) : (rgb1.getRed() - distanceRed));
            rgb1.setBlue(rgb1.getBlue() <= rgb2.getBlue() ? (rgb1.getBlue() + distanceBlue) : (rgb1.getBlue() - distanceBlue));
            rgb1.setGreen(rgb1.getGreen() <= rgb2.getGreen() ? (rgb1.getGreen() + distanceGreen) : (rgb1.getGreen() - distanceGreen));
            // The values stay within 0 to 255, so each channel formats as exactly two lowercase
            // hex digits, e.g. "#55aa00".
            String hex = String.format("#%02x%02x%02x", rgb1.getRed(), rgb1.getGreen(), rgb1.getBlue());
            converted.add(hex);
        }
        return converted;
    }

    /**
     * Returns each letter not in k to o, in order, keeping duplicates. "lx" yields ["x"]. An empty
     * list means the style is valid, including a lone "&", which leaves no letters.
     */
    private List<String> checkStyle(String text) {
        List<String> errors = new ArrayList<>();
        List<String> style = Arrays.asList(codeStyle);
        for (int i=0; i < text.length(); i++) {
            String key = String.valueOf(text.charAt(i));
            if (!style.contains(key))
                errors.add(key);
        }
        return errors;
    }

    /**
     * Only the lines the player has permission for are added, and each is sent as its own message.
     */
    private void helpMessage(Player player) {
        List<String> list = new ArrayList<>();
        list.add("&7•-------------------=[ " + plugin.pluginName() + " &7]=-------------------•");
        list.add("&7► &6/gradient: &7Display this again.");

        if (StringUtils.hasPerm(player, "gradient.reload"))
            list.add("&7► &6/gradient reload: &7Reload configuration.");

        if (StringUtils.hasPerm(player, "gradient.access")) {
            list.add("&7► &6/gradient [color1] [color2] [text]: &7Create new gradient color text (exclude font-style)");
            list.add("&7► &6/gradient [color1] [color2] [font-style] [text]: &7Create new gradient color text (include font-style)");
        }
        list.add("&7•-------------------------------------------------------•");

        for (String s : list)
            StringUtils.message(player, s);
    }

    /**
     * Accepts only strings of length 7. The first character is skipped and characters 1 to 6 are
     * read as three base-16 pairs, e.g. "#ff8800" gives 255, 136, 0. A pair holding other
     * characters yields null.
     */
    private ColorSet<Integer, Integer, Integer> hexToRGB(String colorStr) {
        if (colorStr.length() != 7)
            return null;
        try {
            int red = Integer.valueOf(colorStr.substring(1, 3), 16);
            int green = Integer.valueOf(colorStr.substring(3, 5), 16);
            int blue = Integer.valueOf(colorStr.substring(5, 7), 16);
            return new ColorSet<>(red,green,blue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Rewrites each "§" followed by a digit or a to f into "&" plus that character in lowercase,
     * e.g. "§C" becomes "&c". Other "§" pairs stay as they are. The loop stops one short so the
     * next-character lookup stays in range.
     */
    public String untranslate(String textToTranslate) {
        char[] b;
        String allowed = "0123456789AaBbCcDdEeFf";
        b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == '§' && allowed.indexOf(b[i + 1]) > -1) {
                b[i] = '&';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> list = new ArrayList<>();
        if (!(sender instanceof Player)) return list;
        Player player = (Player) sender;
        if (cmd.getName().equalsIgnoreCase("gradient")) {
            if (args.length == 1) {
                if (StringUtils.hasPerm(player, "gradient.reload"))
                    list.add("reload");

                if (StringUtils.hasPerm(player, "gradient.access"))
                    list.add("[color1]");

            }
            if (args.length == 2) {
                if (args[0] == null) return list;
                if (StringUtils.hasPerm(player, "gradient.access"))
                    list.add("[color2]");
            }
            // The third argument's content picks the hint: empty offers both, a leading "&" means
            // a style, anything else is text.
            if (args.length == 3) {
                if (args[0] == null) return list;
                if (StringUtils.hasPerm(player, "gradient.access"))
                    if (args[2].isEmpty()) {
                        list.add("[font-style]");
                        list.add("[text]");
                    } else {
                        if (args[2].startsWith("&")) {
                            list.add("[font-style]");
                        } else {
                            list.add("[text]");
                        }
                    }
                }
            if (args.length >= 4) {
                if (args[0] == null) return list;
                if (StringUtils.hasPerm(player, "gradient.access"))
                    list.add("[text]");
            }
            return list;
        }
        // Returning null for any other command name lets Bukkit use its default completion.
        return null;
    }

    @EventHandler
    public void playerPreProcessCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String command = event.getMessage();
        if (command.startsWith("/gradient:")) {
            // Every "/gradient:" message is cancelled so the server never runs it as a real
            // command, even when the player has no stored data.
            event.setCancelled(true);
            if (!player.hasMetadata("gradient:data")) return;
            // The text after the first colon names the action, e.g. "/gradient:share" gives
            // "share". With more colons only the part before the second one is used.
            String input = command.split(":", -1)[1];
            if (input.equalsIgnoreCase("share")) {
                if (!StringUtils.hasPerm(player, "gradient.share")) {
                    StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                    return;
                }
                // Part 1 is the display form, still ending in its space. Part 0 is the code form
                // for the clipboard.
                String sharedName = player.getMetadata("gradient:data").get(0).asString().split("\n")[1];
                String hexString = player.getMetadata("gradient:data").get(0).asString().split("\n")[0];

                // The message goes to every online player except the sharer. Their rename button
                // works on their own stored data, not the sharer's, and does nothing if they have
                // none.
                Bukkit.getOnlinePlayers().stream().filter(pl -> !pl.getUniqueId().equals(player.getUniqueId()))
                        .forEach(pl -> {
                    StringUtils.message(pl, language.get("gradientShare", "&6&l%player% &7just shared his gradient text: %result%")
                    .replaceAll("%player%", player.getName()).replace("%result%", sharedName));

                    TextComponent outputMsg = new TextComponent(new BaseComponent[] {
                            action(),new TextComponent(" "),renameButton(),new TextComponent("  "),
                            clipboardButton(hexString)
                    });

                    pl.spigot().sendMessage(outputMsg);
                });
            }

            if (input.equalsIgnoreCase("rename")) {
                if (!StringUtils.hasPerm(player, "gradient.rename")) {
                    StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                    return;
                }
                // Spaces become underscores so the name stays one word on the nick command line.
                // "&" becomes "§" and "#" becomes "x", then the last character, the trailing space
                // now turned into "_", is dropped.
                String sharedName = player.getMetadata("gradient:data").get(0).asString().split("\n")[1].replace(" ", "_");
                sharedName = sharedName.replace("&", "§");
                sharedName = sharedName.replaceAll("#", "x");
                sharedName = sharedName.substring(0, sharedName.length() - 1);

                // When a plugin named Essentials is loaded, the console runs its nick command.
                // Otherwise only the display name is set.
                if (Bukkit.getPluginManager().getPlugin("Essentials") != null) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "nick " + player.getName() + " " + sharedName);
                } else {
                    player.setDisplayName(sharedName);
                }
            }

            if (input.equalsIgnoreCase("renameitem")) {
                if (!StringUtils.hasPerm(player, "gradient.rename.item")) {
                    StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                    return;
                }
                // Same conversion as rename but keeping spaces, since item names can hold them.
                String sharedName = player.getMetadata("gradient:data").get(0).asString().split("\n")[1].replace("&", "§");
                sharedName = sharedName.replaceAll("#", "x");
                ItemStack item = player.getInventory().getItemInMainHand();
                // An empty hand is rejected before the item meta is read.
                if (item.getType() == Material.AIR) {
                    StringUtils.message(player, language.get("handEmpty", "&cYou must hold item in hand to rename."));
                    return;
                }
                ItemMeta meta = item.getItemMeta();
                assert meta != null;
                meta.setDisplayName(sharedName.substring(0, sharedName.length()-1));
                item.setItemMeta(meta);

                // The confirmation shows the converted name, still ending in its trailing space.
                StringUtils.message(player,language.get("itemRename", "&aChanged your item name to: %result%")
                        .replace("%result%", sharedName));
            }

            if (input.equalsIgnoreCase("renameentity")) {
                if (!StringUtils.hasPerm(player, "gradient.rename.entity")) {
                    StringUtils.message(player, language.get("noPermission", "&cYou need permissions to access."));
                    return;
                }
                String sharedName = player.getMetadata("gradient:data").get(0).asString().split("\n")[1].replace("&", "§");
                sharedName = sharedName.replaceAll("#", "x");
                // A new name tag carries the gradient name and a lore line telling the player to
                // right-click an entity.
                ItemStack item = new ItemStack(Material.NAME_TAG);
                ItemMeta meta = item.getItemMeta();
                assert meta != null;

                meta.setDisplayName(sharedName.substring(0, sharedName.length()-1));
                meta.setLore(Collections.singletonList(language.get("entityRename", "&aRight-click on entity to rename")
                                                                   .replace("&", "§")));
                item.setItemMeta(meta);

                // Drop the name tag at the player's feet if the inventory is full
                if (player.getInventory().addItem(item).size() < 1)
                    return;

                player.getWorld().dropItem(player.getLocation(), item);
            }

        }
    }


}
