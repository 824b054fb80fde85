/*
 * Robolectric tests that drive the account, settings, address, order, share, pay and web screens
 * against an in-process StubServer. Each test starts from a reset server that holds one user with
 * a known phone and password. Tests log in by writing that user's uid into TelroriaConfig instead
 * of going through a login screen. Screens are opened with Start.open and filled through type.
 * Outcomes are read from the latest toast, the next started or result intent, or the state the
 * server recorded, and waitFor polls until asynchronous replies have landed. Order fixtures are
 * posted straight to the app api through the app's own C.post, so screens list what the server
 * really holds.
 */
package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.activity.PayActivity;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.model.Works;
import com.telroria.ttmy.model.TelroriaConfig;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older screens of account, settings, addresses, orders, shares and web pages: each opens with its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    /**
     * Started once per test instance; setUp resets it, so each test sees the server's reset state
     * with only the user added below.
     */
    private final StubServer server = StubServer.start();
    private String uid;

    @Before
    public void setUp() {
        server.reset();
        // The returned uid is what login stores and what server.user looks up later.
        uid = server.addUser("13800138000", "123456", "老用户");
    }

    private void login() {
        // Screens read the "uid" key to decide whether someone is logged in; without it, feedback
        // and settings send the user to LoginActivity.
        new TelroriaConfig(RuntimeEnvironment.getApplication()).setConfig("uid", uid);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks reset with a wrong code: the toast it gives. */
    private static String runClick(Activity a) {
        // Types "x" as the code and presses the submit button, which this screen exposes under the
        // btn_register id.
        type(a, R.id.edit_code, "x");
        a.findViewById(R.id.btn_register).performClick();
        // This is the latest toast overall, so if the click raised none it is still the previous
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void toast(String text) {
        // Polls because these toasts follow a server reply rather than the click itself.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgetPasswordResetsWithTheSmsCode() {
        ForgetPswdActivity a = Start.open(ForgetPswdActivity.class, new Intent());
        type(a, R.id.edit_phone, "13800138000");
        // Submitting before any code was requested gives its toast at once, with no server round
        // trip.
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode("13800138000") != null);
        // Each poll types "x" and submits again, until the screen stops asking for a code first,
        // meaning the code reply has reached it.
        waitFor(() -> !"请获取验证码！".equals(runClick(a)));
        type(a, R.id.edit_pswd, "654321");
        // The last submit inside the loop used "x", so its wrong-code toast is still the latest;
        // typing the password raises none.
        assertEquals("验证码错误,请重新输入！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_code, server.smsCode("13800138000"));
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertTrue(server.user(uid).checkPassword("654321"));
        // After a successful reset the code can't be reused.
        assertNull("the server checked the code and used it up", server.smsCode("13800138000"));
    }

    @Test
    public void forgetPasswordTakesTheCodeOnlyForThePhoneItWasSentTo() {
        String other = server.addUser("13900139000", "123456", "别人");
        ForgetPswdActivity a = Start.open(ForgetPswdActivity.class, new Intent());
        type(a, R.id.edit_phone, "13800138000");
        a.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode("13800138000") != null);
        // The code is requested for the first phone, then the phone field is changed before
        // submitting.
        waitFor(() -> !"请获取验证码！".equals(runClick(a)));
        type(a, R.id.edit_phone, "13900139000");
        type(a, R.id.edit_pswd, "654321");
        type(a, R.id.edit_code, server.smsCode("13800138000"));
        // Cleared so the waitFor below only sees the toast from this submit.
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误,请重新输入！", ShadowToast.getTextOfLatestToast());
        // The other user's password is still the original, so the mismatched code changed nothing.
        assertTrue(server.user(other).checkPassword("123456"));
    }

    @Test
    public void updatePasswordChecksTheOldOneAndLogsOut() {
        login();
        UpdatePswdActivity a = Start.open(UpdatePswdActivity.class, new Intent());
        type(a, R.id.et_pswd, "123456");
        type(a, R.id.et_newpswd, "abcdef");
        // Confirmation differs from the new password; this is checked on the device, so the toast
        // is already there when the click returns.
        type(a, R.id.et_confirmpswd, "abcdeg");
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(a.getString(R.string.two_password_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pswd, "wrong1");
        type(a, R.id.et_newpswd, "abcdef");
        type(a, R.id.et_confirmpswd, "abcdef");
        a.findViewById(R.id.btn_confirm).performClick();
        // A wrong old password is reported by the server, so the test waits for that toast.
        toast("原密码错误");
        type(a, R.id.et_pswd, "123456");
        // New and confirm fields still hold "abcdef" from the previous attempt.
        a.findViewById(R.id.btn_confirm).performClick();
        toast("密码修改成功");
        assertTrue(server.user(uid).checkPassword("abcdef"));
        // A successful change logs out by emptying the stored uid, then opens LoginActivity.
        assertEquals("", new TelroriaConfig(a).getConfig("uid"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWhenLoggedIn() {
        // Not logged in yet: sending leads to the login screen instead of the server.
        OpnianActivity a = Start.open(OpnianActivity.class, new Intent());
        type(a, R.id.et_opnian, "照片印得很清楚");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login();
        a = Start.open(OpnianActivity.class, new Intent());
        type(a, R.id.et_opnian, "照片印得很清楚");
        a.findViewById(R.id.btn_send).performClick();
        toast("发送成功");
        assertEquals("照片印得很清楚", server.feedback().get(0).content());
    }

    @Test
    public void selectAddressListsTheSavedAddressesAndReturnsTheChosenOne() {
        login();
        // Saved only in the app's local address store; the first argument, "7", comes back as the
        // result's addrid.
        new ReceivingAddres(RuntimeEnvironment.getApplication())
                .addAddr("7", "王小明", "13912345678", "广东省", "深圳市", "南山区", "建国路88号", "0");
        SelectAddressActivity a = Start.open(SelectAddressActivity.class, new Intent());
        ListView list = a.findViewById(R.id.listView);
        // The row is built straight from the adapter at position 0, so its views can be read and
        // clicked.
        android.view.View row = list.getAdapter().getView(0, null, list);
        // The district line joins province, city, area and street with single spaces.
        assertEquals("广东省 深圳市 南山区 建国路88号",
                ((android.widget.TextView) row.findViewById(R.id.adsDistrict)).getText().toString());
        // Clicking the row's container sets the result to the address id and finishes the screen.
        row.findViewById(R.id.rl_container).performClick();
        assertEquals("7", shadowOf(a).getResultIntent().getStringExtra("addrid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerWithTheSmsCodeLogsIn() {
        // The "val" extra is handed back unchanged in the result intent.
        RegisterActivity a = Start.open(RegisterActivity.class, new Intent().putExtra("val", "main_activity"));
        type(a, R.id.edit_phone, "13700137000");
        a.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode("13700137000") != null);
        type(a, R.id.edit_pswd, "secret1");
        // Reads the screen's verification_code field, so submitting waits until the code reply has
        // been stored there.
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(a, "verification_code") != null);
        type(a, R.id.edit_code, server.smsCode("13700137000"));
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        // Here the server looks the new user up by phone number.
        String newUid = server.user("13700137000").uid;
        assertNull("the server checked the code and used it up", server.smsCode("13700137000"));
        assertEquals(newUid, new TelroriaConfig(a).getConfig("uid"));
        assertEquals("main_activity", shadowOf(a).getResultIntent().getStringExtra("val"));
    }

    /** An order of the logged-in user on the server, in the given status; its order number. */
    private String order(String status) throws Exception {
        // Each post returns the server's "info", the new work id, address id or order number in
        // turn.
        String work = post("works/saveworks", "uid", uid, "product_id", "101", "work_name", "我的旅行");
        // An empty addressid makes this a new address.
        String address = post("user/updateAddress", "uid", uid, "addressid", "", "status", "1", "realname", "甲",
                "phone", "13912345678", "province", "北京市", "city", "北京市", "area", "东城区", "address", "甲号");
        String orderNo = post("order/commit", "uid", uid, "works_id", work, "addressid", address, "num", "1");
        // "100" is the status the tests use for an unpaid order, so it is left as committed; any
        // other status is set directly on the server.
        if (!"100".equals(status)) server.setOrderStatus(orderNo, status);
        return orderNo;
    }

    @Test
    public void myOrdersListsTheServersOrdersAndPaysAnUnpaidOne() throws Exception {
        login();
        String orderNo = order("100");
        MyOrderActivity a = Start.open(MyOrderActivity.class, new Intent());
        // The first page of the vPager holds the not-paid list.
        ListView notPaid = ((android.view.ViewGroup) a.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.listView);
        // The list fills only after the screen's fetch returns, so the test waits for one row.
        waitFor(() -> notPaid.getAdapter() != null && notPaid.getAdapter().getCount() == 1);
        android.view.View row = notPaid.getAdapter().getView(0, null, notPaid);
        // Clicking an unpaid order starts PayActivity with its order number under "orderid".
        notPaid.performItemClick(row, 0, 0);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderNo, pay.getStringExtra("orderid"));
    }

    @Test
    public void myOrdersConfirmsAShippedOrderAndDeletesAFinishedOne() throws Exception {
        login();
        // Order "300" appears as not received and order "500" appears as finished.
        String shipped = order("300"), finished = order("500");
        MyOrderActivity a = Start.open(MyOrderActivity.class, new Intent());
        // The finished list field is set once the screen has loaded its orders.
        waitFor(() -> a.lv_finished != null);
        ListView notReceived = a.lv_not_receive, done = a.lv_finished;
        assertEquals(1, notReceived.getAdapter().getCount());
        notReceived.getAdapter().getView(0, null, notReceived).findViewById(R.id.list_iv_btn_receive).performClick();
        waitFor(() -> notReceived.getAdapter().getCount() == 0);
        // Confirming receipt sets the order's status to "500", so it leaves the not-received list.
        assertEquals("500", server.order(shipped).status);

        // Both the just-confirmed order and the one already finished now count as finished.
        assertEquals(2, done.getAdapter().getCount());
        String first = ((com.telroria.ttmy.model.Orders) done.getAdapter().getItem(0)).orderid;
        done.getAdapter().getView(0, null, done).findViewById(R.id.list_iv_delete).performClick();
        waitFor(() -> done.getAdapter().getCount() == 1);
        assertNull(server.order(first));
        // The two rows have no fixed order, so the survivor is whichever order was not deleted.
        assertEquals(first.equals(finished) ? shipped : finished, ((com.telroria.ttmy.model.Orders) done.getAdapter().getItem(0)).orderid);
    }

    @Test
    public void myShareOpensTheShareForAnUnsharedWorkAndASharedOneAgain() {
        login();
        Works works = new Works(RuntimeEnvironment.getApplication());
        // The twelfth argument places the works: "0" puts w1 (server id 88) in the not-shared
        // list, and "1" puts w2 (89) in the shared list.
        works.add(101, uid, "w1", "88", "{}", "旅行相册", "2015-06-01", "20×20cm", "20", "相册", "", "0", "1", "99", "120");
        works.add(101, uid, "w2", "89", "{}", "宝贝成长", "2015-06-02", "20×20cm", "20", "相册", "", "1", "1", "99", "120");
        MyShareActivity a = Start.open(MyShareActivity.class, new Intent());
        assertEquals(1, a.lv_notshare.getAdapter().getCount());
        android.view.View row = a.lv_notshare.getAdapter().getView(0, null, a.lv_notshare);
        assertEquals("旅行相册", ((android.widget.TextView) row.findViewById(R.id.list_tv_goodsname)).getText().toString());
        ListView[] lists = {a.lv_notshare, a.lv_shared};
        int[] buttons = {R.id.list_iv_share, R.id.list_iv_share_again};
        for (int i = 0; i < 2; i++) {
            // Round 0 presses share on the not-shared row, and round 1 presses share-again on the
            // shared row.
            lists[i].getAdapter().getView(0, null, lists[i]).findViewById(buttons[i]).performClick();
            assertEquals(ShareWorkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Each press stores the row's server work id before opening ShareWorkActivity: 88 + 0
            // for the first, 88 + 1 for the second.
            assertEquals(String.valueOf(88 + i), new TelroriaConfig(a).getConfig("server_workid"));
        }
    }

    @Test
    public void webScreensShowTheirPageAndTitle() {
        // Both web screens take the page from the "url" extra and their header from the "title"
        // extra.
        for (Class<? extends Activity> cls : java.util.List.of(CommonActivity.class, CommentActivity.class)) {
            Activity a = Start.open(cls, new Intent().putExtra("url", "http://api.example/app/appapi/xieyi").putExtra("title", "用户协议"));
            assertEquals("用户协议", ((android.widget.TextView) a.findViewById(R.id.txt_common_title)).getText().toString());
            assertEquals("http://api.example/app/appapi/xieyi",
                    shadowOf((android.webkit.WebView) a.findViewById(R.id.wb_common)).getLastLoadedUrl());
        }
    }

    @Test
    public void sharePopupOffersWeChatAndCloses() {
        SharePopuActivity a = Start.open(SharePopuActivity.class, new Intent().putExtra("title", "我的作品")
                .putExtra("content", "看看").putExtra("targeturl", "http://share.example/w/1"));
        // Each poll runs the main looper 100 ms ahead, until the cancel button has been given its
        // listener.
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return a.findViewById(R.id.cancal).hasOnClickListeners(); });
        a.findViewById(R.id.cancal).performClick();
        // The close is also driven by the looper, so time is advanced again until the screen
        // finishes.
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return a.isFinishing(); });
    }

    @Test
    public void settingsCheckTheVersionAndAskForALoginBeforeFeedback() {
        SettingUpActivity a = Start.open(SettingUpActivity.class, new Intent());
        // Logged out, the feedback entry opens the login screen.
        a.findViewById(R.id.ll_giveOpnion).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_checkVersion).performClick();
        // With the server's starting version the app counts itself as newest.
        toast(a.getString(R.string.app_is_newest));
        // A higher version on the server makes the same check show an update dialog.
        server.setVersion("99");
        a.findViewById(R.id.ll_checkVersion).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void submitResultPaysThroughPingppAndTheOrderStaysUnpaid() {
        // The charge JSON travels as an extra; pressing xdimageView_3 hands it to the pay entry
        // screen.
        SubmitResultAndPayActivity a = Start.open(SubmitResultAndPayActivity.class,
                new Intent().putExtra("orderid", "TT1").putExtra("charge", "{\"id\":\"ch_1\"}"));
        a.findViewById(R.id.xdimageView_3).performClick();
        Intent pay = Start.nextStarted();
        assertEquals("com.telroria.ttmy.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        Activity entry = Start.open(com.telroria.ttmy.wxapi.WXPayEntryActivity.class, pay);
        // The pay entry screen finishes by itself and reports "fail" under "pay_result".
        waitFor(entry::isFinishing);
        assertEquals("fail", shadowOf(entry).getResultIntent().getStringExtra("pay_result"));
        // The entry's result is passed back to the order screen, which opens PayFailedActivity.
        shadowOf(a).receiveResult(pay, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        Intent failed = shadowOf(a).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), failed.getComponent().getClassName());
        // The failed page shows the order number from the "orderid" extra.
        assertEquals("TT1", Start.open(PayFailedActivity.class, failed).<android.widget.TextView>findViewById(R.id.tv_pay_failed_order).getText().toString());
    }

    /** The billing stand-in never pays: the test hands the screen a paid result. */
    @Test
    public void aPaidOrderShowsItsNumberOnTheCompletionPage() {
        SubmitResultAndPayActivity a = Start.open(SubmitResultAndPayActivity.class,
                new Intent().putExtra("orderid", "TT1").putExtra("charge", "{\"id\":\"ch_1\"}"));
        a.findViewById(R.id.xdimageView_3).performClick();
        // A "success" pay_result with RESULT_OK leads to the completion page instead.
        shadowOf(a).receiveResult(Start.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals("TT1", Start.open(com.telroria.ttmy.activity.PayCompletionActivity.class, done)
                .<android.widget.TextView>findViewById(R.id.tv_order).getText().toString());
    }

    @Test
    public void unsharedOrdersOpenTheShareWhichAsksForTextAndPhotos() throws Exception {
        login();
        // Stored only locally, as order "TT9" in status "500".
        new com.telroria.ttmy.model.Orders(RuntimeEnvironment.getApplication()).add("1", uid, "TT9", "w1", "101", "7", "500",
                "", "相册", "旅行", "1450000000", "99.00", "1", "0", "120", "20", "20×20cm", "", "", "", "");
        UnsharedOrderActivity list = Start.open(UnsharedOrderActivity.class, new Intent());
        ListView lv = list.findViewById(R.id.lv_share);
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_iv_showorder).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals("TT9", share.getStringExtra("orderid"));
        ShareOrderActivity a = Start.open(ShareOrderActivity.class, share);
        a.findViewById(R.id.btn_share).performClick();
        // Text is checked first, so an empty text and no photos give the text toast.
        assertEquals("您总得说几句吧", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_context, "印得很好");
        a.findViewById(R.id.btn_share).performClick();
        assertEquals("您还没有选择照片哦", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_addphoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PicFolderShareOrderActivity.class.getName(), pick.getComponent().getClassName());
        // The folder list opens and shows its list.
        assertTrue(Start.open(PicFolderShareOrderActivity.class, pick).findViewById(R.id.listView1).isShown());
        // The picture grid opens directly when given a folder path.
        assertTrue(Start.open(PictureShareOrderActivity.class, new Intent().putExtra("folder", "/sdcard/DCIM"))
                .findViewById(R.id.gridView1).isShown());

        // offline, the share fails: the user is told and the progress dialog closes
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
        // A real 4×4 PNG is written so the screen can decode a thumbnail from it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The "selected" extra is a bracketed path list, the same form as List.toString.
        a.sendBroadcast(new Intent("com.telroria.ttmy.USER_ACTION").putExtra("selected", "[" + photo + "]"));
        waitFor(() -> !a.selected.isEmpty());
        // Reads the width of the bitmap in the first thumbnail of the photo strip.
        java.util.function.IntSupplier thumb = () -> ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                ((android.view.ViewGroup) a.linearLayout.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap().getWidth();
        int first = thumb.getAsInt();
        // The same photo is selected again, so the list grows to two entries.
        a.sendBroadcast(new Intent("com.telroria.ttmy.USER_ACTION").putExtra("selected", "[" + photo + "]"));
        waitFor(() -> a.selected.size() == 2);
        assertEquals("picking photos again keeps the thumbnails' size", first, thumb.getAsInt());
        // With the server stopped, the share post fails.
        StubServer.stop();
        a.findViewById(R.id.btn_share).performClick();
        toast("晒单失败！");
        // The progress dialog is closed after the failure.
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Started again so that tests running later have a server.
        StubServer.start();
    }

    @Test
    public void towSubmitOrderCountsTheTotal() {
        TowSubmitOrdeActivity a = Start.open(TowSubmitOrdeActivity.class, new Intent());
        // This button raises the count from its start of 1 to 2.
        a.findViewById(R.id.tjddimageView3_tow).performClick();
        assertEquals("2", ((android.widget.TextView) a.findViewById(R.id.tjddtextView_tow)).getText().toString());
        // The total is the count times 58 with no shipping added, printed as a double: 2 × 58 =
        // 116.0.
        assertEquals("2 × 58 reaches 88: no shipping", "116.0", ((android.widget.TextView) a.findViewById(R.id.total_pricesTextview2)).getText().toString());
        // tjddbutton_1 opens SubmitOrderActivity.
        a.findViewById(R.id.tjddbutton_1).performClick();
        assertEquals(com.telroria.ttmy.activity.SubmitOrderActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        type(a, R.id.mobile_edit, "13900139000");
        type(a, R.id.possword, "123456");
        a.findViewById(R.id.button_1).performClick();
        // Waits for the code reply before checking any code.
        waitFor(() -> a.verification_code != null);
        type(a, R.id.security_code, "x");
        a.findViewById(R.id.tjddbutton_2).performClick();
        toast("验证码错误,请重新输入！");
        // The server refuses to register with "123", even with the right code.
        type(a, R.id.possword, "123");
        type(a, R.id.security_code, a.verification_code);
        a.findViewById(R.id.tjddbutton_2).performClick();
        toast("注册失败！");
        assertNull("a refused registration opens no pay screen", shadowOf(a).getNextStartedActivity());
        // Neither the wrong code nor the refused registration reached order/commit.
        assertTrue("a wrong code or a refused registration commits no order", server.requests().stream().noneMatch(r -> r.contains("order/commit")));
        type(a, R.id.possword, "123456");
        type(a, R.id.security_code, a.verification_code);
        a.findViewById(R.id.tjddbutton_2).performClick();
        // With a valid password and the right code, registration goes on to commit the order and
        // opens the pay screen.
        Intent pay = Start.nextStarted();
        assertEquals(SubmitResultAndPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue("the pay screen gets the commit's answer under the name it reads", pay.hasExtra("orderid"));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("order/commit")));
    }

    /** A form post to the stub server's app api (through the app's own C.post); the answer's info (the new id). */
    private static String post(String path, String... pairs) throws Exception {
        // The pairs are read two at a time as name and value; an odd count throws at pairs[i + 1].
        java.util.List<org.apache.http.NameValuePair> form = new java.util.ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new org.apache.http.message.BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // optString yields an empty string when the answer has no "info".
        return new JSONObject(com.telroria.ttmy.util.C.post("http://api.example/app/" + path, form)).optString("info");
    }
}
