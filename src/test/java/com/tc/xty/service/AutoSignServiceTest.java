/*
 * Drives AutoSignService under Robolectric against the back end, logged in as user 1001. It posts
 * the minute-tick message straight to the service's handler and reads the text of notification
 * 1000. Settings are stored under keys prefixed with the user number, so each test writes one
 * scenario and then ticks. tearDown destroys the service and stops the back end.
 */
package com.tc.xty.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.tc.xty.TestServer;
import com.tc.xty.ui.CheckAttandanceActivity;
import com.tc.xty.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** The service's minute tick: the duty reminder and the automatic check-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoSignServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private ServiceController<AutoSignService> ctl;

    @Before
    public void setUp() throws Exception {
        backend = TestServer.start();
        TestServer.login("1001", "zs1001");
        // Starting the service once here is what the first test builds on when it checks that a
        // second start and destroy leave no MessageThread.
        ctl = Robolectric.buildService(AutoSignService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        ctl.destroy();
        backend.stop();
        System.clearProperty("amap.latitude");
    }

    private void set(String name, String value) {
        // The key is the user number, an underscore and the setting name, e.g. 1001_checkTimes.
        Constant.saveUserCheckInfo(app, "1001_" + name, value);
    }

    /** One minute tick, as MessageThread sends it, and the notification text it leads to (or null). */
    private String tick() throws Exception {
        // The message goes to the handler directly, so the test does not wait a real minute.
        ctl.get().mHandler.sendEmptyMessage(101);
        // waitFor polls for up to 10 s and returns null if notification 1000 never appears.
        // Because the id is reused, an earlier notification must be cancelled first, or it is read
        // again.
        return TestServer.waitFor(() -> {
            Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1000);
            return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        });
    }

    @Test
    public void remindsBeforeWorkStartsAndStopsTickingWhenDestroyed() throws Exception {
        set("isRemindOnDuty", "1");
        set("remindOnDuty", "10");
        set("checkTimes", "0");
        set("workStartA", new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 600000)));
        // workStartA is 600000 ms, that is 10 minutes, ahead, and the lead time is 10, so this
        // tick falls on the reminder minute; e.g. at 08:20 the start time is 08:30.
        assertEquals("您有新消息。上班刷卡提醒", tick());
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1000);
        // The notification's tap intent targets the attendance check screen.
        assertEquals(CheckAttandanceActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // shown at targetSdk 34: in a channel that exists, with an immutable PendingIntent
        assertNotNull(((NotificationManager) app.getSystemService(NotificationManager.class)).getNotificationChannel(n.getChannelId()));
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // A new start id runs onStartCommand again on the same service instance.
        ctl.startCommand(0, 2);   // a second start adds no second ticking thread
        ctl.destroy();
        // The sleep gives the ticking thread time to end after destroy, before all live threads
        // are scanned.
        Thread.sleep(200);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t instanceof AutoSignService.MessageThread);
        }
    }

    @Test
    public void autoSignsOnceAtMiddayOutAndOnceIn() throws Exception {
        System.setProperty("amap.latitude", "39.9088");
        System.setProperty("amap.longitude", "116.3976");
        System.setProperty("amap.address", "唐山市丰润区钢厂路");
        set("isAutoSign", "1");
        set("check", "Y");
        set("checkTimes", "1");
        set("workEndA", "00:00");   // the midday break spans the whole day
        set("workStartP", "23:59");

        // The first tick signs the midday-out slot: its flag becomes Y and one record with clockNo
        // K01 is stored.
        assertEquals("您有新消息。自动刷卡成功！", tick());
        assertEquals("Y", Constant.queryLocalStoredValue(app, "1001_workEndAFlag"));
        assertEquals(1, backend.table("checkRecords").size());
        assertEquals("K01", backend.table("checkRecords").getJSONObject(0).getString("clockNo"));

        ((NotificationManager) app.getSystemService(NotificationManager.class)).cancelAll();
        // Notifications were cancelled just before, so this tick waits for a fresh one. It signs
        // the afternoon-in slot and leaves the first flag set.
        assertEquals("您有新消息。自动刷卡成功！", tick());
        assertEquals("Y", Constant.queryLocalStoredValue(app, "1001_workStartPFlag"));
        assertEquals("Y", Constant.queryLocalStoredValue(app, "1001_workEndAFlag"));

        // The third tick is posted directly, not through tick, because no notification is expected
        // and tick would wait the full 10 s.
        ctl.get().mHandler.sendEmptyMessage(101);
        // The sleep and idle let any request from the tick finish before counting. Still two
        // records means neither slot was signed a second time.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, backend.table("checkRecords").size());
    }
}
