// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's console program, run from its working folder (the current directory):
 * <pre>
 *   java -jar seasonslite-server-stubs-1.0.jar [--version V] [--no-citizens]
 * </pre>
 * V is an MC version (1.8.8, 1.9.2, 1.9.4, 1.10, 1.11, 1.12, 1.13, 1.13.1, 1.14, and their patch
 * releases) or a token such as v1_12_R1; default 1.14 (v1_14_R1). The server class is
 * org.bukkit.craftbukkit.TOKEN.CraftServer (a subclass of StandInServer with a no-arg constructor),
 * looked up by name, so such a class anywhere on the classpath (a test's) makes another version.
 * It loads and enables every jar in plugins/, prints "Done", then reads lines from standard input
 * until "stop", the end of input or a requested shutdown:
 * <pre>
 *   stop                 disable every plugin, end
 *   reload               ServerCommandEvent, then disable all plugins, load the jars afresh, enable them
 *   join NAME            player NAME (this version's CraftPlayer) joins, in world "world"
 *   op NAME              NAME becomes an operator (all permissions)
 *   chat NAME TEXT       NAME types TEXT: "/cmd ..." is PlayerCommandPreprocessEvent then the command, else chat
 *   anything else        ServerCommandEvent, then the console command (a plugin's, by name or alias)
 * </pre>
 * Everything goes to one UTF-8 console stream; System.out and System.err point at it while the server runs.
 *
 * <p>Programmatic use, for tests in the same JVM (no standard input):
 * <pre>
 *   StandInServer server = Main.start(File workDir, String version, boolean citizens, PrintStream console);
 *   server.line(String line);      // one console line, exactly as typed
 *   server.isStopped();            // after "stop", or a Bukkit.shutdown() once the step ended
 *   server.stop();                 // as the "stop" line
 *   Main.versionToken(String version)  // "1.12" -> "v1_12_R1"; IllegalArgumentException if unknown
 * </pre>
 * start(...) sets Bukkit's server and resets the Citizens registry; a previous server still running is
 * stopped first. version null means the default. Plugins load from workDir/plugins.
 */
public final class Main {
    public static final String DEFAULT_VERSION = "1.14";

    private static final Map<String, String> TOKENS = new LinkedHashMap<String, String>();
    private static final Map<String, String> MINECRAFT = new LinkedHashMap<String, String>();

    static {
        token("v1_8_R3", "1.8.8", "1.8.8", "1.8.9");
        token("v1_9_R1", "1.9.2", "1.9", "1.9.1", "1.9.2");
        token("v1_9_R2", "1.9.4", "1.9.3", "1.9.4");
        token("v1_10_R1", "1.10.2", "1.10", "1.10.1", "1.10.2");
        token("v1_11_R1", "1.11.2", "1.11", "1.11.1", "1.11.2");
        token("v1_12_R1", "1.12.2", "1.12", "1.12.1", "1.12.2");
        token("v1_13_R1", "1.13", "1.13");
        token("v1_13_R2", "1.13.2", "1.13.1", "1.13.2");
        token("v1_14_R1", "1.14.4", "1.14", "1.14.1", "1.14.2", "1.14.3", "1.14.4");
    }

    private static void token(String token, String minecraft, String... versions) {
        MINECRAFT.put(token, minecraft);
        for (String v : versions) {
            TOKENS.put(v, token);
        }
    }

    private Main() {
    }

    /** The version token of an MC version or token ("1.12" -> "v1_12_R1"). */
    public static String versionToken(String version) {
        String v = version == null ? DEFAULT_VERSION : version.trim();
        if (TOKENS.containsKey(v)) {
            return TOKENS.get(v);
        }
        if (v.matches("v\\d+_\\d+_R\\d+")) {
            return v;
        }
        throw new IllegalArgumentException("Unknown version: " + version);
    }

    private static String minecraftVersion(String token) {
        String mc = MINECRAFT.get(token);
        if (mc != null) {
            return mc;
        }
        String[] p = token.substring(1).split("_");
        return p[0] + "." + p[1];
    }

    /** Starts a server in workDir (plugins from workDir/plugins) and returns it once "Done". */
    public static StandInServer start(File workDir, String version, boolean citizens, PrintStream console) {
        String token = versionToken(version);
        String className = "org.bukkit.craftbukkit." + token + ".CraftServer";
        Class<?> cls = null;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        for (ClassLoader loader : new ClassLoader[] {context, Main.class.getClassLoader()}) {
            if (loader == null || cls != null) {
                continue;
            }
            try {
                cls = Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignored) {
                // try the next loader
            }
        }
        if (cls == null) {
            throw new IllegalArgumentException("Unknown version: " + version + " (no class " + className + ")");
        }
        if (!StandInServer.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException(className + " does not extend " + StandInServer.class.getName());
        }
        StandInServer server;
        try {
            java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            server = (StandInServer) ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + className, e);
        }
        server.setUp(workDir.getAbsoluteFile().toPath().normalize().toFile(), minecraftVersion(token), citizens, console);
        server.startUp();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String version = DEFAULT_VERSION;
        boolean citizens = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) {
                version = args[++i];
            } else if (args[i].startsWith("--version=")) {
                version = args[i].substring("--version=".length());
            } else if (args[i].equals("--no-citizens")) {
                citizens = false;
            } else {
                System.err.println("Unknown argument: " + args[i]);
                System.err.println("Usage: java -jar seasonslite-server-stubs-1.0.jar [--version V] [--no-citizens]");
                System.exit(2);
            }
        }
        PrintStream console;
        try {
            console = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        StandInServer server;
        try {
            server = start(new File("."), version, citizens, console);
        } catch (IllegalArgumentException e) {
            console.println("[SEVERE] " + e.getMessage());
            console.flush();
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (!server.isStopped()) {
            String line = in.readLine();
            if (line == null) {
                server.stop();
                break;
            }
            server.line(line);
        }
        console.flush();
        System.exit(0);
    }
}
