/*
 * Robolectric tests of how configuration and the current user are stored and read back through
 * ServiceConfiguration and Constant, using the application Context. Each test writes values, then
 * asserts what later reads return.
 */
package com.tc.xty.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tc.xty.domain.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void confKeysAreStoredAsStringsAndOthersKept() throws Exception {
        ServiceConfiguration.addConfguration(ctx, "LIFE_DOMAIN", "http://old");
        // IM_LAST_VERSION is absent from the JSON below, so its value is expected to outlive
        // initConfiguration.
        ServiceConfiguration.addConfguration(ctx, "IM_LAST_VERSION", "http://keep");
        ServiceConfiguration.initConfiguration(ctx, new JSONObject("{\"LIFE_DOMAIN\":\"http://new\",\"PAGE\":20,"
                + "\"ROOM_QUERY_URL\":\"http://new/room\",\"ROOM_USER_QUERY_URL\":\"http://new/roomUser\"}"));
        assertEquals("http://new", Constant.getXtDomain(ctx));
        // The JSON number 20 is expected back as the string "20".
        assertEquals("20", ServiceConfiguration.getConfguration(ctx, "PAGE"));
        assertEquals("http://new/room", ServiceConfiguration.getConfguration(ctx, Constant.ROOM_QUERY_URL));
        assertEquals("http://new/roomUser", ServiceConfiguration.getConfguration(ctx, Constant.ROOM_USER_QUERY_URL));
        assertEquals("http://keep", ServiceConfiguration.getConfguration(ctx, "IM_LAST_VERSION"));
        assertEquals("", ServiceConfiguration.getConfguration(ctx, "MISSING"));
        // A null context is expected to read as an empty string rather than throw.
        assertEquals("", ServiceConfiguration.getConfguration(null, "LIFE_DOMAIN"));
        assertNull(Constant.isOutUser(ctx));
    }

    @Test
    public void savedUserIsReadBackAndTempCompanyKept() {
        User user = new User("1001", "张三");
        user.setCompId("C1");
        user.setTempCompId("T1");
        Constant.saveCurrentUser(ctx, user);
        User other = new User("1002", "李四");
        Constant.saveCurrentUser(ctx, other);
        User read = Constant.getCurrentUser(ctx);
        assertEquals("李四", read.getName());
        // The second user never had a company id, so null here shows its save replaced the first
        // user's value.
        assertNull(read.getCompId());
        // The temporary company id set only on the first user is expected to stay stored.
        assertEquals("T1", Constant.queryLocalStoredValue(ctx, Constant.PREF_USER_TEMPCOMPID));
        assertEquals("N", Constant.getFaceCheck(ctx));
    }
}
