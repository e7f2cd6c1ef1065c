package com.ta.utdid2.c.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in one file, with the typed values of SharedPreferences.
 */
public class b {

    private final File file;
    private Map<String, Object> values = new HashMap<String, Object>();
    private long lastModified;

    b(File file) {
        this.file = file;
        load();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            values = (Map<String, Object>) in.readObject();
            lastModified = file.lastModified();
        } catch (IOException | ClassNotFoundException e) {
            values = new HashMap<String, Object>();
        }
    }

    public long getLong(String key, long defValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defValue;
    }

    public String getString(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    /** True while the file is the one this store last read or wrote. */
    public boolean isUpToDate() {
        return file.exists() && file.lastModified() == lastModified;
    }

    public a a() {
        return new a();
    }

    /**
     * Editor: changes are kept until commit() writes them to the file.
     */
    public class a {

        private final Map<String, Object> changes = new HashMap<String, Object>();
        private boolean clear;

        public a b() {
            clear = true;
            changes.clear();
            return this;
        }

        public a a(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        /** Removes the key. */
        public a a(String key) {
            changes.put(key, this);
            return this;
        }

        public boolean commit() {
            Map<String, Object> next = clear ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
            for (Map.Entry<String, Object> e : changes.entrySet()) {
                if (e.getValue() == this) {
                    next.remove(e.getKey());
                } else {
                    next.put(e.getKey(), e.getValue());
                }
            }
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(next);
            } catch (IOException e) {
                return false;
            }
            values = next;
            lastModified = file.lastModified();
            changes.clear();
            clear = false;
            return true;
        }
    }
}
