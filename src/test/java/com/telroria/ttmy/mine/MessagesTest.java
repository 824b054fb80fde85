/*
 * Checks the path from a push broadcast to the Messages list. setUp resets the stub server, logs a
 * user in and creates TelroriaService; push() sends the push SDK's message broadcast and runs the
 * main looper. A push for the logged-in uid is expected to lead to a fetch, a MESSAGE_COUNT value
 * in Config, and a broadcast that MessageActivity's list follows. The other tests check that a
 * repeated push does not raise the count and that a push for another uid causes no fetch.
 */
package com.telroria.ttmy.mine;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.BaseFragmentActivity;
import com.telroria.ttmy.activity.MessageActivity;
import com.telroria.ttmy.service.TelroriaService;

import java.util.GregorianCalendar;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A push message makes the service fetch the user's new messages, which Messages then lists. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private StubServer server;
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = MineSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        uid = MineSupport.login(server);
        // The service is created before any push so it is running when the broadcast arrives.
        Robolectric.buildService(TelroriaService.class).create();
    }

    /** The push SDK's broadcast of a custom message of the given type, addressed to the uid. */
    private void push(String type, String toUid) {
        // The uid inside the JSON extra decides whether the push concerns the logged-in user; the
        // category is the app's package.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.telroria.ttmy")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"uid\":\"" + toUid + "\"}")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您有新消息");
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs what its handling posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean fetched() {
        // True if any request the server recorded contains the message-fetch path for this uid.
        return server.requests().stream().anyMatch(r -> r.contains("gettuisong/uid/" + uid));
    }

    @Test
    public void pushMessageLeadsToANewRowInMessages() throws Exception {
        // Adding points also creates the user's message that the next line edits.
        server.addPoints(uid, 20, "每日签到奖励");
        // GregorianCalendar months start at 0, so this is 2 January 2020 at 15:30 local time, in
        // seconds. The row must show it as 2020-01-02  15:30, with two spaces.
        long afternoon = new GregorianCalendar(2020, 0, 2, 15, 30).getTimeInMillis() / 1000;
        server.messages(uid).get(0).fields.put("create_time", String.valueOf(afternoon));
        push("message", uid);
        waitFor(() -> "1".equals(Config.getInstance().getValue("MESSAGE_COUNT")));
        // After counting, a broadcast with this action is expected.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.telroria.messagereceiver".equals(i.getAction())));

        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        // Window focus is given before the list is read.
        c.windowFocusChanged(true);
        ListView list = c.get().findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日签到奖励", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("2020-01-02  15:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        list.performItemClick(row, 0, 0); // a points message opens the points page
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("fragment", -1));
    }

    @Test
    public void messagesAreFetchedOnce() throws Exception {
        server.addPoints(uid, 20, "每日签到奖励");
        push("message", uid);
        waitFor(() -> "1".equals(Config.getInstance().getValue("MESSAGE_COUNT")));
        // The request count is recorded so the second push can be seen to reach the server. The
        // sleep and idle then let its answer be handled before the count is checked again.
        int before = server.requests().size();
        push("message", uid);
        waitFor(() -> server.requests().size() > before);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The count stays 1 after a second fetch of the same message.
        assertEquals("1", Config.getInstance().getValue("MESSAGE_COUNT"));
    }

    @Test
    public void pushForAnotherUserIsIgnored() throws Exception {
        server.addPoints(uid, 20, "每日签到奖励");
        // The push names a uid that is not the logged-in one. The sleep and idle give any wrong
        // fetch time to happen before the checks.
        push("message", "99999");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(fetched());
        // The user's one message stays unread.
        assertEquals(1, server.messages(uid).stream().filter(m -> !m.read).count());
    }
}
