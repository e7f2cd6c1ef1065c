/*
 * Keeps one set of preferences in two stores, the app's private SharedPreferences and an external
 * store of type b obtained through d under a directory on external storage, and copies whole
 * contents between them. The constructor reads the mount state, opens the external side, compares
 * stamps and copies one side over the other. After that, putString and remove stage a change in
 * both editors, commit writes both, and getString reads the local store first and the external one
 * second. The dual flag picks the stamp: "t" with the newer side copied over the older, or "t2".
 * Reads and edits first call flush, which commits when the external store reports it is not up to
 * date.
 */
package com.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.i;

import java.io.File;
import java.util.Map;

/**
 * Preferences kept both in the app's shared preferences and in a copy on external storage,
 * kept in step by stored timestamps.
 */
public class c {
    private String prefsName = "";
    /**
     * Directory under the external storage root, kept so that commit can still open the external
     * side if it was not available at construction.
     */
    private String storageDir = "";
    private boolean allowExternal = false;

    private SharedPreferences localPrefs = null;
    private b externalPrefs = null;
    /**
     * Both editors are created lazily by prepareEditors and never set back to null, so edits
     * staged between commits build up in them.
     */
    private SharedPreferences.Editor localEditor = null;
    private b.a externalEditor = null;

    /**
     * Set once in the constructor from the storage state; after construction only extWritable is
     * read, to decide whether an external editor is made.
     */
    private boolean extWritable = false;
    private boolean extReadable = false;

    private Context mContext = null;
    private d externalDir = null;

    /**
     * When true, construction compares "t2" instead of "t", commit stops writing "t", and an
     * external store opened late is copied into local rather than the reverse.
     */
    private boolean dualTimestamp = false;

    /**
     * With a null context neither store is opened, both stamps stay 0 and nothing is written.
     * Exceptions while opening or syncing the external side are dropped, keeping whatever handles
     * were set by then.
     */
    public c(Context context, String dataDir, String prefsName, boolean allowExternal, boolean useDual) {
        this.allowExternal = allowExternal;
        this.dualTimestamp = useDual;
        this.prefsName = prefsName;
        this.storageDir = dataDir;
        this.mContext = context;
        long localTimestamp = 0;
        if (context != null) {
            localPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            localTimestamp = localPrefs.getLong("t", 0);
        }
        long externalTimestamp = 0;

        String stat;
        try {
            stat = Environment.getExternalStorageState();
        } catch (Exception e) {
            stat = null;
            e.printStackTrace();
        }
        // Apart from the i.a case, mounted gives read and write, read-only mounted gives read
        // only, and any other state gives neither.
        if (i.a(stat)) {
            extReadable = false;
            extWritable = false;
        } else if (stat.equals(Environment.MEDIA_MOUNTED)) {
            extReadable = true;
            extWritable = true;
        } else if (stat.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            extReadable = true;
            extWritable = false;
        } else {
            extReadable = false;
            extWritable = false;
        }
        // The external side is opened only when some access exists, a context is present and
        // i.a(dataDir) is false; otherwise externalTimestamp stays 0.
        if (extReadable || extWritable) {
            if (context != null) {
                if (!i.a(dataDir)) {
                    externalDir = this.openExternalDir(dataDir);
                    if (externalDir != null) {
                        try {
                            externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                            externalTimestamp = externalPrefs.getLong("t", 0);
                            // The side with the larger "t" is copied over the other, and a tie
                            // copies local out; e.g. local 500 against external 300 copies local
                            // out, while 300 against 500 copies external in.
                            if (!dualTimestamp) {
                                if (localTimestamp > externalTimestamp) {
                                    copyLocalToExternal(localPrefs, externalPrefs);
                                    externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                                } else if (localTimestamp < externalTimestamp) {
                                    copyExternalToLocal(externalPrefs, localPrefs);
                                    localPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                } else if (localTimestamp == externalTimestamp) {
                                    copyLocalToExternal(localPrefs, externalPrefs);
                                    externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                                }
                            } else {
                                // Here 0 means that side was never stamped: with one side at 0 the
                                // stamped side is copied over it, and equal stamps copy local out.
                                localTimestamp = localPrefs.getLong("t2", 0);
                                externalTimestamp = externalPrefs.getLong("t2", 0);
                                if (localTimestamp < externalTimestamp && localTimestamp > 0) {
                                    copyLocalToExternal(localPrefs, externalPrefs);
                                    externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                                } else if (localTimestamp > externalTimestamp && externalTimestamp > 0) {
                                    copyExternalToLocal(externalPrefs, localPrefs);
                                    localPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                } else if (localTimestamp == 0 && externalTimestamp > 0) {
                                    copyExternalToLocal(externalPrefs, localPrefs);
                                    localPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                } else if (externalTimestamp == 0 && localTimestamp > 0) {
                                    copyLocalToExternal(localPrefs, externalPrefs);
                                    externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                                } else if (localTimestamp == externalTimestamp) {
                                    copyLocalToExternal(localPrefs, externalPrefs);
                                    externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // The stamp variables now hold "t" values in single mode and "t2" values in dual mode. A
        // fresh "t2" of now goes to both sides when they differ or are both 0 in single mode, but
        // in dual mode only when both are 0; e.g. a first run with no stamps gives both sides the
        // same "t2".
        if ((localTimestamp != externalTimestamp) || (localTimestamp == 0 && externalTimestamp == 0)) {
            long ts = System.currentTimeMillis();
            if (!dualTimestamp || (dualTimestamp && localTimestamp == 0 && externalTimestamp == 0)) {
                if (localPrefs != null) {
                    SharedPreferences.Editor editor = localPrefs.edit();
                    editor.putLong("t2", ts);
                    editor.commit();
                }
                try {
                    if (externalPrefs != null) {
                        b.a editor = externalPrefs.a();
                        editor.a("t2", ts);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Also stores the new d in the externalDir field, so when commit opens the store through here,
     * externalDir is set for the reload at the end of commit. Returns null only when the storage
     * root is null.
     */
    private d openExternalDir(String dataDir) {
        File file = getStorageDir(dataDir);
        if (file != null) {
            externalDir = new d(file.getAbsolutePath());
            return externalDir;
        }
        return null;
    }

    /**
     * Joins the storage root and dataDir with the platform separator, e.g. /storage/emulated/0 and
     * abc give /storage/emulated/0/abc. The mkdirs result is not checked, so the File comes back
     * even if the directory could not be made.
     */
    private File getStorageDir(String dataDir) {
        File path = Environment.getExternalStorageDirectory();
        if (path != null) {
            String target = String.format("%s%s%s", path.getAbsolutePath(), File.separator, dataDir);
            File file = new File(target);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }

    /**
     * Copies every local entry into the external store in one commit, after calling b() on its
     * editor. Only String, Integer, Long, Float and Boolean values are carried, so other kinds
     * such as string sets are skipped; "t" and "t2" travel with the data. A null source, target or
     * editor makes it a no-op.
     */
    private void copyLocalToExternal(SharedPreferences src, b desc) {
        if (src == null) {
            return;
        }
        if (desc == null) {
            return;
        }
        b.a editor = desc.a();
        if (editor == null) {
            return;
        }
        editor.b();
        Map<String, ?> keys = src.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.a(key, (String) value);
            } else if (value instanceof Integer) {
                editor.a(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.a(key, (Long) value);
            } else if (value instanceof Float) {
                editor.a(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.a(key, (Boolean) value);
            }
        }
        editor.commit();
    }

    /**
     * The local editor is cleared first, so any key absent from the external store is gone from
     * local after the commit.
     */
    private void copyExternalToLocal(b src, SharedPreferences desc) {
        if (src == null) {
            return;
        }
        if (desc == null) {
            return;
        }
        SharedPreferences.Editor editor = desc.edit();
        if (editor == null) {
            return;
        }
        editor.clear();
        Map<String, ?> keys = src.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.commit();
    }

    /**
     * Returns the isUpToDate() result, or false when there is no external store; both callers
     * ignore it.
     */
    private boolean flush() {
        boolean ret = false;
        if (externalPrefs != null) {
            ret = externalPrefs.isUpToDate();
            if (!ret) {
                commit();
            }
        }
        return ret;
    }

    /**
     * Running flush after the editors exist commits a store that reports it is not up to date
     * before the new edit is staged.
     */
    private void prepareEditors() {
        if (localEditor == null) {
            if (localPrefs != null) {
                localEditor = localPrefs.edit();
            }
        }
        if (extWritable) {
            if (externalEditor == null) {
                if (externalPrefs != null) {
                    externalEditor = externalPrefs.a();
                }
            }
        }
        flush();
    }

    /**
     * Nothing reaches the local store until commit(); keys for which i.a is true are ignored.
     */
    public void putString(String key, String _val) {
        // "t" holds the last commit time and is written only by commit()
        if (i.a(key) || key.equals("t")) {
            return;
        }

        prepareEditors();

        if (localEditor != null) {
            localEditor.putString(key, _val);
        }

        if (externalEditor != null) {
            externalEditor.a(key, _val);
        }
    }

    /**
     * Uses the same key rules as putString, so "t" cannot be removed either.
     */
    public void remove(String key) {
        if (i.a(key) || key.equals("t")) {
            return;
        }
        prepareEditors();

        if (localEditor != null) {
            localEditor.remove(key);
        }

        if (externalEditor != null) {
            externalEditor.a(key);
        }
    }

    /**
     * Reports false if either editor's commit returns false. In single mode the local side also
     * gets "t" set to now, which the next construction compares with the external "t".
     */
    public boolean commit() {
        boolean ret = true;
        long now = System.currentTimeMillis();
        if (localEditor != null) {
            if (!dualTimestamp && localPrefs != null) {
                localEditor.putLong("t", now);
            }
            if (!localEditor.commit()) {
                ret = false;
            }
        }
        if (localPrefs != null && mContext != null) {
            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        String stat;
        try {
            stat = Environment.getExternalStorageState();
        } catch (Exception e) {
            stat = null;
            e.printStackTrace();
        }
        if (!i.a(stat)) {
            if (stat.equals(Environment.MEDIA_MOUNTED)) {
                // When the store was not open before, e.g. storage mounted after construction, it
                // is opened now and filled from local in single mode, or copied into local in dual
                // mode; staged external edits are not committed on this path.
                if (externalPrefs == null) {
                    d dir = this.openExternalDir(storageDir);
                    if (dir != null) {
                        externalPrefs = dir.a(prefsName, Context.MODE_PRIVATE);
                        if (!dualTimestamp) {
                            copyLocalToExternal(localPrefs, externalPrefs);
                        } else {
                            copyExternalToLocal(externalPrefs, localPrefs);
                        }
                        externalEditor = externalPrefs.a();
                    }
                } else if (externalEditor != null) {
                    if (!externalEditor.commit()) {
                        ret = false;
                    }
                }
            }
            // The external handle is fetched again from externalDir, which openExternalDir set if
            // it ran above; an error keeps the old handle.
            if (stat.equals(Environment.MEDIA_MOUNTED) || (stat.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
                try {
                    if (externalDir != null) {
                        externalPrefs = externalDir.a(prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Falls back to the external store when i.a(ret) is true or there is no local store; both
     * reads default to "", which is also the result when neither store exists.
     */
    public String getString(String key) {
        flush();

        String ret = null;
        if (localPrefs != null) {
            ret = localPrefs.getString(key, "");
            if (!i.a(ret)) {
                return ret;
            }
        }
        if (externalPrefs != null) {
            return externalPrefs.getString(key, "");
        }
        return "";
    }
}
