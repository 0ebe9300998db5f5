/*
 * Keeps one Buddy per key in a Hashtable, creating it on the first request so every later lookup
 * of that key returns the same object.
 */
package unnamed;

import java.util.Hashtable;

public final class WidgetCache {
    private boolean hasKey(String key) {
        return cache.containsKey(key);
    }

    /**
     * Returns null for a key not created yet.
     */
    public final Buddy get(String key) {
        return (Buddy) cache.get(key);
    }

    public final Buddy getOrCreate(String key) {
        if (!hasKey(key)) {
            cache.put(key, new Buddy(key));
        }
        return get(key);
    }

    /**
     * The result keeps the order of keys, and missing entries are created.
     */
    public final Buddy[] getAll(String[] keys) {
        Buddy[] buddies = new Buddy[keys.length];
        for (int i = 0; i < keys.length; i++) {
            buddies[i] = getOrCreate(keys[i]);
        }
        return buddies;
    }

    private Hashtable cache = new Hashtable();
}
