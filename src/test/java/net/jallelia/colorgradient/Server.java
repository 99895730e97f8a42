/*
 * Each instance is one server JVM started with -jar on the server.jar system property, working in
 * folder, with a copy of the plugin.jar property's file in folder/plugins. The constructor returns
 * only once "[INFO] Done" is printed, which StandInServer logs after enabling every plugin. A
 * daemon thread gathers stdout and stderr into output while lines are typed, so send may be called
 * several times with pauses between, and stop comes last because it closes the console input.
 */
package net.jallelia.colorgradient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in server from stubs/ in a folder of its own, with the packaged plugin jar in
 * its plugins/, and types lines into its console.
 *
 */
class Server
{

    private final Process process;
    private final Writer console;
    /**
     * Synchronized because the reader thread adds while the test thread reads; streaming over it
     * still needs the lock held, as await does.
     */
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Thread reader;

    Server(Path folder) throws Exception
    {
        // Path.of throws a NullPointerException when the plugin.jar property is not set.
        Path jar = Path.of(System.getProperty("plugin.jar"));
        Files.createDirectories(folder.resolve("plugins"));
        // REPLACE_EXISTING lets a folder whose plugins/ already exists or holds the jar be used,
        // as when a test writes another jar there first.
        Files.copy(jar, folder.resolve("plugins").resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Merging stderr puts stack traces and JVM errors into output too.
        process = new ProcessBuilder(java, "-jar", System.getProperty("server.jar"))
                .directory(folder.toFile()).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
        // The stream ends when the process exits, which ends this thread; as a daemon it never
        // keeps the test JVM alive.
        reader = new Thread(() -> in.lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        await("[INFO] Done");
    }

    /**
     * Starts a server in folder, types the lines and gives all that it printed.
     */
    static List<String> run(Path folder, String... lines) throws Exception
    {
        return new Server(folder).send(lines).stop();
    }

    /**
     * Returns once the lines are flushed, before the server has handled them, so their effect
     * shows in output only after a wait or stop.
     */
    Server send(String... lines) throws IOException
    {
        for (String line : lines)
        {
            console.write(line + "\n");
        }
        console.flush();
        return this;
    }

    /**
     * Waits up to ten seconds for a printed line that holds text.
     */
    void await(String text) throws InterruptedException
    {
        // 200 tries 50 ms apart make the ten seconds.
        for (int i = 0; i < 200; i++)
        {
            synchronized (output)
            {
                if (output.stream().anyMatch(line -> line.contains(text)))
                {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("Nothing printed '" + text + "': " + output);
    }

    /**
     * Ends the console's input, so the server stops, and gives every line it printed.
     */
    List<String> stop() throws Exception
    {
        // Closing stdin makes the server's readLine give null, which ends its loop and its main.
        console.close();
        assertTrue(process.waitFor(20, TimeUnit.SECONDS), "The server did not stop");
        // Joining after the exit makes sure every printed line is in output before it is returned;
        // the list returned is output itself.
        reader.join();
        return output;
    }

}
