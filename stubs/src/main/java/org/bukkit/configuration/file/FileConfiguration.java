// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration kept as nested maps, addressed by dotted paths ("a.b.c"). Missing keys answer
 * Bukkit's defaults: null, 0, false, an empty list. No defaults section, no serializable objects.
 */
public abstract class FileConfiguration {
    protected Map<String, Object> map = new LinkedHashMap<String, Object>();

    public FileConfiguration() {
    }

    public abstract String saveToString();

    /** Replaces the contents with those parsed from the text; IllegalArgumentException when it is not a map. */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            writer.write(saveToString());
        } finally {
            writer.close();
        }
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public void load(File file) throws IOException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    public void load(String file) throws IOException {
        load(new File(file));
    }

    public void load(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                builder.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        loadFromString(builder.toString());
    }

    // ---- reading -------------------------------------------------------------------------

    public Object get(String path) {
        return get(path, null);
    }

    @SuppressWarnings("unchecked")
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        if (path.isEmpty()) {
            return map;
        }
        Map<String, Object> section = map;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) {
                return def;
            }
            section = (Map<String, Object>) next;
        }
        Object value = section.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object val = get(path);
        if (val instanceof Number) {
            return ((Number) val).intValue();
        }
        if (val instanceof String) {
            try {
                return Integer.parseInt(((String) val).trim());
            } catch (NumberFormatException ignored) {
                // falls to the default
            }
        }
        return def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        Object val = get(path);
        if (val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        if (val instanceof String) {
            try {
                return Double.parseDouble(((String) val).trim());
            } catch (NumberFormatException ignored) {
                // falls to the default
            }
        }
        return def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object val = get(path);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    public List<String> getStringList(String path) {
        Object val = get(path);
        List<?> list = val instanceof List ? (List<?>) val : null;
        List<String> result = new ArrayList<String>();
        if (list == null) {
            return result;
        }
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    // ---- writing -------------------------------------------------------------------------

    /** Sets the value at the path, creating the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        Map<String, Object> section = map;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                section.put(parts[i], next);
            }
            section = (Map<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.remove(last);
        } else {
            section.put(last, value);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + map;
    }
}
