/*
 * Holds keys and values as one flat array of alternating pairs, where a key may repeat. Lookups
 * scan the key slots in order and return the slot after the match. mergeEntries folds another
 * table in, joining values for listed keys and appending the other pairs.
 */
package unnamed;

import java.util.Vector;

public final class KeyValueTable
{
    public String[] entries;
    public int service;
    public int length;
    public long status;
    public long sessionId;
    public String signature;

    /**
     * Returns the key-slot index of the match numbered occurrence, counting from 0, or -1; for
     * keys a, b, a, asking for "a" with occurrence 1 returns 4.
     */
    private int findIndex(String key, int occurrence) {
        for (int i = 0; i < entries.length; i += 2) {
            if (entries[i].equals(key)) {
                occurrence--;
            }

            if (occurrence < 0) {
                return i;
            }
        }

        return -1;
    }

    public final String getNthValue(String key, int occurrence) {
        int index = findIndex(key, occurrence);

        if (index < 0) {
            return null;
        }

        return entries[index + 1];
    }

    public final String getFirstValue(String key) {
        return getNthValue(key, 0);
    }

    public final String[] getAllValues(String key) {
        // The first pass counts matches so the result array is sized exactly; no match gives an
        // empty array.
        int matchCount = 0;

        for (int i = 0; i < entries.length; i += 2) {
            if (entries[i].equals(key)) {
                ++matchCount;
            }
        }

        String[] results = new String[matchCount];
        int resultIndex = 0;

        for (int i = 0; i < entries.length; i += 2) {
            if (entries[i].equals(key)) {
                results[resultIndex++] = entries[i + 1];
            }
        }

        return results;
    }

    public final boolean hasKey(String key) {
        // A key whose first value is null counts as absent.
        return (getFirstValue(key) != null);
    }

    public final void mergeEntries(KeyValueTable other, String[] validKeys) {
        Vector newEntries = new Vector();

        for (int i = 0; i < other.entries.length; i += 2) {
            // A trailing key with no value in the other table is skipped.
            if (other.entries.length <= i + 1) {
                continue;
            }

            String key = other.entries[i];
            String value = other.entries[i + 1];

            boolean isValidKey = false;

            for (int j = 0; j < validKeys.length; ++j) {
                if (validKeys[j].equals(key)) {
                    isValidKey = true;
                    break;
                }
            }

            int existingIndex = -1;

            // A listed key already present gets the incoming value concatenated onto its first
            // value; "1" here and "2" there gives "12".
            if (isValidKey) {
                existingIndex = findIndex(key, 0);

                if (existingIndex >= 0) {
                    entries[existingIndex + 1] = entries[existingIndex + 1] + value;
                    continue;
                }
            }

            // Pairs are only written after the loop, so two incoming pairs with the same listed
            // key not yet here are both added.
            newEntries.addElement(key);
            newEntries.addElement(other.entries[i + 1]);
        }

        if (newEntries.size() > 0) {
            String[] merged = new String[entries.length + newEntries.size()];

            System.arraycopy(entries, 0, merged, 0, entries.length);

            for (int i = 0; i < newEntries.size(); ++i) {
                merged[entries.length + i] = (String)newEntries.elementAt(i);
            }

            entries = merged;
        }
    }
}
