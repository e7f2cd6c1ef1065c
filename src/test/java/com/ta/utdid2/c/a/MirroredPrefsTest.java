/*
 * Checks, under Robolectric with external storage marked mounted, what a c instance leaves behind
 * after putString and commit. The test expects the value in the app's SharedPreferences and in a
 * copy read from the external storage directory. It also expects an app store cleared afterwards
 * to get the value back when a new c is built, and a removal to clear the external copy as well.
 */
package com.ta.utdid2.c.a;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MirroredPrefsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private b externalCopy() {
        // Uses the same folder and preference name that the test passes to c, so its reads match
        // the external entries the assertions expect.
        return new d(Environment.getExternalStorageDirectory() + "/.ut").a("ut_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void valueIsWrittenToBothStoresAndLocalIsRestoredFromNewerCopy() {
        // The storage is marked mounted before c is built, since the test expects the external
        // copy to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c prefs = new c(ctx, ".ut", "ut_prefs", false, false);
        prefs.putString("utdid", "abc123");
        prefs.commit();
        assertEquals("abc123", ctx.getSharedPreferences("ut_prefs", Context.MODE_PRIVATE).getString("utdid", ""));
        assertEquals("abc123", externalCopy().getString("utdid", ""));

        // a later start finds the app's store newer and brings the copy in step, timestamp included
        new c(ctx, ".ut", "ut_prefs", false, false);
        // Clearing only the app store leaves the external copy as the sole holder of the value for
        // the next construction.
        ctx.getSharedPreferences("ut_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("abc123", new c(ctx, ".ut", "ut_prefs", false, false).getString("utdid"));
        assertEquals("abc123", ctx.getSharedPreferences("ut_prefs", Context.MODE_PRIVATE).getString("utdid", ""));

        prefs.remove("utdid");
        prefs.commit();
        // The default "" is returned only when the key is missing, so this proves the removal
        // reached the external copy.
        assertEquals("", externalCopy().getString("utdid", ""));
    }
}
