package app.crypto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most its given number of entries, dropping the least recently used one.
 */
public class LruCache<K, V> {

    private final Map<K, V> entries;

    public LruCache(final int size) {
        entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > size;
            }
        };
    }

    public synchronized V get(Object key) {
        return entries.get(key);
    }

    public synchronized V put(K key, V value) {
        return entries.put(key, value);
    }
}
