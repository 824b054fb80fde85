/*
 * Tests the Mine tab's pages for a logged-in user. Every test starts with a reset stub server and
 * a new login, then opens BaseFragmentActivity with a fragment number (0 points, 1 coupons, 2
 * invites, 3 customer service) or the standalone CouponActivity picker. Server data is set up
 * first, through the server's helpers or a direct POST, so the page sees it on its first load.
 * waitFor polls because answers arrive asynchronously. Assertions cover shown text, toasts,
 * results handed back and the server's state.
 */
package com.telroria.ttmy.mine;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.BaseFragmentActivity;
import com.telroria.ttmy.activity.CouponActivity;

import io.rong.imkit.fragment.ConversationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Mine tab's pages (points, coupons, invites, customer service) of a logged-in user, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MineTabPagesTest {

    private StubServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = MineSupport.freshServer();
        uid = MineSupport.login(server);
    }

    /** BaseFragmentActivity showing the Mine tab's page number fragment. */
    private static BaseFragmentActivity page(int fragment) {
        // The fragment extra picks which page BaseFragmentActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class).putExtra("fragment", fragment);
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
    }

    /** The coupon picker of the order page. */
    private static CouponActivity couponPicker() {
        // Opened with no extras.
        return Robolectric.buildActivity(CouponActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsPageShowsBalanceEarnedUsedAndHistory() throws Exception {
        // +30 and -12 give a balance of 18, with 30 earned and 12 used. The list then holds a
        // header and the two history lines.
        server.addPoints(uid, 30, "注册奖励");
        server.addPoints(uid, -12, "订单抵扣");
        Activity a = page(0);
        ListView list = a.findViewById(R.id.lv_meiyinbi);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header + 2 lines

        assertEquals("18", text(a, R.id.tv_meiyinbi_count));
        assertEquals("30", text(a, R.id.tv_obtain_meiyinbi));
        assertEquals("12", text(a, R.id.tv_use_meiyinbi));
        // Position 1 is the first line after the header. It holds the -12 entry added last, so the
        // history is expected newest first.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("-12", ((TextView) newest.findViewById(R.id.tv_meiyinbi_list_amount)).getText().toString());
        assertEquals("订单抵扣", ((TextView) newest.findViewById(R.id.tv_meiyinbi_list_content)).getText().toString());
    }

    /** Redeems a code in the coupon picker, sees it listed, and picks it for the order. */
    @Test
    public void redeemedCodeIsListedAndPicked() throws Exception {
        Activity a = couponPicker();
        ListView list = a.findViewById(R.id.lv_coupon_list);
        ((EditText) a.findViewById(R.id.et_coupon_code)).setText("welcome10");
        a.findViewById(R.id.tv_add_coupon).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, server.coupons(uid).get(0).uid);
        // Picking the coupon finishes the picker with result code 100, its amount under MONEY and
        // its code under NUMBER.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(10f, shadowOf(a).getResultIntent().getFloatExtra("MONEY", 0f), 0f);
        assertEquals("WELCOME10", shadowOf(a).getResultIntent().getStringExtra("NUMBER"));
    }

    /** The Mine tab's coupon page lists what this user redeemed, kept with its expiry. */
    @Test
    public void couponPageListsTheUsersCoupons() throws Exception {
        // The code is redeemed on one instance, and a new instance is opened to check that the
        // list is loaded from the server.
        Activity first = page(1);
        ((EditText) first.findViewById(R.id.et_coupon_code)).setText("TTMY20");
        first.findViewById(R.id.tv_add_coupon).performClick();
        // The test waits for both the server record and the toast so the second page opens only
        // after the first has finished.
        waitFor(() -> !server.coupons(uid).isEmpty());
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        Activity again = page(1);
        ListView list = again.findViewById(R.id.lv_coupon_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A tap shows the amount formatted from a float, hence 20.0.
        assertEquals("20.0元优惠券", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAlreadyRedeemedOrUnknownIsRefused() throws Exception {
        Activity a = couponPicker();
        EditText code = a.findViewById(R.id.et_coupon_code);
        ListView list = a.findViewById(R.id.lv_coupon_list);
        code.setText("WELCOME10");
        a.findViewById(R.id.tv_add_coupon).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Redeeming the same code again, and then an unknown code, must each give its refusal
        // toast. Afterwards one coupon remains in the list and on the server.
        code.setText("WELCOME10");
        a.findViewById(R.id.tv_add_coupon).performClick();
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("NOSUCHCODE");
        a.findViewById(R.id.tv_add_coupon).performClick();
        waitFor(() -> "优惠券不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.coupons(uid).size());
    }

    @Test
    public void expiredCouponCannotBePicked() throws Exception {
        // The end time is in seconds, 5 from now.
        long end = System.currentTimeMillis() / 1000 + 5;
        server.addCoupon("SOON5", 5, end);
        Activity a = couponPicker();
        ListView list = a.findViewById(R.id.lv_coupon_list);
        ((EditText) a.findViewById(R.id.et_coupon_code)).setText("SOON5");
        a.findViewById(R.id.tv_add_coupon).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        while (System.currentTimeMillis() / 1000 <= end) Thread.sleep(50);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("已过期", ShadowToast.getTextOfLatestToast());
        // An expired coupon shows its toast and leaves the picker open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void invitePageShowsRewardAndInvitedCount() throws Exception {
        // A second account registers with this uid as inviter, as another client would. The page
        // should then show a reward of 10 and one invited friend.
        MineSupport.post("http://www.photoprint.example/app/user/register", "username=13900139000&password=abc12345&inviter=" + uid);
        Activity a = page(2);
        // The invite count text stays empty until the server's answer is shown.
        waitFor(() -> text(a, R.id.tv_invite_count).length() > 0);

        assertEquals("已获得10美印币", text(a, R.id.tv_meiyinbi_count));
        assertEquals("已邀请1位好友", text(a, R.id.tv_invite_count));
    }

    @Test
    public void customServiceOpensTheConversation() throws Exception {
        BaseFragmentActivity a = page(3);
        // The chat library's ConversationFragment is added to rong_content asynchronously.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.rong_content) != null);

        ConversationFragment chat = (ConversationFragment) a.getSupportFragmentManager().findFragmentById(R.id.rong_content);
        assertTrue(chat.isAdded());
    }
}
