/*
 * Runs the built plugin inside a separate server process for each test, through Server, and checks
 * only what that process printed: a chat line a player receives appears as "[Name] text" with '§'
 * codes, and a log line as "[LEVEL] text". Typed lines that start with a player name run as that
 * player, while join, op, perm, give, inv, tab and console lines drive the server itself, as
 * StandInServer reads them. Each test gets a fresh TempDir, so config.yml and the language file
 * start from the jar's defaults unless the test writes them first.
 */
package net.jallelia.colorgradient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plugin, run through the stand-in server that loads its jar.
 *
 */
class ColorGradientIT
{

    /**
     * Expected gradient of "Hi" from &a (85, 255, 85) to &c (255, 85, 85): the text is "Hi " with
     * a trailing space, so the step is 170 / 3 = 56, H gets red 85 + 56 = 141 (8d) and green 199
     * (c7), i gets 197 (c5) and 143 (8f), and the last code, fd 57, belongs to the space and has
     * no character after it.
     */
    private static final String HI = "§x§8§d§c§7§5§5H§x§c§5§8§f§5§5i§x§f§d§5§7§5§5";
    private static final String NO_PERMISSION = "§cYou need permissions to access.";

    @TempDir
    Path folder;

    /**
     * Counts lines that contain text, not occurrences, so a line holding text twice counts once.
     */
    private static long count(List<String> output, String text)
    {
        return output.stream().filter(line -> line.contains(text)).count();
    }

    /**
     * When no line starts with start, the whole output comes back behind "none: ", so a failing
     * assertion message shows what was printed instead of a null.
     */
    private static String line(List<String> output, String start)
    {
        return output.stream().filter(line -> line.startsWith(start)).findFirst().orElse("none: " + output);
    }

    @Test
    void startWritesDefaultFilesAndRegistersGradient() throws Exception
    {
        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient");

        assertTrue(Files.exists(folder.resolve("plugins/ColorGradient/config.yml")));
        assertTrue(Files.exists(folder.resolve("plugins/ColorGradient/languages/en.yml")));
        assertTrue(output.contains("[Steve] §7•-------------------=[ §b§lColorGradient §7]=-------------------•"), output.toString());
    }

    @Test
    void helpShowsLinesByPermission() throws Exception
    {
        List<String> output = Server.run(folder, "join Alex", "Alex /gradient", "perm Alex gradient.access",
                "Alex /gradient", "perm Alex gradient.reload", "Alex /gradient");

        // Alex runs the help three times, first with no permission, then with gradient.access,
        // then also with gradient.reload: the help line shows every time, the usage line from the
        // second run on and the reload line only in the third.
        assertEquals(3, count(output, "/gradient: §7Display this again."));
        assertEquals(2, count(output, "/gradient [color1] [color2] [font-style] [text]:"));
        assertEquals(1, count(output, "/gradient reload:"));
    }

    @Test
    void gradientColoursEachCharacterWithButtonsAndClearWarning() throws Exception
    {
        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient &a &c Hello",
                "Steve /gradient #ff0000 #0000ff Hi there", "Steve /gradient &a &c 5$");

        // "Hello " has six characters with its trailing space, so the step is 170 / 6 = 28 rounded
        // down: H gets red 85 + 28 = 113 (71) and green 255 − 28 = 227 (e3), each next character
        // moves 28 further, and the sixth code, fd 57 55, has no character after it.
        assertTrue(output.contains("[Steve] §7Gradient colored: §x§7§1§e§3§5§5H§x§8§d§c§7§5§5e§x§a§9§a§b§5§5l"
                + "§x§c§5§8§f§5§5l§x§e§1§7§3§5§5o§x§f§d§5§7§5§5"), output.toString());
        // The clipboard button carries the same gradient in &#rrggbb form and keeps the trailing
        // space.
        String actions = line(output, "[Steve] §7Actions:");
        for (String button : List.of("[SHARE]", "/gradient:share", "[RENAME]", "/gradient:rename", "[ITEM]",
                "/gradient:renameitem", "[ENTITY]", "/gradient:renameentity",
                "{click: COPY_TO_CLIPBOARD &#71e355H&#8dc755e&#a9ab55l&#c58f55l&#e17355o&#fd5755 }"))
        {
            assertTrue(actions.contains(button), button + " in " + actions);
        }
        // Thirty seconds is the clear time from the jar's default config.
        assertTrue(output.contains("[Steve] §eYour gradient data will be cleared after §b30s"));
        // #ff0000 to #0000ff over "Hi there " (nine characters) steps 255 / 9 = 28: H gets red 227
        // (e3) and blue 28 (1c), the eighth character e gets 1f and e0, and the final code gets 03
        // and fc.
        String hex = line(output, "[Steve] §7Gradient colored: §x§e§3§0§0§1§cH");
        assertTrue(hex.endsWith("§x§1§f§0§0§e§0e§x§0§3§0§0§f§c"), hex);
        // A '$' in the text is coloured like any other character, giving the same codes as "Hi".
        assertTrue(output.contains("[Steve] §7Gradient colored: §x§8§d§c§7§5§55§x§c§5§8§f§5§5$§x§f§d§5§7§5§5"), output.toString());
    }

    @Test
    void actionRowShowsOnlyPermittedButtons() throws Exception
    {
        // With only access and share granted, the action row keeps SHARE and CLIPBOARD and leaves
        // out the three rename buttons.
        List<String> output = Server.run(folder, "join Alex", "perm Alex gradient.access", "perm Alex gradient.share",
                "Alex /gradient &a &c Hi");

        String actions = line(output, "[Alex] §7Actions:");
        assertTrue(actions.contains("[SHARE]") && actions.contains("[CLIPBOARD]"), actions);
        assertTrue(!actions.contains("[RENAME]") && !actions.contains("[ITEM]") && !actions.contains("[ENTITY]"), actions);
    }

    @Test
    void gradientRefusesWhatItCannotUse() throws Exception
    {
        // Alex has no permission and is refused; Steve then tries an unknown colour code, a
        // five-digit hex, a hex with non-hex digits and a text over the default limit.
        List<String> output = Server.run(folder, "join Alex", "Alex /gradient &a &c Hi", "join Steve", "op Steve",
                "Steve /gradient &z &c Hi", "Steve /gradient &a #12345 Hi", "Steve /gradient #gg0000 &c Hi",
                "Steve /gradient &a &c aaaaaaaaaa bbbbbbbbbb cccccccccc");

        assertTrue(output.contains("[Alex] " + NO_PERMISSION));
        assertTrue(output.contains("[Steve] §cCould not found color with code §6z"));
        assertTrue(output.contains("[Steve] §cCould not parse hex color from §6#12345"));
        assertTrue(output.contains("[Steve] §cCould not parse hex color from §6#gg0000"));
        // The three words and two spaces make 32 characters, but the reported length is 33 because
        // the text keeps a space after its last word; 33 is over the default maxLength of 30.
        assertTrue(output.contains("[Steve] §cText length cannot greater than §b30 §c(current §633§c)"));
        // No refused command may print a gradient.
        assertEquals(0, count(output, "Gradient colored"));
    }

    @Test
    void gradientWithStyleCodes() throws Exception
    {
        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient &a &c &l&o Hi",
                "Steve /gradient &a &c &l&x Hi", "Steve /gradient &a &c &l");

        // Each colour code is followed by the style codes, here §l§o, before its character, the
        // last code included.
        assertTrue(output.contains("[Steve] §7Gradient colored: §x§8§d§c§7§5§5§l§oH§x§c§5§8§f§5§5§l§oi§x§f§d§5§7§5§5§l§o"));
        // &x is not a style code, so the whole style argument is refused.
        assertTrue(output.contains("[Steve] §cCould not found font-style with there code: §6&x"));
        // A style argument with no text after it must not throw: StandInServer logs "Could not
        // run" for any RuntimeException a line raises.
        assertEquals(0, count(output, "Could not run"), output.toString());
    }

    @Test
    void clearRemovesDataAndTellsOnlyWhenThereWasSome() throws Exception
    {
        // The first clear, with no data yet, prints nothing; only the clear after a gradient
        // confirms, and the share that follows finds nothing to send.
        List<String> output = Server.run(folder, "join Steve", "op Steve", "join Alex", "Steve /gradient clear",
                "Steve /gradient &a &c Hi", "Steve /gradient clear", "Steve /gradient:share", "Alex /gradient clear");

        assertEquals(1, count(output, "[Steve] §aCleared your gradient data!"));
        assertEquals(0, count(output, "just shared"));
        assertTrue(output.contains("[Alex] " + NO_PERMISSION));
    }

    @Test
    void reloadTakesEditedConfigAndLanguage() throws Exception
    {
        // The server starts before the files are edited, so the edits reach the plugin only
        // through /gradient reload.
        Server server = new Server(folder);
        Path config = folder.resolve("plugins/ColorGradient/config.yml");
        // With maxLength 3, "Hello " (6 with its trailing space) is refused while "Hi " (3) still
        // passes, since only a length greater than the limit is refused.
        Files.writeString(config, Files.readString(config).replace("maxLength: 30", "maxLength: 3"));
        Path language = folder.resolve("plugins/ColorGradient/languages/en.yml");
        Files.writeString(language, Files.readString(language).replace("&7Gradient colored:", "&7Result:"));

        List<String> output = server.send("join Steve", "op Steve", "join Alex", "Steve /gradient reload",
                "Steve /gradient &a &c Hello", "Steve /gradient &a &c Hi", "Steve /gradient:share",
                "Alex /gradient reload").stop();

        assertTrue(output.contains("[Steve] §aReloaded config."));
        // Two enable lines show that reload enables the plugin a second time in the same process.
        assertEquals(2, count(output, "[INFO] Enabling ColorGradient"));
        assertTrue(output.contains("[Steve] §cText length cannot greater than §b3 §c(current §66§c)"));
        assertTrue(output.contains("[Steve] §7Result: " + HI));
        assertEquals(1, count(output, "[Alex] §6§lSteve §7just shared"));
        // Alex lacks the reload permission.
        assertTrue(output.contains("[Alex] " + NO_PERMISSION));
    }

    @Test
    void tabCompletesEachArgument() throws Exception
    {
        // The first tab line ends with a space, so the last argument is empty, as when a player
        // has typed nothing yet.
        List<String> output = Server.run(folder, "join Steve", "op Steve", "join Alex", "tab Steve /gradient ",
                "tab Steve /gradient &a ", "tab Steve /gradient &a &c ", "tab Steve /gradient &a &c &l",
                "tab Steve /gradient &a &c Hi", "tab Steve /gradient &a &c &l Hi", "tab Alex /gradient ");

        List<String> tabs = new ArrayList<>(output);
        tabs.removeIf(line -> !line.contains("tab: "));
        // An argument starting with & in third place completes as a style only, a word there or
        // after a style completes as text, and Alex, without permission, gets an empty list.
        assertEquals(List.of("[Steve] tab: [reload, [color1]]", "[Steve] tab: [[color2]]",
                "[Steve] tab: [[font-style], [text]]", "[Steve] tab: [[font-style]]", "[Steve] tab: [[text]]",
                "[Steve] tab: [[text]]", "[Alex] tab: []"), tabs);
    }

    @Test
    void shareSendsTextToEveryOtherPlayer() throws Exception
    {
        // Bob has gradient.access but not gradient.share, so his own share is refused while he
        // still receives Steve's.
        List<String> output = Server.run(folder, "join Steve", "op Steve", "join Alex", "join Bob",
                "perm Bob gradient.access", "Steve /gradient &a &c Hi", "Steve /gradient:share",
                "Bob /gradient &a &c Hi", "Bob /gradient:share");

        for (String player : List.of("[Alex] ", "[Bob] "))
        {
            // Alex, who has no permission at all, still receives the share, and the message keeps
            // the text's trailing space.
            assertTrue(output.contains(player + "§6§lSteve §7just shared his gradient text: " + HI + " "), output.toString());
            String actions = line(output, player + "§7Actions:");
            assertTrue(actions.contains("/gradient:rename") && actions.contains("COPY_TO_CLIPBOARD &#8dc755H"), actions);
        }
        // The sharer never receives his own share.
        assertEquals(0, count(output, "[Steve] §6§lSteve"));
        assertTrue(output.contains("[Bob] " + NO_PERMISSION));
    }

    @Test
    void renameSetsDisplayName() throws Exception
    {
        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient &a &c Hi there",
                "Steve /gradient:rename", "Steve /gradient &a &c a:b", "Steve /gradient:rename");

        // The space inside the name becomes '_' while ':' below is kept; nine characters step by
        // 170 / 9 = 18, so H gets red 85 + 18 = 103 (67) and green 237 (ed).
        assertTrue(output.contains("Steve's display name is now §x§6§7§e§d§5§5H§x§7§9§d§b§5§5i§x§8§b§c§9§5§5_"
                + "§x§9§d§b§7§5§5t§x§a§f§a§5§5§5h§x§c§1§9§3§5§5e§x§d§3§8§1§5§5r§x§e§5§6§f§5§5e§x§f§7§5§d§5§5"), output.toString());
        assertTrue(output.contains("Steve's display name is now §x§7§f§d§5§5§5a§x§a§9§a§b§5§5:§x§d§3§8§1§5§5b§x§f§d§5§7§5§5"),
                output.toString());
    }

    @Test
    void renameWithEssentialsRunsNickFromConsole() throws Exception
    {
        // A second jar named Essentials goes into plugins/ before the server starts, holding only
        // a plugin.yml and the compiled EssentialsStandIn class, so the server loads it beside
        // ColorGradient.
        Files.createDirectories(folder.resolve("plugins"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("plugins/Essentials.jar"))))
        {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write(("name: Essentials\nmain: " + EssentialsStandIn.class.getName() + "\n").getBytes(UTF_8));
            jar.putNextEntry(new JarEntry(EssentialsStandIn.class.getName().replace('.', '/') + ".class"));
            // The resource name is relative to the class's package, the same folder the jar entry
            // above uses.
            try (InputStream in = EssentialsStandIn.class.getResourceAsStream("EssentialsStandIn.class"))
            {
                in.transferTo(jar);
            }
        }

        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient &a &c Hi",
                "Steve /gradient:rename");

        // With a plugin named Essentials loaded, rename runs /nick from the console instead of
        // setting the display name; Bukkit.dispatchCommand logs the console line even though no
        // nick command exists.
        assertTrue(output.contains("[INFO] console issued server command: /nick Steve " + HI), output.toString());
        assertEquals(0, count(output, "display name"));
    }

    @Test
    void itemButtonRenamesItemInHand() throws Exception
    {
        // The first renameitem runs with an empty hand and is refused; the sword given next lands
        // in slot 0, where the second rename finds it.
        List<String> output = Server.run(folder, "join Steve", "op Steve", "Steve /gradient &a &c Hi",
                "Steve /gradient:renameitem", "give Steve DIAMOND_SWORD", "Steve /gradient:renameitem", "inv Steve");

        assertTrue(output.contains("[Steve] §cYou must hold item in hand to rename."));
        assertTrue(output.contains("[Steve] §aChanged your item name to: " + HI + " "));
        assertTrue(output.contains("Steve's slot 0: DIAMOND_SWORD named " + HI), output.toString());
    }

    @Test
    void entityButtonGivesNameTagOrDropsItWhenFull() throws Exception
    {
        List<String> lines = new ArrayList<>(List.of("join Steve", "op Steve", "Steve /gradient &a &c Hi",
                "Steve /gradient:renameentity"));
        // After the first name tag takes slot 0, these 35 stones leave no free slot, so the second
        // name tag is dropped at 0, 64, 0 instead.
        lines.addAll(Collections.nCopies(35, "give Steve STONE"));
        lines.add("Steve /gradient:renameentity");

        List<String> output = Server.run(folder, lines.toArray(new String[0]));

        String nameTag = "NAME_TAG named " + HI + " lore [§aRight-click on entity to rename]";
        assertTrue(output.contains("Steve got " + nameTag + " in slot 0"), output.toString());
        assertTrue(output.contains(nameTag + " dropped at 0.0, 64.0, 0.0"), output.toString());
    }

    @Test
    void dataExpiresAfterClearTimeAndNewGradientRestartsTimer() throws Exception
    {
        Files.createDirectories(folder.resolve("plugins/ColorGradient"));
        // Only clearTime is written; saveDefaultConfig leaves an existing config.yml alone and the
        // other keys fall back to the jar's defaults.
        Files.writeString(folder.resolve("plugins/ColorGradient/config.yml"), "clearTime: 2\n");
        Server server = new Server(folder);

        server.send("join Steve", "op Steve", "join Alex", "Steve /gradient &a &c Hi");
        // The second gradient at about 1.2 s restarts the two-second timer, so the share at about
        // 2.5 s still works (1.3 s later) while the one at about 4 s (2.8 s later) finds the data
        // cleared; the margins absorb the time lines take to be handled.
        Thread.sleep(1200);
        server.send("Steve /gradient &a &c Hi");
        Thread.sleep(1300);
        server.send("Steve /gradient:share");
        Thread.sleep(1500);
        List<String> output = server.send("Steve /gradient:share").stop();

        assertEquals(2, count(output, "[Steve] §eYour gradient data will be cleared after §b2s"));
        assertEquals(1, count(output, "[Alex] §6§lSteve §7just shared"));
    }

    @Test
    void consoleIsRefused() throws Exception
    {
        // The console gets no chat line; the refusal is logged as SEVERE through the plugin's
        // logger, whose name shows in brackets.
        List<String> output = Server.run(folder, "console /gradient");

        assertTrue(output.contains("[SEVERE] [ColorGradient] Only player can execute command."), output.toString());
    }

}
