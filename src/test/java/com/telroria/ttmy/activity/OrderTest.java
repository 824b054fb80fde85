/*
 * Robolectric tests of ordering from the order screen through payment, and of the paid-order link
 * on the completion screen. setUp resets the stub server and gives it a user with 30 points, a
 * work and two addresses, mirrors the user and addresses into the local UserDao and AddressDao,
 * and stores the order's details in Config the way earlier screens do. Each test opens the screen
 * with the intent that screen's caller would send, taps bound views through click so each tap is
 * processed, then checks the screen's text, the server's orders and the locally stored score.
 */
package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.bean.UserInfo;
import com.telroria.ttmy.dao.AddressDao;
import com.telroria.ttmy.dao.UserDao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Order: submit with the chosen address and MeiYinBi, then the pay screen, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private StubServer server;
    private String uid, workId;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start returns the running instance and reset clears its data, so every test starts from
        // the same user and orders.
        server = StubServer.start();
        server.reset();
        uid = server.addUser("13800138000", "123456", "下单人");
        server.addPoints(uid, 30, "注册奖励");
        // The session token is the new user's uid, so the app's requests act as this user.
        App.sessionToken = uid;
        UserInfo info = new UserInfo();
        info.setScore("30");
        UserDao users = new UserDao(app, uid);
        // The local score of 30 matches the 30 points given on the server; score() later reads
        // this local copy.
        users.saveUser(new User(uid, info));
        users.close();
        workId = post("works/saveworks", "uid", uid, "product_id", "101", "work_name", "我的旅行");
        for (String name : new String[] {"甲", "乙"}) {
            String id = post("user/updateAddress", "uid", uid, "addressid", "", "status", "1", "realname", name,
                    "phone", "13912345678", "province", "北京市", "city", "北京市", "area", "东城区", "address", name + "号");
            new AddressDao(app).save(id, name, "13912345678", "北京市", "北京市", "东城区", name + "号", "0");
        }
        Config config = Config.getInstance();
        config.putValue("ORDER_ICON", "http://images.example/product_travel_400x400.png?imageView2/2/w/200");
        config.putValue("ORDER_STANDARD", "20×20cm");
        config.putValue("ORDER_COUNT", "20");
        config.putValue("superGoodsId", "101");
        config.putValue("server_workid", workId);
        config.putValue("mould_name", "旅行时光");
    }

    /** The order screen as the technique window starts it. */
    private SubmitOrderActivity openSubmit() {
        Intent intent = new Intent(app, SubmitOrderActivity.class)
                .putExtra("COVER_TITLE", "锁线精装").putExtra("IS_COUPON", true)
                .putExtra("WEB_VIEW_TITLE", "我的旅行").putExtra("ORDER_SHIP_FEE", "10.00")
                .putExtra("count", 1).putExtra("ORDER_PRICE", "98.00").putExtra("technology_id", "201");
        // The intent sets price 98.00, shipping 10.00, count 1 and technique 201, the values the
        // later subtotal checks start from.
        return Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().visible().get();
    }

    @Test
    public void submitWithChosenAddressAndPointsThenPayStaysUnpaid() {
        SubmitOrderActivity submit = openSubmit();
        assertEquals("甲", text(submit, R.id.tv_consignee));
        assertEquals("锁线精装", text(submit, R.id.tv_standard_process));

        // the address row opens the list; choosing the second returns it to the order
        click(submit, R.id.rl_address);
        // The address screen is started for a result; it is opened here from that intent.
        Intent asked = shadowOf(submit).peekNextStartedActivityForResult().intent;
        ReceivingAddressActivity list = Robolectric.buildActivity(ReceivingAddressActivity.class, asked).setup().get();
        waitFor(() -> list.<android.widget.ListView>findViewById(R.id.listView).getAdapter() != null);
        android.widget.ListView lv = list.findViewById(R.id.listView);
        // Position 1 picks the second address, 乙.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        // Robolectric does not pass results between activities, so the list's result code and
        // intent are handed to the order screen by hand.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("乙", text(submit, R.id.tv_consignee));
        assertEquals("北京市北京市东城区乙号", text(submit, R.id.tv_address));

        click(submit, R.id.btn_add_goods_count);
        for (int i = 0; i < 3; i++) {
            click(submit, R.id.btn_add_myb_count);
        }
        assertEquals("2", text(submit, R.id.tv_goods_count));
        assertEquals("3", text(submit, R.id.tv_myb_count));
        // Worked from the intent: 2 × 98.00 + 10.00 shipping − 3 points = 203.0, so each point
        // takes one off.
        assertEquals("¥203.0", text(submit, R.id.tv_subtotal2));

        click(submit, R.id.tv_submit_order);
        waitFor(submit::isFinishing);
        List<StubServer.Order> orders = server.orders(uid);
        assertEquals(1, orders.size());
        StubServer.Order order = orders.get(0);
        // The order is created unpaid (100) with count 2, 3 points and the chosen technique.
        assertEquals("100|2|3|201", order.status + "|" + order.num + "|" + order.score + "|" + order.technologyId);
        assertEquals(server.addresses(uid).get(1).id, order.addressId);
        // The 3 points used are taken from the local score: 30 − 3 = 27.
        assertEquals(27f, score(), 0f);

        Intent toPay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(order.orderNo, toPay.getStringExtra("orderid"));
        assertEquals(order.id, toPay.getStringExtra("ORDER_ID"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        shadowOf(app).clearNextStartedActivities();
        pay.findViewById(R.id.ll_zhifubao).performClick();
        // The wait ends once the row has a click listener again; after that, the order must still
        // be unpaid and no screen must have started.
        waitFor(() -> pay.findViewById(R.id.ll_zhifubao).hasOnClickListeners());
        assertEquals("100", server.order(order.id).status);
        assertNull(shadowOf(app).getNextStartedActivity());

        // leaving the pay screen goes to the order list's unpaid order
        pay.finish();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is asked for the order list (type 2) filtered to unpaid status 100.
        assertEquals("100", next.getStringExtra("ORDER_STATUS"));
        assertEquals(2, next.getIntExtra("MAIN_ACTIVITY_TYPE", 0));
        MainActivity main = com.telroria.ttmy.Start.open(MainActivity.class, next);
        // The list shows the order's count of 2 as "×2".
        waitFor(() -> com.telroria.ttmy.Start.findText(main.findViewById(R.id.jvp_my_order), "×2") != null);
    }

    @Test
    public void countAndPointsStayWithinTheirLimitsAndARefusalKeepsTheScreen() {
        // With a work id the server does not know, the commit is refused.
        Config.getInstance().putValue("server_workid", "9999"); // a work the server does not know
        SubmitOrderActivity submit = openSubmit();
        // Reducing from 1 leaves the count at 1.
        click(submit, R.id.btn_reduce_goods_count);
        assertEquals("1", text(submit, R.id.tv_goods_count));
        for (int i = 0; i < 60; i++) {
            click(submit, R.id.btn_add_myb_count);
        }
        assertEquals("30", text(submit, R.id.tv_myb_count)); // the balance, below half the price (49)
        // Worked: 1 × 98.00 + 10.00 − 30 = 78.0.
        assertEquals("¥78.0", text(submit, R.id.tv_subtotal2));

        click(submit, R.id.tv_submit_order);
        // The refusal appears only as a toast; the screen stays open, no order is created and the
        // score stays 30.
        waitFor(() -> "作品不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());
        assertTrue(server.orders(uid).isEmpty());
        assertEquals(30f, score(), 0f);
    }

    @Test
    public void completionScreenLeadsToThePaidOrder() {
        PayCompletionActivity done = Robolectric.buildActivity(PayCompletionActivity.class,
                new Intent(app, PayCompletionActivity.class).putExtra("ORDER_ID", "5001")).setup().get();
        done.findViewById(R.id.iv_order).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The completion screen opens Main on paid orders (status 200) with the order's id and
        // finishes itself.
        assertEquals("200", next.getStringExtra("ORDER_STATUS"));
        assertEquals("5001", next.getStringExtra("ORDER_ID"));
        assertTrue(done.isFinishing());
    }

    private float score() {
        // A new UserDao is opened and closed on every call, so each check reads the score as
        // currently stored.
        UserDao users = new UserDao(app, uid);
        float score = users.getScore();
        users.close();
        return score;
    }

    /** Taps a bound view; ButterKnife takes one tap per main-loop turn. */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the tasks posted by the tap before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A form post to the stub server, as the app's other screens make; answers the "info" of its reply. */
    private static String post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded, not names; the first pair has no leading '&', and an
            // odd number of arguments throws ArrayIndexOutOfBoundsException.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoprint.example/app/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request; the reply must be a JSON object with an
        // "info" field, or the parsing throws.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("info").getAsString();
        }
    }
}
