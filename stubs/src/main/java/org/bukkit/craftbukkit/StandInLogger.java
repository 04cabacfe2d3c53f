// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A java.util.logging Logger that prints "[LEVEL] [prefix] message" (and any stack trace) to the console. */
final class StandInLogger extends Logger {
    StandInLogger(String name, final String prefix) {
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.ALL);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = record.getMessage();
                Object[] params = record.getParameters();
                if (message != null && params != null && params.length > 0) {
                    message = java.text.MessageFormat.format(message, params);
                }
                PrintStream out = StandInServer.console();
                synchronized (out) {
                    out.println("[" + record.getLevel().getName() + "] " + prefix + message);
                    if (record.getThrown() != null) {
                        record.getThrown().printStackTrace(out);
                    }
                    out.flush();
                }
            }

            @Override
            public void flush() {
                StandInServer.console().flush();
            }

            @Override
            public void close() {
            }
        });
    }
}
